/*
 * Holds four side insets that never change after construction; toPlatformInsets hands them to
 * Insets.of in left, top, right, bottom order.
 */
package unnamed;

import android.graphics.Insets;

/**
 * Insets on the four sides, in pixels.
 */
public final class InsetValues {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public InsetValues(int left, int top, int right, int bottom) {
        super();
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Insets.of exists only from API 29, so only that platform level or later can call this.
     */
    public Insets toPlatformInsets() {
        return Insets.of(this.left, this.top, this.right, this.bottom);
    }
}
