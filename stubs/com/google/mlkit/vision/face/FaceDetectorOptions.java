// Stand-in for com.google.mlkit.vision.face.FaceDetectorOptions (ML Kit face detection), which is not served here.
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {
    public static final int CLASSIFICATION_MODE_NONE = 1;
    public static final int CLASSIFICATION_MODE_ALL = 2;
    public static final int LANDMARK_MODE_NONE = 1;
    public static final int LANDMARK_MODE_ALL = 2;

    final int classificationMode;
    final int landmarkMode;
    final float minFaceSize;
    final boolean trackingEnabled;

    private FaceDetectorOptions(Builder builder) {
        this.classificationMode = builder.classificationMode;
        this.landmarkMode = builder.landmarkMode;
        this.minFaceSize = builder.minFaceSize;
        this.trackingEnabled = builder.trackingEnabled;
    }

    public static class Builder {
        private int classificationMode = CLASSIFICATION_MODE_NONE;
        private int landmarkMode = LANDMARK_MODE_NONE;
        private float minFaceSize = 0.1f;
        private boolean trackingEnabled;

        public Builder setClassificationMode(int classificationMode) {
            this.classificationMode = classificationMode;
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

        public Builder enableTracking() {
            this.trackingEnabled = true;
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(this);
        }
    }
}
