/*
 * Gives an Iterator over an ArraySet held by a CollectionAdapter, walking its values array by slot
 * from 0 up to the set's current size. Removal goes back through the set, so the walk stays in
 * step with it.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The elements of the adapter's ArraySet (kind 1), walked in slot order.
 */
public final class CollectionView {
    public final CollectionAdapter adapter;

    public CollectionView(final CollectionAdapter adapter, final int kind) {
        super();
        this.adapter = adapter;
    }

    /**
     * A new iterator over slots 0..size-1; remove() drops the element last returned.
     */
    public Iterator iterator() {
        // The set is read once here, so later changes to adapter.set do not reach an iterator
        // already made.
        final ArraySet set = this.adapter.set;
        return new Iterator() {
            public int index;
            public boolean canRemove;

            @Override
            public boolean hasNext() {
                return this.index < set.size;
            }

            @Override
            public Object next() {
                if (!this.hasNext()) {
                    throw new NoSuchElementException();
                }
                this.canRemove = true;
                return set.values[this.index++];
            }

            @Override
            public void remove() {
                if (!this.canRemove) {
                    throw new IllegalStateException();
                }
                // Stepping index back does two things: it names the slot of the element last
                // returned, and it makes the next call read that same slot again. Setting
                // canRemove false makes a second remove throw until next runs.
                set.removeAt(--this.index);
                this.canRemove = false;
            }
        };
    }
}
