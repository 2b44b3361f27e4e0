// Stand-in for com.google.mlkit.common.MlKitException (ML Kit common), which is not served here.
package com.google.mlkit.common;

public class MlKitException extends Exception {
    /**
     * The only code here; ML Kit defines many.
     */
    public static final int INTERNAL = 13;

    private final int errorCode;

    public MlKitException(String message, int errorCode, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
