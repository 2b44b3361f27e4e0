/*
 * Bitmap helpers for the picked images: rotate, shrink, make a drawable copy, join two images side
 * by side, and open the crop editor.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;

import com.yalantis.ucrop.UCrop;

import java.io.File;

public final class BitmapUtils {
    private BitmapUtils() {
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        // Rotation is about the origin; createBitmap fits the result to the rotated bounds, so 90
        // degrees swaps width and height.
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // Shrinks the bitmap so its longer side is at most maxDim, keeping the aspect ratio.
    public static Bitmap scaleDown(Bitmap bitmap, int maxDim) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (Math.max(width, height) <= maxDim) return bitmap;
        // Example: 4000 x 3000 with maxDim 1024 gives scale 0.256 and a 1024 x 768 result.
        // Math.max(1, ...) keeps a very thin side from rounding to 0 pixels.
        float scale = (float) maxDim / Math.max(width, height);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
    }

    // A mutable ARGB_8888 copy, so it can back a Canvas.
    public static Bitmap toMutableCopy(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    // The two compared images side by side; the second is scaled to the height of the first.
    public static Bitmap mergeBitmaps(Bitmap first, Bitmap second) {
        int height = first.getHeight();
        // Example: a first image of 800 x 600 and a second of 400 x 300 give secondWidth 800 and a
        // 1600 x 600 result.
        int secondWidth = Math.max(1, Math.round(second.getWidth() * (float) height / second.getHeight()));
        Bitmap merged = Bitmap.createBitmap(first.getWidth() + secondWidth, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        canvas.drawBitmap(first, 0, 0, null);
        canvas.drawBitmap(Bitmap.createScaledBitmap(second, secondWidth, height, true), first.getWidth(), 0, null);
        return merged;
    }

    // Opens the image editor (uCrop); its result comes back with request code 69.
    public static void openEditor(Activity activity, Uri source) {
        // The output is always cacheDir/cropped.jpg, so each edit overwrites the previous one.
        UCrop.of(source, Uri.fromFile(new File(activity.getCacheDir(), "cropped.jpg"))).start(activity);
    }
}
