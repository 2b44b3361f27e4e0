/*
 * Animates an image zoom over 200 ms on a CropImageView: each run computes the scale for the
 * elapsed time, applies it around a fixed center and reposts itself. Once the time is up, it calls
 * setImageToWrapCropBounds instead. The view is held weakly, so the animation stops silently once
 * the view has been collected.
 */
package unnamed;

import com.yalantis.ucrop.view.CropImageView;

import java.lang.ref.WeakReference;

public final class CropAnimationTask implements Runnable {
    public final float centerX;
    public final float centerY;
    public final long duration;
    public final long startTime;
    public final float oldScale;
    public final float deltaScale;
    public final WeakReference viewRef;

    public CropAnimationTask(final CropImageView view, final float oldScale, final float deltaScale, final float centerX, final float centerY) {
        super();
        this.viewRef = new WeakReference(view);
        this.startTime = System.currentTimeMillis();
        this.duration = 200L;
        this.oldScale = oldScale;
        this.deltaScale = deltaScale;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    public final void run() {
        final CropImageView cropImageView = (CropImageView) this.viewRef.get();
        if (cropImageView == null) {
            return;
        }
        final long n = System.currentTimeMillis() - this.startTime;
        final long duration = this.duration;
        // Elapsed time is capped at the duration, so a late frame still ends in the else branch
        // rather than overshooting.
        final float min = Math.min(duration, n);
        final float total = duration;
        final float offset = ListUtils.interpolate(min, this.deltaScale, total);
        if (min < total) {
            cropImageView.zoomInImage(this.oldScale + offset, this.centerX, this.centerY);
            cropImageView.post(this);
        } else {
            cropImageView.setImageToWrapCropBounds();
        }
    }
}
