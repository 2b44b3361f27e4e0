/*
 * Runs one face comparison between two bitmaps in three steps. onPreExecute shows the spinner,
 * call sends the request through ServiceUtils.compareFaces, and onPostExecute renders the outcome
 * into the activity's views. call stores the response in the one-slot results array and returns a
 * success flag, which onPostExecute reads as its argument. Progress and outcome also go into
 * static fields of FaceInsightActivity: cloudRequestRunning, cloudFailed and resultText.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.rekognition.model.CompareFacesMatch;
import com.amazonaws.services.rekognition.model.CompareFacesResult;
import com.amazonaws.services.rekognition.model.ComparedFace;

import java.util.List;

import tk.lorratro.iaface.FaceInsightActivity;

public final class FaceCompareTask extends BaseTask {
    public final FaceInsightActivity activity;
    public final Bitmap sourceBitmap;
    public final Bitmap targetBitmap;
    /**
     * One-slot array written by call and read by onPostExecute; it stays null if the request
     * threw.
     */
    public final CompareFacesResult[] results;

    public FaceCompareTask(FaceInsightActivity faceInsightActivity, final Bitmap sourceBitmap, final Bitmap targetBitmap) {
        this.results = new CompareFacesResult[1];
        this.activity = faceInsightActivity;
        this.sourceBitmap = sourceBitmap;
        this.targetBitmap = targetBitmap;
    }

    /**
     * A null result counts as failure. If processing throws, message stays empty and the status
     * text is cleared.
     */
    @Override
    public final void onPostExecute(final Object result) {
        final CompareFacesResult[] results = this.results;
        final FaceInsightActivity activity = this.activity;
        final boolean success = result != null ? (boolean) result : false;
        // The running flag is cleared before any view work, so it is reset even if the rendering
        // below throws.
        FaceInsightActivity.cloudRequestRunning = false;
        // Each comparison shows only its own result.
        FaceInsightActivity.resultText = "";
        activity.actionView.setVisibility(View.GONE);
        activity.secondaryProgressBar.setVisibility(View.GONE);
        String message = "";
        try {
            activity.progressBar.setVisibility(View.GONE);
            activity.loadingIcon.setVisibility(View.GONE);
            String resultString;
            if (!success) {
                resultString = activity.getResources().getString(R.string.status_compare_failed);
            } else if (results[0] != null) {
                resultString = activity.getResources().getString(R.string.status_compare_done);
                // The first match supplies both similarity and face confidence; with no match,
                // similarity is 0 and confidence comes from the first unmatched face, or stays 0
                // if there is none.
                final List faceMatches = results[0].getFaceMatches();
                final List unmatchedFaces = results[0].getUnmatchedFaces();
                float confidence = 0.0f;
                float similarity;
                if (!faceMatches.isEmpty()) {
                    final CompareFacesMatch compareFacesMatch = (CompareFacesMatch) faceMatches.get(0);
                    similarity = compareFacesMatch.getSimilarity();
                    confidence = compareFacesMatch.getFace().getConfidence();
                } else {
                    if (!unmatchedFaces.isEmpty()) {
                        confidence = ((ComparedFace) unmatchedFaces.get(0)).getConfidence();
                    }
                    similarity = 0.0f;
                }
                // Similarity is truncated for the bar: 72.9 becomes 72, above 66, so the high
                // drawable is used; 33 through 66 use medium, and below 33 use low.
                final int similarityPercent = (int) similarity;
                activity.secondaryProgressBar.setProgress(0);
                if (similarityPercent < 33) {
                    activity.secondaryProgressBar.setProgressDrawable(FloatFormatter.getDrawable(activity, R.drawable.similarity_low));
                } else if (similarityPercent > 66) {
                    activity.secondaryProgressBar.setProgressDrawable(FloatFormatter.getDrawable(activity, R.drawable.similarity_high));
                } else {
                    activity.secondaryProgressBar.setProgressDrawable(FloatFormatter.getDrawable(activity, R.drawable.similarity_medium));
                }
                activity.secondaryProgressBar.setProgress(similarityPercent);
                activity.secondaryProgressBar.setVisibility(View.VISIBLE);
                // Two arrow-prefixed lines, for face confidence and similarity, each formatted as
                // a percentage.
                FaceInsightActivity.resultText = "-> " + activity.getResources().getString(R.string.label_face_confidence) + ": " + FloatFormatter.format(confidence) + " %\n-> " + activity.getResources().getString(R.string.label_similarity) + ": " + FloatFormatter.format(similarity) + " %";
            } else {
                // A successful call that left no response is still shown as a failure.
                resultString = activity.getResources().getString(R.string.status_compare_failed);
            }
            message = resultString;
        } catch (Throwable t) {
            Diagnostics.logError(activity, "FaceInsightActivity", "Face comparison cloud response processing error.\n");
        }
        activity.statusView.setText(message);
        // The action view is shown only when a result was rendered, because resultText was emptied
        // above.
        if (!FaceInsightActivity.resultText.isEmpty()) {
            activity.actionView.setVisibility(View.VISIBLE);
            activity.actionView.setText(FaceInsightActivity.resultText);
        }
    }

    @Override
    public final void onPreExecute() {
        this.activity.statusView.setText(R.string.processing);
        this.activity.progressBar.setVisibility(View.VISIBLE);
        this.activity.loadingIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public final Object call() {
        // Set before the request, and cleared again only in onPostExecute.
        FaceInsightActivity.cloudRequestRunning = true;
        try {
            this.results[0] = ServiceUtils.compareFaces(this.activity, this.sourceBitmap, this.targetBitmap);
            return true;
        } catch (AmazonClientException ace) {
            // Client errors and any other throwable are logged with different messages and a
            // different final flag.
            AppUtils.logError("FaceInsightActivity", "Failed to make API request because of Response Exception in Async call to the Facial Cloud", this.activity, ace, false);
        } catch (Throwable throwable) {
            AppUtils.logError("FaceInsightActivity", "Failed to make API request because of Unknown Error in Async call to the Facial Cloud", this.activity, throwable, true);
        }
        // Reached only when the request threw; a successful call does not reset this flag.
        FaceInsightActivity.cloudFailed = true;
        return false;
    }
}
