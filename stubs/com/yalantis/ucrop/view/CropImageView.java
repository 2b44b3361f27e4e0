// Stand-in for com.yalantis.ucrop.view.CropImageView (the uCrop image cropping library), which is not served
// here. Only the members the app calls: an ImageView with its own image matrix; the crop bounds are the
// view's content area.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    private final Matrix currentMatrix = new Matrix();
    private final float[] values = new float[9];

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
    }

    private float getCurrentScale() {
        currentMatrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    // Zooms the image to the given (absolute) scale around the point (centerX, centerY) of the view.
    public void zoomInImage(float scale, float centerX, float centerY) {
        float current = getCurrentScale();
        if (current == 0f) {
            return;
        }
        // There is no upper limit: uCrop ignores a scale above its maximum, while any scale is
        // applied here.
        currentMatrix.postScale(scale / current, scale / current, centerX, centerY);
        setImageMatrix(currentMatrix);
    }

    // Scales the image up if it no longer covers the crop bounds, then moves it so that it fills them.
    public void setImageToWrapCropBounds() {
        Drawable drawable = getDrawable();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (drawable == null || right <= left || bottom <= top) {
            return;
        }
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        currentMatrix.mapRect(image);
        if (image.width() <= 0 || image.height() <= 0) {
            return;
        }
        float cover = Math.max((right - left) / image.width(), (bottom - top) / image.height());
        if (cover > 1f) {
            currentMatrix.postScale(cover, cover, image.centerX(), image.centerY());
            image.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            currentMatrix.mapRect(image);
        }
        float dx = image.left > left ? left - image.left : image.right < right ? right - image.right : 0f;
        float dy = image.top > top ? top - image.top : image.bottom < bottom ? bottom - image.bottom : 0f;
        // The move happens at once; uCrop animates this wrap by default.
        currentMatrix.postTranslate(dx, dy);
        setImageMatrix(currentMatrix);
    }
}
