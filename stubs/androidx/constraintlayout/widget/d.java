// Stand-in for androidx.constraintlayout.widget.d (ConstraintLayout, a minified name no served jar has): its
// visibility table, which maps the android:visibility attribute values 0, 1, 2 to View.VISIBLE, INVISIBLE, GONE.
package androidx.constraintlayout.widget;

import android.view.View;

public final class d {
    public static int[] d = {View.VISIBLE, View.INVISIBLE, View.GONE};
}
