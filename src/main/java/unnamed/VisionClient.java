/*
 * Sends one bitmap to the Cloud Vision annotate endpoint for face detection and returns the raw
 * batch response. The endpoint root and the API key are read from the app preferences on every
 * call, and a new client is built each time, so a changed setting applies to the next request. The
 * bitmap is JPEG-encoded, wrapped in a single face-detection request and sent synchronously on the
 * calling thread.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.vision.v1.Vision;
import com.google.api.services.vision.v1.VisionRequestInitializer;
import com.google.api.services.vision.v1.model.AnnotateImageRequest;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesRequest;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.google.api.services.vision.v1.model.Feature;
import com.google.api.services.vision.v1.model.Image;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tk.lorratro.iaface.FaceInsightActivity;

/**
 * Google Cloud Vision face annotation. The root URL and the API key come from the settings; no key
 * ships, so with an empty one the service answers an error that the caller logs.
 */
public final class VisionClient {

    private VisionClient() {
    }

    public static BatchAnnotateImagesResponse annotateImage(FaceInsightActivity activity, Bitmap bitmap) throws IOException {
        SharedPreferences prefs = FaceUtils.getPreferences(activity);
        // When a setting is absent, the public Vision root and an empty key are used instead.
        String rootUrl = prefs.getString(activity.getString(R.string.key_vision_url), "https://vision.googleapis.com/");
        String apiKey = prefs.getString(activity.getString(R.string.key_vision_api_key), "");
        // The null third argument gives HTTP requests no extra initializer; the key reaches every
        // request through the VisionRequestInitializer.
        Vision vision = new Vision.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
                .setRootUrl(rootUrl)
                .setApplicationName(activity.getString(R.string.app_name))
                .setVisionRequestInitializer(new VisionRequestInitializer(apiKey))
                .build();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 JPEG; encodeContent then stores these bytes base64-encoded, the form the
        // request body carries.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        Image image = new Image();
        image.encodeContent(out.toByteArray());

        Feature feature = new Feature();
        feature.setType("FACE_DETECTION");
        List<Feature> features = new ArrayList<>();
        features.add(feature);

        AnnotateImageRequest request = new AnnotateImageRequest();
        request.setImage(image);
        request.setFeatures(features);
        List<AnnotateImageRequest> requests = new ArrayList<>();
        requests.add(request);

        BatchAnnotateImagesRequest batch = new BatchAnnotateImagesRequest();
        batch.setRequests(requests);
        // Blocks until the reply arrives; an HTTP error reply or an unreachable server surfaces as
        // an IOException for the caller.
        return vision.images().annotate(batch).execute();
    }
}
