/*
 * A key for a subtype element that collapses nested bases to one root key.
 */
package unnamed;

/**
 * A key for a subtype of the element stored under a base key. topKey is the base key's own top
 * key when the base is itself a DispatcherKey, otherwise the base key; safeCast picks the
 * subtype.
 */
public final class DispatcherKey implements ContextKey {
    public final ContextKey topKey;
    public final SafeCastFunction safeCast;

    public DispatcherKey(ContextKey baseKey, SafeCastFunction safeCast) {
        super();
        this.safeCast = safeCast;
        // For example, a key built on DispatcherKey(K, f) gets topKey K, not the inner key.
        this.topKey = baseKey instanceof DispatcherKey ? ((DispatcherKey) baseKey).topKey : baseKey;
    }
}
