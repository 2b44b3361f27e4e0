package unnamed;

/**
 * A set of elements, each found by its key.
 */
public interface ExecutionContext {
    /**
     * The element stored under key, or null.
     */
    CoroutineElement get(ContextKey key);

    /**
     * This context without the element stored under key.
     */
    ExecutionContext minusKey(ContextKey key);
}
