/*
 * Static wrappers over the platform WindowInsets.Builder. A caller gets a builder, either empty or
 * seeded from existing insets, sets each inset type through the setters, and then builds the
 * result itself. The class holds no state.
 */
package unnamed;

import android.graphics.Insets;
import android.view.WindowInsets;

/**
 * Calls on the platform WindowInsets.Builder.
 */
public abstract class PlatformCompat {

    public static WindowInsets.Builder createInsetsBuilder() {
        return new WindowInsets.Builder();
    }

    /**
     * The builder starts with every inset value the given insets already carry, so the setters
     * only replace the types they touch.
     */
    public static WindowInsets.Builder copyInsetsBuilder(WindowInsets insets) {
        return new WindowInsets.Builder(insets);
    }

    public static void setStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }

    public static void setSystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemGestureInsets(insets);
    }

    public static void setSystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    public static void setTappableElementInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setTappableElementInsets(insets);
    }

    /**
     * The insets of the system bars while visible (the system window insets on API 29).
     */
    public static void setVisibleInsets(WindowInsets.Builder builder, Insets insets) {
        // Writes the same slot as setSystemWindowInsets, so whichever of the two is called last
        // decides the value.
        builder.setSystemWindowInsets(insets);
    }
}
