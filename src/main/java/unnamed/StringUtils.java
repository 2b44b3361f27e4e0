/*
 * Two small string helpers: a StringBuilder seeded with a text, and a three-part concatenation in
 * which a null part appears as "null".
 */
package unnamed;

public final class StringUtils {
    private StringUtils() {
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }
}
