/*
 * A holder whose metadata reference is fixed at construction; nothing here checks it for null.
 */
package unnamed;

/**
 * A node of the emoji metadata tree, holding the metadata of the sequence that ends here.
 */
public final class MetadataNode {
    public final NodeMetadata metadata;

    public MetadataNode(NodeMetadata metadata) {
        super();
        this.metadata = metadata;
    }
}
