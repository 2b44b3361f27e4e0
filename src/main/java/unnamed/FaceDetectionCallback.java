/*
 * Turns the outcome of a face detection task into screen state on a FaceInsightActivity, with one
 * object serving as both the failure and the success listener. Both paths first hide the progress
 * bar and loading icon, then put a status text in messages[0] and show it in the status view. When
 * the activity's static cloudFailed flag is set, a cloud fallback paragraph is added. On success,
 * each non-null face becomes a text block of probabilities, landmark coordinates and head angles.
 * The blocks feed a FaceAdapter on the result list and a joined string in the static resultText,
 * along with optional drawing on the static canvas and optional speech.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceLandmark;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tk.lorratro.iaface.FaceInsightActivity;

// Receives the result of a face detection run and shows it in the activity
public final class FaceDetectionCallback implements OnFailureListener, OnSuccessListener {

    public final FaceInsightActivity activity;
    /**
     * One-slot array shared with whoever built this callback: each path writes its status text
     * into index 0, so the holder of the same array sees the last status; it needs at least one
     * element.
     */
    public final String[] messages;

    public FaceDetectionCallback (FaceInsightActivity activity, String[] messages) {

        this.activity = activity;
        this.messages = messages;
    }

    @Override
    public void onFailure (@NonNull Exception e) {

        activity.progressBar.setVisibility(View.GONE);
        activity.loadingIcon.setVisibility(View.GONE);

        // Every failure starts from the no-face message, whatever the exception; only the
        // MlKitException case below can extend it.
        messages[0] = activity.getResources().getString(R.string.status_device_no_face);

        // Error code 14: the detector is not available yet
        if (e instanceof MlKitException) {
            if (((MlKitException) e).getErrorCode() == 14) {
                messages[0] += '\n' + activity.getResources().getString(R.string.status_device_model_pending);
            }
        }

        // After a cloud failure a second paragraph follows a blank line; otherwise only the base
        // message shows.
        if (FaceInsightActivity.cloudFailed) {
            // With cloudFailed set, a status "X" is shown as "X", a blank line, then the fallback
            // text; otherwise "X" alone.
            activity.statusView.setText(String.format(Locale.US, "%s\n\n%s", messages[0], activity.getResources().getString(R.string.status_cloud_fallback)));
        }
        else {
            activity.statusView.setText(messages[0]);
        }
    }

    @Override
    public void onSuccess (@NonNull Object result) {

        // The task result must be a List; its elements are treated as Face only when read below.
        List<Face> faces = (List<Face>) result;

        activity.progressBar.setVisibility(View.GONE);
        activity.loadingIcon.setVisibility(View.GONE);

        // An empty list returns here without touching resultItems, the adapter or the canvas, so
        // anything shown from an earlier run stays.
        if (faces.isEmpty()) {
            messages[0] = activity.getResources().getString(R.string.status_device_no_face);

            if (FaceInsightActivity.cloudFailed) {
                activity.statusView.setText(String.format(Locale.US, "%s\n\n%s", messages[0], activity.getResources().getString(R.string.status_cloud_fallback)));
            } else {
                activity.statusView.setText(messages[0]);
            }

            return;
        }

        // A fresh list on each non-empty result, so blocks from a previous run are dropped before
        // new ones are added.
        activity.resultItems = new ArrayList<>();

        ArrayList<Rect> boxes = new ArrayList<>();

        for (int i = 0; i < faces.size(); i++) {

            // Green 5-pixel outline used for the landmark circles drawn on the shared canvas.
            Paint paint = new Paint();
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5);

            StringBuilder resultBuilder = new StringBuilder();

            if (faces.get(i) != null) {

                Rect boundingBox = faces.get(i).getBoundingBox();
                // Only non-null boxes are collected, so the boxes may be fewer than the faces.
                if (boundingBox != null) boxes.add(boundingBox);

                // Numbering follows the list index, not the count of shown faces: for faces [A,
                // null, C] the blocks read Face 1 and Face 3.
                resultBuilder.append(activity.getResources().getString(R.string.label_face) + " " + (i+1)).append(":\n\n");
                resultBuilder.append("# ").append(activity.getResources().getString(R.string.heading_expression)).append(":\n\n");

                if (faces.get(i).getSmilingProbability() != null) {
                    // Scaled to percent before rounding, e.g. a probability of 0.873 becomes 87.3
                    // and is then passed through FloatFormatter.round.
                    double smilingProbability = FloatFormatter.round(faces.get(i).getSmilingProbability() * 100);

                    resultBuilder.append(activity.getBaseContext().getResources().getString(R.string.label_smiling)).append(": ").append(smilingProbability).append("%\n");
                }

                if (faces.get(i).getLeftEyeOpenProbability() != null) {
                    double leftEyeProb = FloatFormatter.round(faces.get(i).getLeftEyeOpenProbability() * 100);

                    resultBuilder.append(activity.getBaseContext().getResources().getString(R.string.label_left_eye_open)).append(": ").append(leftEyeProb).append("%\n");
                }

                if (faces.get(i).getRightEyeOpenProbability() != null) {
                    double rightEyeProb = FloatFormatter.round(faces.get(i).getRightEyeOpenProbability() * 100);

                    // Only the right-eye line ends with a blank line, so when that probability is
                    // missing the geometry heading follows with no gap.
                    resultBuilder.append(activity.getBaseContext().getResources().getString(R.string.label_right_eye_open)).append(": ").append(rightEyeProb).append("%\n\n");
                }

                resultBuilder.append("# ").append(activity.getResources().getString(R.string.heading_geometry)).append(":\n\n");

                // Landmark types 0 through 11 are each queried; a type the detector did not return
                // adds no line and no circle.
                for (int j = 0; j < 12; j++) {
                    if (faces.get(i).getLandmark(j) != null) {
                        FaceLandmark landmark = faces.get(i).getLandmark(j);

                        if (landmark != null) {
                            float x = landmark.getPosition().x;
                            float y = landmark.getPosition().y;

                            String landmarkName = "";

                            // Display name for each landmark type
                            switch (j) {

                                case 0:

                                    landmarkName = activity.getResources().getString(R.string.landmark_mouth_center);

                                    break;

                                case 1:

                                    landmarkName = activity.getResources().getString(R.string.landmark_left_cheek);

                                    break;

                                case 2:

                                    landmarkName = activity.getResources().getString(R.string.landmark_left_ear_tip);

                                    break;

                                case 3:

                                    landmarkName = activity.getResources().getString(R.string.landmark_left_ear_tragion);

                                    break;

                                case 4:

                                    landmarkName = activity.getResources().getString(R.string.landmark_left_eye);

                                    break;

                                case 5:

                                    landmarkName = activity.getResources().getString(R.string.landmark_mouth_left);

                                    break;

                                case 6:

                                    landmarkName = activity.getResources().getString(R.string.landmark_nose_bottom_center);

                                    break;

                                case 7:

                                    landmarkName = activity.getResources().getString(R.string.landmark_right_cheek);

                                    break;

                                case 8:

                                    landmarkName = activity.getResources().getString(R.string.landmark_right_ear_tip);

                                    break;

                                case 9:

                                    landmarkName = activity.getResources().getString(R.string.landmark_right_ear_tragion);

                                    break;

                                case 10:

                                    landmarkName = activity.getResources().getString(R.string.landmark_right_eye);

                                    break;

                                case 11:

                                    landmarkName = activity.getResources().getString(R.string.landmark_mouth_right);

                                    break;
                            }

                            // Coordinates go through the same FloatFormatter rounding as the
                            // percentages, one line per found landmark.
                            resultBuilder.append(landmarkName).append(": x = ").append(FloatFormatter.round(x)).append(", y = ").append(FloatFormatter.round(y)).append("\n");

                            // Circles of radius 4 go straight onto the static canvas while the
                            // text is built; the image view is only asked to redraw after the
                            // boxes are drawn further down.
                            if (AppUtils.isDrawingEnabled(activity)) {
                                if (x != y) {
                                    FaceInsightActivity.canvas.drawCircle(x, y, 4F, paint);
                                }
                            }
                        }
                    }
                }

                // Head angles Y and Z are appended as returned, without the rounding the other
                // numbers get.
                resultBuilder.append(activity.getResources().getString(R.string.label_head_angle)).append(" Y: ").append(faces.get(i).getHeadEulerAngleY()).append("\n").append(activity.getResources().getString(R.string.label_head_angle)).append(" Z: ").append(faces.get(i).getHeadEulerAngleZ()).append("\n");

                // If every face in the list is null, nothing is added here, the list stays empty
                // and the block below is skipped, leaving the status text as it was.
                activity.resultItems.add(resultBuilder.toString());

            }
        }

            // Once every face is listed, the list is shown and read aloud once.
            if (activity.resultItems != null && !activity.resultItems.isEmpty()) {

                messages[0] = activity.getResources().getString(R.string.status_device_faces);

                // A new adapter over the fresh list is attached each time, and the list view only
                // becomes visible on this path.
                activity.resultAdapter = new FaceAdapter(activity, activity.resultItems);
                activity.resultList.setVisibility(View.VISIBLE);
                activity.resultList.setAdapter(activity.resultAdapter);

                // The same blocks are also joined into one string kept in the activity's static
                // resultText.
                FaceInsightActivity.resultText = ListUtils.join(activity.resultItems);

                if (AppUtils.isDrawingEnabled(activity)) {
                    try {
                        // The boxes are those collected from non-null bounding boxes; any
                        // Throwable from drawing or redrawing is dropped so the speech and status
                        // steps still run.
                        Diagnostics.drawBoxes(FaceInsightActivity.canvas, boxes);
                        activity.imageView.postInvalidate();
                    } catch (Throwable e) {}
                }

                if (AppUtils.isSpeechEnabled(activity)) {
                    activity.toggleSpeech();
                }

                if (FaceInsightActivity.cloudFailed) {
                    activity.statusView.setText(String.format(Locale.US, "%s\n\n%s", messages[0], activity.getResources().getString(R.string.status_cloud_fallback)));
                }
                else {
                    activity.statusView.setText(messages[0]);
                }
            }
    }

}
