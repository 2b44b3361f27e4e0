/*
 * Holds one SharedValue, created a single time during class initialization.
 */
package unnamed;

/**
 * Holds the shared instance, created when this class is initialized.
 */
public abstract class SharedValueHolder {
    public static final SharedValue instance = new SharedValue();
}
