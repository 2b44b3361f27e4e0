/*
 * Static copies of the generated PropertySet styleable ids, so callers read the attribute array
 * and its indices from one place.
 */
package unnamed;

/**
 * Attributes read by ViewPropertySet (res/values/attrs_frag.xml).
 */
public abstract class StyleableIds {
    /**
     * The attribute array. Each index constant below is a position within it.
     */
    public static final int[] PropertySet = R.styleable.PropertySet;
    public static final int PropertySet_android_alpha = R.styleable.PropertySet_android_alpha;
    public static final int PropertySet_android_visibility = R.styleable.PropertySet_android_visibility;
    public static final int PropertySet_motionProgress = R.styleable.PropertySet_motionProgress;
    public static final int PropertySet_visibilityMode = R.styleable.PropertySet_visibilityMode;
}
