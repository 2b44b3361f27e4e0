/*
 * A Spinner subclass for use in layouts that adds no behaviour.
 */
package tk.lorratro.iaface.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

// Mode spinner of the main screen, inflated from its layout
public class CustomSpinner extends Spinner {

    /**
     * The constructor that layout inflation calls.
     */
    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
