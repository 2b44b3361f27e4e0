/*
 * Formatting and resource helpers: two-decimal output, styled attribute reads, an android:
 * attribute test, and handing an exception to the thread's handler.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import org.xmlpull.v1.XmlPullParser;

import java.util.Locale;

public final class FloatFormatter {
    private FloatFormatter() {
    }

    // Two decimals, e.g. 87.5 -> "87.50".
    public static String format(float value) {
        // Locale.US keeps a dot as the decimal separator even after Diagnostics.init changes the
        // default locale; a French default would give 87,50.
        return String.format(Locale.US, "%.2f", value);
    }

    // Rounded to two decimals, e.g. 87.345 -> 87.35.
    public static double round(float value) {
        return Math.round(value * 100.0) / 100.0;
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static TypedArray obtainAttributes(Resources resources, Resources.Theme theme, AttributeSet set, int[] attrs) {
        // With no theme the attributes are read unstyled; with one, theme values resolve, with no
        // default style.
        if (theme == null) return resources.obtainAttributes(set, attrs);
        return theme.obtainStyledAttributes(set, attrs, 0, 0);
    }

    // Whether the tag has the given android: attribute.
    public static boolean hasAttribute(XmlPullParser parser, String name) {
        return parser.getAttributeValue("http://schemas.android.com/apk/res/android", name) != null;
    }

    // An exception nobody else can take goes to the current thread's uncaught exception handler.
    public static void handleException(ExecutionContext context, UndeliveredException exception) {
        Thread thread = Thread.currentThread();
        // The handler is the thread's own or, when none is set, its ThreadGroup, so the exception
        // reaches the default handler.
        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }
}
