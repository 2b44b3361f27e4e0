/*
 * Acts as both the success and the failure listener of one detection task, writing results into a
 * BatchItem and then telling BatchActivity through checkBatchDone. Both paths pass the same taskId
 * to setStatus and to checkBatchDone.
 */
package unnamed;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.face.Face;

import java.util.ArrayList;
import java.util.List;

import tk.lorratro.iaface.BatchActivity;

/**
 * Receives the on-device detection result of one batch item (on the main thread): records the
 * face boxes and texts and the status (2 = done, 3 = failed), then lets the batch go on.
 */
public final class DetectionListener implements OnSuccessListener<List<Face>>, OnFailureListener {
    public final BatchActivity activity;
    public final BatchItem item;
    public final long taskId;

    public DetectionListener(BatchActivity activity, BatchItem item, long taskId) {
        this.activity = activity;
        this.item = item;
        this.taskId = taskId;
    }

    @Override
    public void onSuccess(List<Face> faces) {
        ArrayList<Rect> boxes = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        // The count covers every face returned, including any skipped below for having no box.
        String label = activity.getString(R.string.batch_faces_found, faces.size());
        builder.append(label);
        for (int i = 0; i < faces.size(); i++) {
            Rect box = faces.get(i).getBoundingBox();
            if (box == null) continue;
            boxes.add(box);
            // Boxes are numbered by their place in the full list, so if face 2 of 3 has no box the
            // lines read 1 and 3.
            builder.append("\n").append(activity.getString(R.string.batch_face_box, i + 1, box.width(), box.height(), box.left, box.top));
        }
        item.boundingBoxes = boxes;
        item.label = label;
        item.resultText = builder.toString();
        // Results are written to the item before its status moves to 2.
        item.setStatus(2, taskId);
        done();
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        item.label = activity.getString(R.string.batch_detection_failed);
        // The failure label doubles as the result text, and boundingBoxes is left as it was.
        item.resultText = item.label;
        item.setStatus(3, taskId);
        Diagnostics.logError(activity, "BatchActivity", "Batch item detection error: " + e + "\n");
        done();
    }

    public void done() {
        // checkBatchDone counts the items and wakes the loader while it still waits, so the list
        // is not read while the loader adds the next item.
        activity.checkBatchDone(taskId);
    }
}
