package unnamed;

/**
 * Casts a value to an element type: the value itself when it is one, otherwise null.
 */
public interface SafeCastFunction {
    Object invoke(Object value);
}
