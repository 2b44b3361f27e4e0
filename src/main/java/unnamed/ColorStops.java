/*
 * Holds a gradient's stops as two parallel arrays, with colors[i] placed at offsets[i].
 */
package unnamed;

/**
 * The colors of a gradient and their offsets (0..1), one pair per stop.
 */
public final class ColorStops {
    public int[] colors;
    public float[] offsets;
}
