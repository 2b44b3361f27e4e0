/*
 * Finds the vtable once, in the constructor, so each later field lookup is a single short read.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * A flatbuffer table at position in buffer. Its first int is the distance back to its vtable,
 * whose shorts are the vtable size in bytes, the table size, then one offset per field.
 */
public final class MetadataTable {
    public final ByteBuffer buffer;
    public final int position;
    public final int vtableStart;
    public final int vtableSize;

    public MetadataTable(ByteBuffer buffer, int position) {
        super();
        this.buffer = buffer;
        this.position = position;
        // The stored int is a signed distance subtracted from position; for example, position 100
        // holding 12 places the vtable at 88.
        this.vtableStart = position - buffer.getInt(position);
        this.vtableSize = buffer.getShort(this.vtableStart);
    }

    /**
     * The offset from the table start of the field at vtableOffset (4 + 2 * field id), or 0 when
     * the vtable is too short to hold it.
     */
    public int fieldOffset(int vtableOffset) {
        // Reads use absolute ByteBuffer indices, so the buffer's own position is never moved.
        return vtableOffset < this.vtableSize ? this.buffer.getShort(this.vtableStart + vtableOffset) : 0;
    }
}
