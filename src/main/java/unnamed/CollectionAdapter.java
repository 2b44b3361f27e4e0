/*
 * Pairs an ArraySet with its CollectionView, which starts unset.
 */
package unnamed;

/**
 * Collection views of an ArraySet, made once per set. Kind 1 views the set's elements.
 */
public final class CollectionAdapter {
    public final ArraySet set;
    public CollectionView view;

    public CollectionAdapter(final ArraySet set, final int kind) {
        super();
        this.set = set;
    }
}
