// Stand-in: replaces the face detection models of ML Kit, Google Cloud Vision and Amazon Rekognition,
// which can't be had here. One plain rule shared by the ML Kit stand-in and the stand-in servers (pure Java).
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class FaceRule {
    public static final int THRESHOLD = 60;

    private FaceRule() {
    }

    /**
     * Finds the faces in an ARGB image: 4-connected regions of pixels whose max channel difference from the
     * background (the colour of pixel (0,0)) is more than 60, with box width and height both >= minSize.
     * Returns one int[5] per face: {left, top, right (exclusive), bottom (exclusive), meanArgb}, sorted by top then left.
     */
    public static List<int[]> find(int[] argb, int width, int height, int minSize) {
        List<int[]> faces = new ArrayList<>();
        if (argb == null || width <= 0 || height <= 0) {
            return faces;
        }
        int background = argb[0];
        int n = width * height;
        boolean[] seen = new boolean[n];
        int[] stack = new int[n];
        for (int start = 0; start < n; start++) {
            if (seen[start] || !differs(argb[start], background)) {
                continue;
            }
            int left = width, top = height, right = -1, bottom = -1;
            long sumA = 0, sumR = 0, sumG = 0, sumB = 0;
            int count = 0;
            int size = 0;
            stack[size++] = start;
            seen[start] = true;
            while (size > 0) {
                int p = stack[--size];
                int x = p % width;
                int y = p / width;
                left = Math.min(left, x);
                right = Math.max(right, x);
                top = Math.min(top, y);
                bottom = Math.max(bottom, y);
                int c = argb[p];
                sumA += (c >>> 24) & 0xff;
                sumR += (c >> 16) & 0xff;
                sumG += (c >> 8) & 0xff;
                sumB += c & 0xff;
                count++;
                if (x > 0) size = push(argb, seen, stack, size, p - 1, background);
                if (x < width - 1) size = push(argb, seen, stack, size, p + 1, background);
                if (y > 0) size = push(argb, seen, stack, size, p - width, background);
                if (y < height - 1) size = push(argb, seen, stack, size, p + width, background);
            }
            int w = right - left + 1;
            int h = bottom - top + 1;
            if (w >= minSize && h >= minSize) {
                int mean = (int) (sumA / count) << 24 | (int) (sumR / count) << 16
                        | (int) (sumG / count) << 8 | (int) (sumB / count);
                faces.add(new int[]{left, top, right + 1, bottom + 1, mean});
            }
        }
        faces.sort(Comparator.<int[]>comparingInt(f -> f[1]).thenComparingInt(f -> f[0]));
        return faces;
    }

    private static int push(int[] argb, boolean[] seen, int[] stack, int size, int p, int background) {
        if (!seen[p] && differs(argb[p], background)) {
            seen[p] = true;
            stack[size++] = p;
        }
        return size;
    }

    private static boolean differs(int c, int background) {
        int d = Math.max(Math.abs(((c >> 16) & 0xff) - ((background >> 16) & 0xff)),
                Math.max(Math.abs(((c >> 8) & 0xff) - ((background >> 8) & 0xff)),
                        Math.abs((c & 0xff) - (background & 0xff))));
        d = Math.max(d, Math.abs(((c >>> 24) & 0xff) - ((background >>> 24) & 0xff)));
        return d > THRESHOLD;
    }
}
