// Stand-in for com.google.mlkit.vision.face.FaceDetectorOptions (ML Kit face detection), which is not served here.
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {
    public static final int CLASSIFICATION_MODE_ALL = 2;
    public static final int LANDMARK_MODE_NONE = 1;
    public static final int LANDMARK_MODE_ALL = 2;

    final int landmarkMode;
    final float minFaceSize;

    private FaceDetectorOptions(Builder builder) {
        this.landmarkMode = builder.landmarkMode;
        this.minFaceSize = builder.minFaceSize;
    }

    public static class Builder {
        private int landmarkMode = LANDMARK_MODE_NONE;
        private float minFaceSize = 0.1f;

        // The stand-in rule can't classify, so the mode changes nothing.
        public Builder setClassificationMode(int classificationMode) {
            return this;
        }

        public Builder setLandmarkMode(int landmarkMode) {
            this.landmarkMode = landmarkMode;
            return this;
        }

        // Smallest face to find, as a fraction of the image's shorter side.
        public Builder setMinFaceSize(float minFaceSize) {
            this.minFaceSize = minFaceSize;
            return this;
        }

        // No tracking ids: the app never reads them.
        public Builder enableTracking() {
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(this);
        }
    }
}
