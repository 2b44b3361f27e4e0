package unnamed;

/**
 * A segment of a buffer's segment chain.
 */
public class BufferSegment extends NetworkUtilsNode {
    public BufferSegment(long id, NetworkUtilsNode previous) {
        super(id, previous);
    }
}
