package unnamed;

public final class VariationSelectorCursor {
    public final MetadataNode root;
    public MetadataNode pendingMatch;
    public int lastCodePoint;
    public int state = 1;
    public MetadataNode current;
    public int index;

    public VariationSelectorCursor(final MetadataNode root) {
        super();
        this.root = root;
        this.current = root;
    }

    /**
     * Resets the cursor to its initial state at the root node.
     */
    public final void reset() {
        this.state = 1;
        this.current = this.root;
        this.index = 0;
    }

    /**
     * True if the current node's metadata has its flag set or the last code point was U+FE0F.
     */
    public final boolean isVariationSelectorAttached() {
        final MetadataTable c = this.current.metadata.getTable();
        final int a = c.fieldOffset(6);
        // An offset of 0 means the field is absent, so the byte is read only when present.
        if (a != 0) {
            if (c.buffer.get(a + c.position) != 0) {
                return true;
            }
        }
        return this.lastCodePoint == 65039;
    }
}
