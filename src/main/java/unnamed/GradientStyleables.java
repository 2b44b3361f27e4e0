/*
 * Republishes the GradientColor and GradientColorItem attribute arrays together with their index
 * constants. Each array goes to obtainAttributes, and each index picks a value from the TypedArray
 * it returns.
 */
package unnamed;

/**
 * Attributes of a <gradient> color and of its <item> children (res/values/attrs_frag.xml).
 */
public abstract class GradientStyleables {
    /**
     * Read on the gradient tag: colors at start, center and end, the type, the radius, the center
     * and start/end points, and the tile mode.
     */
    public static final int[] GradientColor = R.styleable.GradientColor;
    /**
     * Each index is a position in the array above, not an attribute id.
     */
    public static final int GradientColor_android_startColor = R.styleable.GradientColor_android_startColor;
    public static final int GradientColor_android_centerColor = R.styleable.GradientColor_android_centerColor;
    public static final int GradientColor_android_endColor = R.styleable.GradientColor_android_endColor;
    public static final int GradientColor_android_type = R.styleable.GradientColor_android_type;
    public static final int GradientColor_android_gradientRadius = R.styleable.GradientColor_android_gradientRadius;
    public static final int GradientColor_android_centerX = R.styleable.GradientColor_android_centerX;
    public static final int GradientColor_android_centerY = R.styleable.GradientColor_android_centerY;
    public static final int GradientColor_android_startX = R.styleable.GradientColor_android_startX;
    public static final int GradientColor_android_startY = R.styleable.GradientColor_android_startY;
    public static final int GradientColor_android_endX = R.styleable.GradientColor_android_endX;
    public static final int GradientColor_android_endY = R.styleable.GradientColor_android_endY;
    public static final int GradientColor_android_tileMode = R.styleable.GradientColor_android_tileMode;
    /**
     * Read on each item child: one color and its offset, the same pairs that ColorStops keeps.
     */
    public static final int[] GradientColorItem = R.styleable.GradientColorItem;
    public static final int GradientColorItem_android_color = R.styleable.GradientColorItem_android_color;
    public static final int GradientColorItem_android_offset = R.styleable.GradientColorItem_android_offset;
}
