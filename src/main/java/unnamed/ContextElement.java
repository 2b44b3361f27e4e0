/*
 * Base for context elements that carry their key as a field; lookup and removal go to SystemUtils
 * helpers, given this element and the key.
 */
package unnamed;

/**
 * A context element stored under the key given at construction.
 */
public abstract class ContextElement implements CoroutineElement {
    public final ContextKey key;

    public ContextElement(ContextKey key) {
        super();
        this.key = key;
    }

    @Override
    public ContextKey getKey() {
        return this.key;
    }

    @Override
    public CoroutineElement get(ContextKey key) {
        return SystemUtils.getElement(this, key);
    }

    @Override
    public ExecutionContext minusKey(ContextKey key) {
        return SystemUtils.minusKeyOf(this, key);
    }
}
