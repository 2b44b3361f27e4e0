/*
 * Single-method interface whose get takes no arguments and returns any Object.
 */
package unnamed;

/**
 * A function without arguments.
 */
public interface ValueFunction {
    Object get();
}
