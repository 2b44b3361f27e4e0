package unnamed;

import android.view.WindowInsets;

/**
 * Window insets as built by an InsetsBuilderBase.
 */
public final class WindowInsetsState {
    public final InsetsImpl impl;

    public WindowInsetsState(WindowInsets insets) {
        super();
        this.impl = new InsetsImpl(insets);
    }

    /**
     * The platform insets, or null when there are none.
     */
    public WindowInsets toWindowInsets() {
        return this.impl.platformInsets;
    }

    /**
     * The state of insets; rootInsets are those of the root window (null when not known).
     */
    public static WindowInsetsState wrap(WindowInsets rootInsets, WindowInsets insets) {
        WindowInsetsState state = new WindowInsetsState(insets);
        state.impl.rootInsets = rootInsets;
        return state;
    }
}
