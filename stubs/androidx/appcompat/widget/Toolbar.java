// Stand-in for androidx.appcompat.widget.Toolbar (AndroidX AppCompat), which can't be linked here:
// the framework's android.widget.Toolbar under the AppCompat name.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {
    /**
     * Only this constructor; AndroidX also has one- and three-argument forms.
     */
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
