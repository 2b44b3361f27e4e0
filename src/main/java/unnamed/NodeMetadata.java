/*
 * A holder whose getTable returns the table given at construction; nothing is read from the buffer
 * here.
 */
package unnamed;

/**
 * The metadata of a MetadataNode: its table in the metadata buffer.
 */
public final class NodeMetadata {
    public final MetadataTable table;

    public NodeMetadata(MetadataTable table) {
        super();
        this.table = table;
    }

    public MetadataTable getTable() {
        return this.table;
    }
}
