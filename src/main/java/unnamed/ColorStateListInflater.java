/*
 * Builds a ColorStateList from selector XML. Each item under the current selector yields one state
 * spec and one color, kept in two parallel lists that become the constructor's arrays in document
 * order. Attributes are resolved through the theme when one is given. Item order matters, as a
 * ColorStateList uses the first spec that matches.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.AttributeSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ColorStateListInflater {

    /**
     * Reads the <item> children of the <selector> the parser stands on. Each item gives a color
     * (android:color times android:alpha) and, from its other attributes, a state spec: a state set
     * to true adds its id, false adds the negated id.
     */
    public static ColorStateList inflate(Resources resources, XmlResourceParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
        // Items are read only at exactly one level below the selector; deeper elements, such as
        // children of an item, are skipped.
        int innerDepth = parser.getDepth() + 1;
        ArrayList<int[]> states = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        int type;
        int depth;
        // An end tag above item depth closes the selector.
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT && ((depth = parser.getDepth()) >= innerDepth || type != XmlPullParser.END_TAG)) {
            if (type != XmlPullParser.START_TAG || depth > innerDepth || !parser.getName().equals("item")) {
                continue;
            }
            TypedArray array = FloatFormatter.obtainAttributes(resources, theme, attrs, R.styleable.ColorStateListItem);
            // An item without android:color gets magenta.
            int color = array.getColor(R.styleable.ColorStateListItem_android_color, Color.MAGENTA);
            float alpha = array.getFloat(R.styleable.ColorStateListItem_android_alpha, 1.0F);
            array.recycle();
            int count = attrs.getAttributeCount();
            int[] stateSpec = new int[count];
            int n = 0;
            for (int i = 0; i < count; ++i) {
                int id = attrs.getAttributeNameResource(i);
                // Every attribute except color and alpha counts as a state, so an item with
                // state_pressed set to false gives the spec {-state_pressed}.
                if (id != android.R.attr.color && id != android.R.attr.alpha) {
                    stateSpec[n++] = attrs.getAttributeBooleanValue(i, false) ? id : -id;
                }
            }
            states.add(Arrays.copyOf(stateSpec, n));
            // The item's alpha scales the color's own alpha. For example, 0x80FF0000 with alpha
            // 0.5 gives round(128 × 0.5) = 64, so the result is 0x40FF0000.
            colors.add((color & 0xFFFFFF) | (Math.round(Color.alpha(color) * alpha) << 24));
        }
        int[] colorArray = new int[colors.size()];
        for (int i = 0; i < colorArray.length; ++i) {
            colorArray[i] = colors.get(i);
        }
        return new ColorStateList(states.toArray(new int[0][]), colorArray);
    }
}
