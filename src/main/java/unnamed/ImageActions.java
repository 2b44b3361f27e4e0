/*
 * Editor and rotation actions for FaceInsightActivity, working from static screen state. That
 * state is an image Uri when the image came from one, and otherwise the bitmap kept in
 * pickedBitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import tk.lorratro.iaface.FaceInsightActivity;

public final class ImageActions {
    /**
     * An unmarked copy of the last bitmap handed to FaceInsightActivity.processBitmap: the analysis
     * draws its marks into the shown one. Each new screen starts without it.
     */
    public static Bitmap pickedBitmap;

    private ImageActions() {
    }

    /**
     * Opens the current image in the editor. editPicked says whether images picked later also go
     * to the editor first.
     */
    public static void startCrop(FaceInsightActivity activity, boolean editPicked) {
        // The flag is set before any check, so it changes even when no image is found.
        FaceInsightActivity.imageEditEnabled = editPicked;
        Uri uri = FaceInsightActivity.imageUri;
        if (uri == null && pickedBitmap != null) {
            // A picked image is only kept as a bitmap, so the editor gets a file of it.
            File file = new File(activity.getCacheDir(), "crop_source.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                pickedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                uri = Uri.fromFile(file);
            } catch (Exception e) {
                // If writing fails, uri stays null and the no-image toast follows.
                AppUtils.logError("ImageActions", "Crop source not written", activity, e, false);
            }
        }
        if (uri == null) {
            Toast.makeText(activity, R.string.core_no_image, Toast.LENGTH_LONG).show();
            return;
        }
        BitmapUtils.openEditor(activity, uri);
    }

    /**
     * Turns the current image a further quarter turn and analyses it again. rotationDegrees keeps
     * the rotation in degrees.
     */
    public static void rotateImage(FaceInsightActivity activity) {
        // Without an image Uri (a picked image), the picked bitmap turns a quarter turn.
        Bitmap bitmap = pickedBitmap;
        // A picked bitmap turns 90 degrees from its last shown state, which processBitmap keeps in
        // pickedBitmap, so repeated calls add up.
        int degrees = 90;
        if (FaceInsightActivity.imageUri != null) {
            // With a Uri, the source is reloaded unrotated each time and turned by the running
            // total.
            bitmap = SystemUtils.loadScaledBitmap(activity, FaceInsightActivity.imageUri, AppUtils.getMaxImageSize(activity), true);
            if (bitmap == null) {
                AppUtils.handleImageError(activity, null);
                return;
            }
            // For example, 270 becomes 0, so the fourth turn shows the image upright again.
            FaceInsightActivity.rotationDegrees = (FaceInsightActivity.rotationDegrees + 90) % 360;
            degrees = FaceInsightActivity.rotationDegrees;
        }
        if (bitmap == null) {
            Toast.makeText(activity, R.string.core_no_image, Toast.LENGTH_LONG).show();
            return;
        }
        Bitmap rotated = BitmapUtils.rotateBitmap(bitmap, degrees);
        // The result must be mutable because the analysis draws its marks into it.
        activity.processBitmap(rotated.isMutable() ? rotated : BitmapUtils.toMutableCopy(rotated));
    }
}
