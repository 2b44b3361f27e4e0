/*
 * Stateless singleton whose one method builds a BufferSegment from a new id and the node that
 * comes before it.
 */
package unnamed;

/**
 * Makes the segments that SystemUtils.findSegmentOrCreate appends to a chain.
 */
public final class SegmentFactory {
    public static final SegmentFactory INSTANCE = new SegmentFactory();

    // A new segment with the given id that follows previous.
    public BufferSegment create(long id, SegmentNode previous) {
        return new BufferSegment(id, previous);
    }
}
