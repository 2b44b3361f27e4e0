/*
 * Holds one static field updater for compare-and-set on the next link of SegmentNode.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Shared state of the segment chain: the atomic updater of a node's next link. The link holds the
 * next node, null at the tail, or SystemUtils.closedSentinel once the chain is closed.
 */
public abstract class Companion {
    /**
     * newUpdater fails when the class loads unless SegmentNode has a volatile field named next
     * declared as Object.
     */
    public static final AtomicReferenceFieldUpdater nextUpdater =
            AtomicReferenceFieldUpdater.newUpdater(SegmentNode.class, Object.class, "next");
}
