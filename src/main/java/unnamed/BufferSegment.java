/*
 * A SegmentNode with no behaviour of its own, linked to its previous segment.
 */
package unnamed;

/**
 * A segment of a buffer's segment chain.
 */
public class BufferSegment extends SegmentNode {
    public BufferSegment(long id, SegmentNode previous) {
        super(id, previous);
    }
}
