/*
 * Builds Rekognition requests from a bitmap and sends them with a client made from the user's
 * settings. Each call JPEG-encodes the bitmap and builds a fresh client, so a changed setting
 * applies on the next call. The calls block, so they belong off the main thread.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.rekognition.AmazonRekognitionClient;
import com.amazonaws.services.rekognition.model.DetectFacesRequest;
import com.amazonaws.services.rekognition.model.DetectFacesResult;
import com.amazonaws.services.rekognition.model.Image;
import com.amazonaws.services.rekognition.model.RecognizeCelebritiesRequest;
import com.amazonaws.services.rekognition.model.RecognizeCelebritiesResult;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import tk.lorratro.iaface.FaceInsightActivity;

/**
 * Amazon Rekognition calls for the age range and celebrity modes. Failures surface as
 * AmazonClientException, which the tasks catch and log.
 */
public final class CloudApi {

    private CloudApi() {
    }

    public static DetectFacesResult detectFaces(FaceInsightActivity activity, Bitmap bitmap) {
        // "ALL" asks for every face attribute, including the age range, not just the default set.
        DetectFacesRequest request = new DetectFacesRequest().withImage(toImage(bitmap)).withAttributes("ALL");
        return createClient(activity).detectFaces(request);
    }

    public static RecognizeCelebritiesResult recognizeCelebrities(FaceInsightActivity activity, Bitmap bitmap) {
        RecognizeCelebritiesRequest request = new RecognizeCelebritiesRequest().withImage(toImage(bitmap));
        return createClient(activity).recognizeCelebrities(request);
    }

    /**
     * The client for the endpoint, region and keys in the settings (also used by ServiceUtils). No
     * key ships: with empty keys the service refuses the call.
     */
    static AmazonRekognitionClient createClient(FaceInsightActivity context) {
        SharedPreferences prefs = FaceUtils.getPreferences(context);
        String access = prefs.getString(context.getString(R.string.key_aws_access_key), "");
        String secret = prefs.getString(context.getString(R.string.key_aws_secret_key), "");
        // These defaults apply when a setting was never stored.
        String region = prefs.getString(context.getString(R.string.key_aws_region), "us-east-1");
        String endpoint = prefs.getString(context.getString(R.string.key_aws_endpoint), "https://rekognition.us-east-1.amazonaws.com");
        AmazonRekognitionClient client = new AmazonRekognitionClient(new BasicAWSCredentials(access, secret));
        client.setRegion(Region.getRegion(region));
        // Set after the region, so the endpoint from the settings decides where requests go.
        client.setEndpoint(endpoint);
        return client;
    }

    /** The bitmap as JPEG bytes in a Rekognition image. */
    static Image toImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90; the whole JPEG is held in memory before it is sent.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // wrap shares the byte array without copying it.
        return new Image().withBytes(ByteBuffer.wrap(out.toByteArray()));
    }
}
