/*
 * Holds a WrappedContent and uses its string form as its own.
 */
package unnamed;

public final class WrappedValue {
    public final WrappedContent delegate;

    public WrappedValue(final WrappedContent delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    public final String toString() {
        return this.delegate.toString();
    }
}
