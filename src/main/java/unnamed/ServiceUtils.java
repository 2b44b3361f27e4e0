/*
 * Static helpers. One builds a face-comparison request and sends it to Amazon Rekognition; the
 * other reads a ValueSource.
 */
package unnamed;

import android.graphics.Bitmap;

import com.amazonaws.services.rekognition.model.CompareFacesRequest;
import com.amazonaws.services.rekognition.model.CompareFacesResult;

import tk.lorratro.iaface.FaceInsightActivity;

public final class ServiceUtils {

    private ServiceUtils() {
    }

    /**
     * Compares the largest face of the source image with the faces of the target image on Amazon
     * Rekognition. Faces at or above 80 % similarity come back as matches, the rest as unmatched.
     */
    public static CompareFacesResult compareFaces(FaceInsightActivity activity, Bitmap source, Bitmap target) {
        // Both bitmaps are converted through CloudApi.toImage and sent in a single request.
        CompareFacesRequest request = new CompareFacesRequest()
                .withSourceImage(CloudApi.toImage(source))
                .withTargetImage(CloudApi.toImage(target))
                .withSimilarityThreshold(80f);
        // Returns whatever the client's compareFaces returns, and any exception it throws reaches
        // the caller.
        return CloudApi.createClient(activity).compareFaces(request);
    }

    public static Object evaluate(ValueSource source) {
        // Just calls value(), so any exception from the source passes straight to the caller.
        return source.value();
    }
}
