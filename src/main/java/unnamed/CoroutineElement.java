/*
 * An element is its own one-item context, with a key to find it.
 */
package unnamed;

/**
 * A context holding one element: itself, under its key.
 */
public interface CoroutineElement extends ExecutionContext {
    ContextKey getKey();
}
