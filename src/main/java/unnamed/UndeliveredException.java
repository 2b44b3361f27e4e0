/*
 * Unchecked exception that carries a message and the original failure as its cause.
 */
package unnamed;

/**
 * Wraps a failure of an undelivered-element handler; later failures are added as suppressed.
 */
public class UndeliveredException extends RuntimeException {
    public UndeliveredException(String message, Throwable cause) {
        super(message, cause);
    }
}
