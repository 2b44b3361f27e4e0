/*
 * Stores a set as two parallel arrays kept sorted by hash code, finding members by a binary search
 * over the hashes and then a linear scan over neighbours with an equal hash. add, remove and the
 * bulk operations all go through indexOf, indexOfValue or indexOfNull, where a negative result is
 * the bitwise complement of the slot at which the key would be inserted. Capacity grows and
 * shrinks through allocArrays and recycleArrays, which share a static pool of spare 4- and 8-slot
 * array pairs across all instances under a lock on the class. No method of the set itself is
 * synchronized.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class ArraySet implements Collection, Set {
    public static final Object[] EMPTY_OBJECTS;
    public static final int[] EMPTY_INTS;
    /**
     * Head of a chain of pooled 4-slot Object arrays: slot 0 links to the next pooled array and
     * slot 1 holds its matching int array; cacheSize4 counts the chain, which is capped at 10.
     */
    public static Object[] cache4;
    /**
     * Same chain for 8-slot pairs, counted by cacheSize8.
     */
    public static Object[] cache8;
    public static int cacheSize4;
    public static int cacheSize8;
    /**
     * Hash codes of the members in ascending order, with null stored as 0; only the first size
     * entries are read.
     */
    public int[] hashes;
    /**
     * Members in the same order as hashes, so the member at each slot pairs with the hash at that
     * slot.
     */
    public Object[] values;
    public CollectionAdapter collection;
    public int size;

    static {
        EMPTY_OBJECTS = new Object[0];
        EMPTY_INTS = new int[0];
    }

    public ArraySet(final int initialCapacity) {
        super();
        // Zero capacity shares the static empty arrays instead of allocating, so the first add
        // goes through the growth path.
        if (initialCapacity == 0) {
            this.hashes = ArraySet.EMPTY_INTS;
            this.values = ArraySet.EMPTY_OBJECTS;
        } else {
            this.allocArrays(initialCapacity);
        }
        this.size = 0;
    }

    /**
     * Keeps arrays of size 4 or 8 in a small shared cache for later reuse.
     */
    public static void recycleArrays(final int[] array, final Object[] bundle, final int arraySize) {
        // Only pairs whose int array has exactly 4 or 8 entries are pooled; any other size, or a
        // pair that arrives when its pool already holds 10, is left to the garbage collector.
        if (array.length == 8) {
            synchronized (ArraySet.class) {
                if (ArraySet.cacheSize8 < 10) {
                    // The Object array itself becomes the pool node, so the caller must not use
                    // either array afterwards.
                    bundle[0] = ArraySet.cache8;
                    bundle[1] = array;
                    // Slots from arraySize - 1 down to 2 are cleared so a pooled array keeps no
                    // references to former members; slots 0 and 1 were just overwritten.
                    for (int i = arraySize - 1; i >= 2; --i) {
                        bundle[i] = null;
                    }
                    ArraySet.cache8 = bundle;
                    ++ArraySet.cacheSize8;
                }
            }
        } else if (array.length == 4) {
            synchronized (ArraySet.class) {
                if (ArraySet.cacheSize4 < 10) {
                    bundle[0] = ArraySet.cache4;
                    bundle[1] = array;
                    for (int i = arraySize - 1; i >= 2; --i) {
                        bundle[i] = null;
                    }
                    ArraySet.cache4 = bundle;
                    ++ArraySet.cacheSize4;
                }
            }
        }
    }

    /**
     * Points hashes and values at new arrays of length n, popping a pooled pair when n is 4 or 8
     * and one is available; old contents are not copied, so callers keep the old arrays before
     * calling.
     */
    public final void allocArrays(final int n) {
        if (n == 8) {
            synchronized (ArraySet.class) {
                if (ArraySet.cache8 != null) {
                    ArraySet.this.values = ArraySet.cache8;
                    ArraySet.cache8 = (Object[]) this.values[0];
                    this.hashes = (int[]) this.values[1];
                    // The two link slots are cleared so the reused array carries no pool
                    // references.
                    this.values[0] = (this.values[1] = null);
                    ArraySet.cacheSize8--;
                    return;
                }
            }
        } else if (n == 4) {
            synchronized (ArraySet.class) {
                if (ArraySet.cache4 != null) {
                    ArraySet.this.values = ArraySet.cache4;
                    ArraySet.cache4 = (Object[]) this.values[0];
                    this.hashes = (int[]) this.values[1];
                    this.values[0] = (this.values[1] = null);
                    ArraySet.cacheSize4--;
                    return;
                }
            }
        }
        this.hashes = new int[n];
        this.values = new Object[n];
    }

    @Override
    public final boolean add(final Object key) {
        final boolean b = key == null;
        int i;
        int value;
        if (b) {
            i = this.indexOfNull();
            value = 0;
        } else {
            value = key.hashCode();
            i = this.indexOfValue(value, key);
        }
        if (i >= 0) {
            return false;
        }
        // When the key is absent, indexOfValue and indexOfNull return the complement of the
        // insertion point, so ~i recovers that slot.
        final int index = ~i;
        if (this.size >= this.hashes.length) {
            // Growth picks 4 below 4 members, 8 from 4 to 7, and half again above that: a full
            // 8-slot set grows to 8 + 4 = 12 slots.
            int size = 4;
            if (this.size >= 8) {
                size = this.size + (this.size >> 1);
            } else if (this.size >= 4) {
                size = 8;
            }
            final int[] hashes = this.hashes;
            final Object[] values = this.values;
            this.allocArrays(size);
            // Copying must come before recycleArrays, because pooling overwrites slots 0 and 1 of
            // the old values array.
            if (this.hashes.length > 0) {
                System.arraycopy(hashes, 0, this.hashes, 0, hashes.length);
                System.arraycopy(values, 0, this.values, 0, values.length);
            }
            recycleArrays(hashes, values, this.size);
        }
        // Entries from index onward move right one slot to open a gap, keeping hashes sorted.
        if (index < this.size) {
            System.arraycopy(this.hashes, index, this.hashes, index + 1, this.size - index);
            System.arraycopy(this.values, index, this.values, index + 1, this.size - index);
        }
        this.hashes[index] = value;
        this.values[index] = key;
        ++this.size;
        return true;
    }

    @Override
    public final boolean addAll(final Collection collection) {
        boolean b = false;
        // Capacity is raised once to the combined size, which overshoots when the collection holds
        // duplicates or members already present; the adds that follow then never need to grow.
        final int n = this.size + collection.size();
        if (this.hashes.length < n) {
            final int[] hashes = this.hashes;
            final Object[] values = this.values;
            this.allocArrays(n);
            if (this.size > 0) {
                System.arraycopy(hashes, 0, this.hashes, 0, this.size);
                System.arraycopy(values, 0, this.values, 0, this.size);
            }
            recycleArrays(hashes, values, this.size);
        }
        final Iterator<Object> iterator = collection.iterator();
        while (iterator.hasNext()) {
            // The result is true if at least one add changed the set.
            b |= this.add(iterator.next());
        }
        return b;
    }

    /**
     * The binary search lands on some entry with the matching hash, which may sit anywhere in a
     * run of equal hashes, so the run is scanned forward and then backward with equals. With no
     * match, i ends just past the run, so the complement returned inserts after it: hashes [3, 5,
     * 5, 9] with no equal member give i = 3 and a return of -4, and add then inserts at slot 3.
     * key must be non-null.
     */
    public final int indexOfValue(final int hash, final Object key) {
        final int size = this.size;
        if (size == 0) {
            return -1;
        }
        final int f = AppUtils.binarySearch(size, hash, this.hashes);
        if (f < 0) {
            return f;
        }
        if (key.equals(this.values[f])) {
            return f;
        }
        int i;
        for (i = f + 1; i < size && this.hashes[i] == hash; ++i) {
            if (key.equals(this.values[i])) {
                return i;
            }
        }
        for (int n = f - 1; n >= 0 && this.hashes[n] == hash; --n) {
            if (key.equals(this.values[n])) {
                return n;
            }
        }
        return ~i;
    }

    @Override
    public final void clear() {
        if (this.size != 0) {
            // The arrays go back to the pool, and the set drops to the shared empty arrays.
            recycleArrays(this.hashes, this.values, this.size);
            this.hashes = ArraySet.EMPTY_INTS;
            this.values = ArraySet.EMPTY_OBJECTS;
            this.size = 0;
        }
    }

    @Override
    public final boolean contains(final Object o) {
        return this.indexOf(o) >= 0;
    }

    @Override
    public final boolean containsAll(final Collection collection) {
        final Iterator<Object> iterator = collection.iterator();
        while (iterator.hasNext()) {
            if (!this.contains(iterator.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mirrors indexOfValue for the null member, searching for hash 0 and comparing by identity,
     * since equals cannot be called on null.
     */
    public final int indexOfNull() {
        final int size = this.size;
        if (size == 0) {
            return -1;
        }
        final int f = AppUtils.binarySearch(size, 0, this.hashes);
        if (f < 0) {
            return f;
        }
        if (this.values[f] == null) {
            return f;
        }
        int i;
        for (i = f + 1; i < size && this.hashes[i] == 0; ++i) {
            if (this.values[i] == null) {
                return i;
            }
        }
        for (int n = f - 1; n >= 0 && this.hashes[n] == 0; --n) {
            if (this.values[n] == null) {
                return n;
            }
        }
        return ~i;
    }

    /**
     * n must be a valid index below size.
     */
    public final void removeAt(final int n) {
        final Object[] values = this.values;
        final Object o = values[n];
        // Removing the only member releases both arrays to the pool rather than keeping an empty
        // capacity.
        if (this.size <= 1) {
            recycleArrays(this.hashes, values, this.size);
            this.hashes = ArraySet.EMPTY_INTS;
            this.values = ArraySet.EMPTY_OBJECTS;
            this.size = 0;
        } else {
            final int[] hashes = this.hashes;
            // Shrinks when capacity exceeds 8 and less than a third of it is used, sizing from the
            // count before removal: 9 members in 30 slots give 9 + 4 = 13 slots, and 8 or fewer
            // members give 8 slots.
            if (hashes.length > 8 && this.size < hashes.length / 3) {
                this.allocArrays((this.size > 8) ? (this.size + (this.size >> 1)) : 8);
                --this.size;
                if (n > 0) {
                    // Entries before n and after n are copied separately, so slot n is skipped.
                    System.arraycopy(hashes, 0, this.hashes, 0, n);
                    System.arraycopy(values, 0, this.values, 0, n);
                }
                if (n < this.size) {
                    System.arraycopy(hashes, n + 1, this.hashes, n, this.size - n);
                    System.arraycopy(values, n + 1, this.values, n, this.size - n);
                }
            } else {
                --this.size;
                if (n < this.size) {
                    System.arraycopy(hashes, n + 1, hashes, n, this.size - n);
                    System.arraycopy(this.values, n + 1, this.values, n, this.size - n);
                }
                // The vacated last slot is nulled so the removed member is no longer reachable;
                // its stale hash stays, since only the first size hashes are read.
                this.values[this.size] = null;
            }
        }
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Equality follows the Set contract: the same size, and every member contained in the
        // other set.
        if (!(o instanceof Set)) {
            return false;
        }
        final Set set = (Set) o;
        if (this.size != set.size()) {
            return false;
        }
        try {
            for (int i = 0; i < this.size; ++i) {
                if (!set.contains(this.values[i])) {
                    return false;
                }
            }
        } catch (NullPointerException ex) {
            return false;
        } catch (ClassCastException ex2) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Sums the stored hashes, counting null as 0 and wrapping on overflow, which matches the
        // Set rule that a set's hash is the sum of its members' hash codes.
        final int[] hashes = this.hashes;
        int size = 0;
        for (int i = 0; i < this.size; ++i) {
            size += hashes[i];
        }
        return size;
    }

    public final int indexOf(final Object o) {
        return (o == null) ? this.indexOfNull() : this.indexOfValue(o.hashCode(), o);
    }

    @Override
    public final boolean isEmpty() {
        return this.size <= 0;
    }

    @Override
    public final Iterator iterator() {
        // The adapter and its view are created once and cached in fields, so later calls reuse
        // them.
        if (this.collection == null) {
            this.collection = new CollectionAdapter(this, 1);
        }
        final CollectionAdapter collection = this.collection;
        if (collection.view == null) {
            collection.view = new CollectionView(collection, 1);
        }
        return this.collection.view.iterator();
    }

    @Override
    public final boolean remove(final Object o) {
        final int index = this.indexOf(o);
        if (index >= 0) {
            this.removeAt(index);
            return true;
        }
        return false;
    }

    @Override
    public final boolean removeAll(final Collection collection) {
        boolean b = false;
        final Iterator<Object> iterator = collection.iterator();
        while (iterator.hasNext()) {
            b |= this.remove(iterator.next());
        }
        return b;
    }

    @Override
    public final boolean retainAll(final Collection collection) {
        boolean b = false;
        // Walks from the end so that removeAt's leftward shift never moves an unvisited member
        // past the cursor.
        for (int i = this.size - 1; i >= 0; --i) {
            if (!collection.contains(this.values[i])) {
                this.removeAt(i);
                b = true;
            }
        }
        return b;
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final Object[] toArray() {
        final Object[] array = new Object[this.size];
        System.arraycopy(this.values, 0, array, 0, this.size);
        return array;
    }

    @Override
    public final String toString() {
        if (this.isEmpty()) {
            return "{}";
        }
        // 14 characters per member is only the starting buffer size; the builder grows as needed.
        final StringBuilder sb = new StringBuilder(this.size * 14);
        sb.append('{');
        for (int i = 0; i < this.size; ++i) {
            if (i > 0) {
                sb.append(", ");
            }
            final Object o = this.values[i];
            // A set containing itself prints a placeholder instead of recursing forever.
            if (o != this) {
                sb.append(o);
            } else {
                sb.append("(this Set)");
            }
        }
        sb.append('}');
        return sb.toString();
    }

    @Override
    public final Object[] toArray(Object[] array) {
        if (array.length < this.size) {
            // An array that is too small is replaced by a new one of the same component type and
            // exact size.
            array = (Object[]) Array.newInstance(array.getClass().getComponentType(), this.size);
        }
        System.arraycopy(this.values, 0, array, 0, this.size);
        // A null after the last member marks the end, as the Collection toArray contract requires.
        if (array.length > this.size) {
            array[this.size] = null;
        }
        return array;
    }
}
