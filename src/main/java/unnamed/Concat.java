/*
 * Joins a text prefix and an int into one string.
 */
package unnamed;

public final class Concat {
    private Concat() {
    }

    // The text followed by the number, e.g. of(5, "type=") -> "type=5".
    public static String of(int value, String text) {
        return text + value;
    }
}
