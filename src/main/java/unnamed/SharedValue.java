package unnamed;

/**
 * The value shared through SharedValueHolder.instance.
 */
public final class SharedValue {
}
