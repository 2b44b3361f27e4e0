/*
 * Dialog button listener that only dismisses its dialog.
 */
package unnamed;

import android.content.DialogInterface;

// Negative button of the save-report dialog: closes it without saving
public final class CancelDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
