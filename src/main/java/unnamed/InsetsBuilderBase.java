/*
 * Holds a WindowInsetsState and leaves build and the five setters to subclasses. prepareInsets is
 * the shared step: it reads insetsByType and turns it into setter calls, always in the order
 * system window, system gesture, tappable element. prepareInsets does nothing until insetsByType
 * has been assigned. The visible and stable setters are never reached from here.
 */
package unnamed;

import android.view.WindowInsets;

/**
 * Builds a WindowInsetsState from insets set per kind, or per inset type in insetsByType.
 */
public abstract class InsetsBuilderBase {
    public final WindowInsetsState insets;
    /**
     * Insets per inset type, indexed by SystemUtils.typeToIndex; null when none were set.
     */
    public InsetValues[] insetsByType;

    public InsetsBuilderBase() {
        // The cast tells the compiler which WindowInsetsState constructor receives the null.
        this(new WindowInsetsState((WindowInsets) null));
    }

    public InsetsBuilderBase(WindowInsetsState insets) {
        super();
        this.insets = insets;
    }

    public abstract WindowInsetsState build();

    public abstract void setStableInsets(InsetValues values);

    public abstract void setSystemGestureInsets(InsetValues values);

    public abstract void setSystemWindowInsets(InsetValues values);

    public abstract void setTappableElementInsets(InsetValues values);

    public abstract void setVisibleInsets(InsetValues values);

    /**
     * Passes the per-type insets to the setters: the status and navigation bars give the system
     * window insets (the larger value on each side), then the gesture and tappable element types.
     * Type bits as in WindowInsets.Type (API 30): status bars 1, navigation bars 2, system gestures 16,
     * tappable element 64.
     */
    public void prepareInsets() {
        // Null means no per-type values were set, so no setter is called at all.
        if (this.insetsByType == null) {
            return;
        }
        InsetValues bars = this.insetsByType[SystemUtils.typeToIndex(1)];
        InsetValues navigation = this.insetsByType[SystemUtils.typeToIndex(2)];
        // When only one bar type is set, it is used as is. When both are set, each side takes the
        // larger value; for example, status (0, 63, 0, 0) and navigation (0, 0, 0, 126) give (0,
        // 63, 0, 126).
        if (bars == null) {
            bars = navigation;
        } else if (navigation != null) {
            bars = new InsetValues(Math.max(bars.left, navigation.left), Math.max(bars.top, navigation.top),
                    Math.max(bars.right, navigation.right), Math.max(bars.bottom, navigation.bottom));
        }
        // With neither bar type set, the system window insets are left untouched.
        if (bars != null) {
            this.setSystemWindowInsets(bars);
        }
        // Each of the remaining types is passed on only when its slot holds a value.
        InsetValues gestures = this.insetsByType[SystemUtils.typeToIndex(16)];
        if (gestures != null) {
            this.setSystemGestureInsets(gestures);
        }
        InsetValues tappable = this.insetsByType[SystemUtils.typeToIndex(64)];
        if (tappable != null) {
            this.setTappableElementInsets(tappable);
        }
    }
}
