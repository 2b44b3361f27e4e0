/*
 * Holds the single view whose values a transition captured.
 */
package unnamed;

import android.view.View;

/**
 * The view a transition captured values for.
 */
public class ViewValues {
    public View view;
}
