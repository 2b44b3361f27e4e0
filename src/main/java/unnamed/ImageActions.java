package unnamed;

import android.graphics.Bitmap;
import android.widget.Toast;

import tk.lorratro.iaface.FaceInsightActivity;

public final class ImageActions {
    private ImageActions() {
    }

    /**
     * Opens the current image in the editor. editPicked says whether images picked later also go
     * to the editor first.
     */
    public static void startCrop(FaceInsightActivity activity, boolean editPicked) {
        FaceInsightActivity.imageEditEnabled = editPicked;
        if (FaceInsightActivity.imageUri == null) {
            Toast.makeText(activity, R.string.core_no_image, Toast.LENGTH_LONG).show();
            return;
        }
        BitmapUtils.openEditor(activity, FaceInsightActivity.imageUri);
    }

    /**
     * Turns the current image a further quarter turn and analyses it again. imageState keeps the
     * rotation in degrees.
     */
    public static void rotateImage(FaceInsightActivity activity) {
        if (FaceInsightActivity.imageUri == null) {
            Toast.makeText(activity, R.string.core_no_image, Toast.LENGTH_LONG).show();
            return;
        }
        Bitmap bitmap = SystemUtils.loadScaledBitmap(activity, FaceInsightActivity.imageUri, AppUtils.getMaxImageSize(activity), true);
        if (bitmap == null) {
            AppUtils.handleImageError(activity, null);
            return;
        }
        FaceInsightActivity.imageState = (FaceInsightActivity.imageState + 90) % 360;
        Bitmap rotated = BitmapUtils.rotateBitmap(bitmap, FaceInsightActivity.imageState);
        activity.processBitmap(rotated.isMutable() ? rotated : BitmapUtils.toMutableCopy(rotated));
    }
}
