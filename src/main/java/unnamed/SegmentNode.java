/*
 * Abstract linked-list node keyed by a fixed id. It has a volatile forward link that is changed
 * through Companion.nextUpdater, a plain back link, and a removed flag.
 */
package unnamed;

/**
 * A node of the segment chain that SystemUtils.findSegmentOrCreate walks. Ids grow by one along
 * the chain.
 */
public abstract class SegmentNode extends Companion {
    public final long id;
    /**
     * Declared as Object and volatile so the updater can read and compare-and-set it across
     * threads.
     */
    public volatile Object next;
    public SegmentNode previous;
    public boolean removed;

    public SegmentNode(long id, SegmentNode previous) {
        this.id = id;
        this.previous = previous;
    }

    public boolean isRemoved() {
        return removed;
    }

    /**
     * Marks the node removed and unlinks it from the chain. The tail stays linked (the chain grows
     * from it), so for the tail this only marks it; removing it again once a node follows unlinks it.
     */
    public void remove() {
        removed = true;
        Object after = Companion.nextUpdater.get(this);
        if (after instanceof SegmentNode) {
            SegmentNode nextNode = (SegmentNode) after;
            // The follower's back link skips this node even when previous is null, so removing the
            // head still detaches it from the back links.
            nextNode.previous = previous;
            if (previous != null) {
                // Previous is relinked only if it still points at this node. If another thread
                // changed the link first, the swap does not happen.
                Companion.nextUpdater.compareAndSet(previous, this, nextNode);
            }
        }
    }
}
