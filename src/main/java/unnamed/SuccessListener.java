/*
 * ML Kit success callback for a face detection. It hides the progress bar and the loading icon,
 * collects each face's bounding box, and draws the boxes onto the static canvas before asking the
 * image view to redraw.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.face.Face;

import java.util.ArrayList;
import java.util.List;

import tk.lorratro.iaface.FaceInsightActivity;

// Bounding-box detection run (debug mode, kind 11): draws the boxes of the detected faces on the
// shown image
public class SuccessListener implements OnSuccessListener<List<Face>> {

    public final FaceInsightActivity activity;
    public final int kind;

    public SuccessListener(FaceInsightActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onSuccess(List<Face> faces) {
        activity.progressBar.setVisibility(View.GONE);
        activity.loadingIcon.setVisibility(View.GONE);
        // Null faces and faces without a box are skipped, so there can be fewer boxes than faces.
        ArrayList<Rect> boxes = new ArrayList<>();
        for (Face face : faces) {
            if (face != null && face.getBoundingBox() != null) boxes.add(face.getBoundingBox());
        }
        // With no canvas or no boxes, nothing is drawn and the view is not invalidated. The
        // progress indicators are hidden either way.
        if (FaceInsightActivity.canvas != null && !boxes.isEmpty()) {
            Diagnostics.drawBoxes(FaceInsightActivity.canvas, boxes);
            // postInvalidate only queues the redraw, so it works even when the callback is not on
            // the main thread.
            activity.imageView.postInvalidate();
        }
    }
}
