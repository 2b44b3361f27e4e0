// Stand-in for com.google.mlkit.vision.face.FaceLandmark (ML Kit face detection), which is not served here.
package com.google.mlkit.vision.face;

import android.graphics.PointF;

/**
 * There is no getLandmarkType(), which ML Kit's class has.
 */
public class FaceLandmark {
    private final PointF position;

    FaceLandmark(PointF position) {
        this.position = position;
    }

    // Position in image pixels, (0, 0) at the top-left corner.
    public PointF getPosition() {
        return position;
    }
}
