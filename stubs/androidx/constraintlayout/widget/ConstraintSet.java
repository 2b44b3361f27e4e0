// Stand-in for androidx.constraintlayout.widget.ConstraintSet (ConstraintLayout), whose visibility table is private
// there: it maps the android:visibility attribute values 0, 1, 2 to View.VISIBLE, INVISIBLE, GONE.
package androidx.constraintlayout.widget;

import android.view.View;

public final class ConstraintSet {
    /**
     * Public and non-final here, unlike the library's private final array.
     */
    public static int[] VISIBILITY_FLAGS = {View.VISIBLE, View.INVISIBLE, View.GONE};
}
