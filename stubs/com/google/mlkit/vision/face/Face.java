// Stand-in for com.google.mlkit.vision.face.Face (ML Kit face detection), which is not served here.
// A face found by the stand-in rule (standin.FaceRule): its box, head angles 0 and landmarks
// at fixed fractions of the box. The rule can't judge smiles or open eyes, so those probabilities are null.
package com.google.mlkit.vision.face;

import android.graphics.PointF;
import android.graphics.Rect;

public class Face {
    // Landmark places as fractions {x, y} of the box, by landmark type 0..11. "Left" is the subject's left,
    // which is on the image's right. Types 2 and 8 are the ear tips.
    private static final float[][] LANDMARK_FRACTIONS = {
            {0.50f, 0.84f}, // 0 mouth bottom
            {0.73f, 0.62f}, // 1 left cheek
            {0.95f, 0.30f}, // 2 left ear tip
            {0.95f, 0.45f}, // 3 left ear
            {0.68f, 0.38f}, // 4 left eye
            {0.64f, 0.75f}, // 5 mouth left
            {0.50f, 0.60f}, // 6 nose base
            {0.27f, 0.62f}, // 7 right cheek
            {0.05f, 0.30f}, // 8 right ear tip
            {0.05f, 0.45f}, // 9 right ear
            {0.32f, 0.38f}, // 10 right eye
            {0.36f, 0.75f}, // 11 mouth right
    };

    private final Rect boundingBox;
    private final boolean withLandmarks;

    Face(Rect boundingBox, boolean withLandmarks) {
        this.boundingBox = boundingBox;
        this.withLandmarks = withLandmarks;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    /**
     * Always 0; ML Kit estimates the head's turn and tilt.
     */
    public float getHeadEulerAngleY() {
        return 0f;
    }

    public float getHeadEulerAngleZ() {
        return 0f;
    }

    // Null for an unknown type, or when landmarks were not asked for.
    public FaceLandmark getLandmark(int landmarkType) {
        if (!withLandmarks || landmarkType < 0 || landmarkType >= LANDMARK_FRACTIONS.length) {
            return null;
        }
        // These are fixed fractions of the box, not detected points: a box (100,50)-(300,250) puts
        // the left eye (type 4) at (236, 126).
        float x = boundingBox.left + LANDMARK_FRACTIONS[landmarkType][0] * boundingBox.width();
        float y = boundingBox.top + LANDMARK_FRACTIONS[landmarkType][1] * boundingBox.height();
        return new FaceLandmark(new PointF(x, y));
    }

    public Float getSmilingProbability() {
        return null;
    }

    public Float getLeftEyeOpenProbability() {
        return null;
    }

    public Float getRightEyeOpenProbability() {
        return null;
    }
}
