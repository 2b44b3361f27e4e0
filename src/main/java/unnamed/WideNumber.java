/*
 * Immutable value that holds a 96-bit number as three signed int words; nothing here combines,
 * compares or converts them.
 */
package unnamed;

/**
 * A 96-bit number in three 32-bit parts, high to low.
 */
public final class WideNumber {
    public final int high;
    public final int middle;
    public final int low;

    public WideNumber(int high, int middle, int low) {
        super();
        this.high = high;
        this.middle = middle;
        this.low = low;
    }
}
