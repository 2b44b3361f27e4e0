/*
 * Single-method supplier that returns a plain Object each time it is called.
 */
package unnamed;

/**
 * Gives a value when asked (see ServiceUtils.evaluate).
 */
public interface ValueSource {
    Object value();
}
