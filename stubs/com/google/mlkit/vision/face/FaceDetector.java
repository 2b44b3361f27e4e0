// Stand-in for com.google.mlkit.vision.face.FaceDetector (ML Kit face detection), which is not served here.
// Finds faces with the stand-in rule (standin.FaceRule) on a background thread and answers with a real gms Task.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

import standin.FaceRule;

public class FaceDetector {
    private final FaceDetectorOptions options;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public Task<List<Face>> process(InputImage image) {
        final TaskCompletionSource<List<Face>> source = new TaskCompletionSource<>();
        final Bitmap bitmap = image.getBitmapInternal();
        final int rotation = image.getRotationDegrees();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(detect(bitmap, rotation));
                } catch (Throwable t) {
                    source.setException(new MlKitException("Face detection failed: " + t, MlKitException.INTERNAL, t));
                }
            }
        }, "FaceDetector");
        worker.setDaemon(true);
        worker.start();
        return source.getTask();
    }

    private List<Face> detect(Bitmap bitmap, int rotation) {
        // Faces are reported in the upright image.
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The minimum is a fraction of the shorter side, e.g. 0.1 of a 640x480 bitmap gives 48 px;
        // ML Kit's setMinFaceSize is the head's width relative to the image width.
        int minSize = Math.max(1, (int) (options.minFaceSize * Math.min(width, height)));
        List<Face> faces = new ArrayList<>();
        for (int[] found : FaceRule.find(pixels, width, height, minSize)) {
            Rect box = new Rect(found[0], found[1], found[2], found[3]);
            faces.add(new Face(box, options.landmarkMode == FaceDetectorOptions.LANDMARK_MODE_ALL));
        }
        return faces;
    }
}
