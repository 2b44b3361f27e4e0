/*
 * Per-image record of a batch. Detection fills it, and the list, the item dialog and the report
 * read it. Status changes only count when they come from the task that created the item.
 */
package unnamed;

import android.graphics.Rect;

import java.util.ArrayList;

import tk.lorratro.iaface.BatchActivity;

/**
 * One image of a batch: its document, its place among the listed files and what face detection
 * found in it. Status 0 = waiting, 1 = detection started, 2 = done, 3 = failed.
 */
public final class BatchItem {
    public final BatchActivity activity;
    public final long taskId;
    public final DocumentHandle handle;
    public final String fileName;
    public final CharSequence title;
    // Face boxes drawn in the item dialog
    public ArrayList<Rect> boundingBoxes = new ArrayList<>();
    // Short summary for the list row and the dialog; the dialog only opens when it is set
    public String label = "";
    // Full text of the item in the report
    public String resultText = "";
    /**
     * One of the four status codes above; it starts at 0 (waiting).
     */
    public int status;

    public BatchItem(BatchActivity activity, int position, long taskId, DocumentHandle handle) {
        this.activity = activity;
        this.taskId = taskId;
        this.handle = handle;
        // Falls back to the URI's last path segment when the document has no name.
        this.fileName = handle.name != null ? handle.name : handle.uri.getLastPathSegment();
        // Example: position 3 and photo.jpg give "3. photo.jpg".
        this.title = position + ". " + fileName;
    }

    // Updates that come from another task than the one that made the item are ignored
    public void setStatus(int status, long taskId) {
        if (taskId == this.taskId) {
            this.status = status;
        }
    }
}
