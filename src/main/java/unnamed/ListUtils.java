/*
 * Static helpers with no shared state: a newline join for result lists and a cubic ease-in-out
 * curve.
 */
package unnamed;

import java.util.ArrayList;

public final class ListUtils {
    private ListUtils() {
    }

    // The items one per line.
    public static String join(ArrayList items) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            // The separator goes before every item except the first, so there is no trailing
            // newline, and an empty list gives an empty string.
            if (i > 0) builder.append("\n");
            builder.append(items.get(i));
        }
        return builder.toString();
    }

    /**
     * Cubic ease-in-out: how much of change is reached after time out of duration, starting slow,
     * speeding up, then slowing down again (0 at time 0, change at time == duration).
     */
    public static float interpolate(float time, float change, float duration) {
        // t runs from 0 to 2 over the duration. For time 25 of 100 with change 10, t is 0.5 and
        // the result is 5 * 0.125 = 0.625. For time 75, t becomes -0.5 and the result is 5 * 1.875
        // = 9.375.
        float t = time / (duration / 2.0f);
        if (t < 1.0f) return change / 2.0f * t * t * t;
        t -= 2.0f;
        return change / 2.0f * (t * t * t + 2.0f);
    }
}
