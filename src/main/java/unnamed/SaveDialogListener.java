/*
 * Dialog click listener that validates the typed name and the batch results, builds one plain-text
 * report in a StringBuilder, and writes it as a new document through
 * SystemUtils.createDocumentFile. Every failure path shows a long toast and returns without
 * writing. Success sets the static BatchActivity.resultsSaved flag and shows an alert.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import tk.lorratro.iaface.BatchActivity;

/**
 * OK of the save-report dialog: writes the batch report (as the copy action builds it) into the
 * picked folder under the typed name. An empty name is refused, and so is a screen without results.
 */
public final class SaveDialogListener implements DialogInterface.OnClickListener {
    public final BatchActivity activity;
    public final EditText nameInput;

    public SaveDialogListener(BatchActivity activity, EditText nameInput) {
        this.activity = activity;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The name is trimmed first, so a name of only spaces counts as empty. The trimmed text is
        // also the name the document is written under.
        String name = nameInput.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(activity, R.string.batch_name_empty, Toast.LENGTH_LONG).show();
            return;
        }
        // Checked after the name, so when both are missing only the name warning appears.
        if (activity.results == null || activity.results.isEmpty()) {
            Toast.makeText(activity, R.string.warning_nodata, Toast.LENGTH_LONG).show();
            return;
        }
        StringBuilder builder = new StringBuilder();
        // The header is a square bullet with the screen title, then the operation line, the source
        // line with the path of the static batchUri, and the static batch summary, followed by
        // four line breaks before the first item.
        builder.append("\u25a0 ").append(activity.titleView.getText()).append("\n").append(activity.getResources().getString(R.string.action_operation)).append(": ").append(activity.getResources().getString(R.string.insight)).append("\n").append(activity.getResources().getString(R.string.txt_source)).append(": ").append(BatchActivity.batchUri.getPath()).append("\n").append(BatchActivity.batchSummary).append("\n\n\n\n");
        // One block per result, in list order: the file name, a results heading and the result
        // text, each block ending in four line breaks.
        for (BatchItem item : activity.results) {
            builder.append(activity.getResources().getString(R.string.txt_file)).append(": ").append(item.fileName).append("\n\n").append(activity.getResources().getString(R.string.txt_results)).append("\n\n").append(item.resultText).append("\n\n\n\n");
        }
        // The document is created in the folder behind batchUri, which is read as a tree URI. A
        // null return is treated as a failed write.
        if (SystemUtils.createDocumentFile(activity, DocumentHandle.fromTreeUri(activity, BatchActivity.batchUri), name, builder.toString()) != null) {
            // Set only on success, so a failed write leaves the flag as it was.
            BatchActivity.resultsSaved = true;
            FaceUtils.showAlert(activity, activity.getResources().getString(R.string.message_success_file), activity.getResources().getString(R.string.message_success_description));
        } else {
            Toast.makeText(activity, R.string.warning_error, Toast.LENGTH_LONG).show();
        }
    }
}
