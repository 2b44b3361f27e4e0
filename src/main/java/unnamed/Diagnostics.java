/*
 * Static helpers used by the screens: locale setup before views inflate, logging, a provider
 * column query, and drawing face results onto a Canvas. Three box formats are drawn: pixel Rects,
 * Rekognition boxes given as fractions of the image, and Vision polygons whose absent coordinates
 * count as zero. All drawing shares two static red Paint objects.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.amazonaws.services.rekognition.model.BoundingBox;
import com.google.api.services.vision.v1.model.BoundingPoly;
import com.google.api.services.vision.v1.model.Vertex;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Diagnostics {
    // Stroke used for face boxes.
    public static final Paint boxPaint = newPaint(Paint.Style.STROKE);
    // Fill used for the labels next to the boxes.
    public static final Paint labelPaint = newPaint(Paint.Style.FILL);

    private Diagnostics() {
    }

    /**
     * Both paints share the color red, width 5 and text size 32. Stroke width only shows on the
     * STROKE paint, and text size only on the label paint. Because the paints are static, a change
     * to either affects every later drawing.
     */
    private static Paint newPaint(Paint.Style style) {
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(style);
        paint.setStrokeWidth(5.0f);
        paint.setTextSize(32.0f);
        return paint;
    }

    // Applies the language stored by SystemUtils.writeAppLocales; called before super.onCreate.
    public static void init(Activity activity) {
        String tags = SystemUtils.readAppLocales(activity);
        // The record may hold a list such as "fr,en"; the first one is used. None means the system's.
        Locale locale = tags == null || tags.isEmpty() ? Resources.getSystem().getConfiguration().getLocales().get(0) : Locale.forLanguageTag(tags.split(",")[0].trim());
        // Setting the default changes locale-sensitive formatting across the whole process, not
        // only this activity's strings.
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        // Works on a copy of the current configuration, changing only its locale before applying
        // it to this activity's resources.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static void logError(Context context, String tag, String message) {
        Log.e(tag, message);
    }

    public static Context createDialogContext(Context context) {
        return new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }

    // The value of one column of the first row, or null when there is none.
    public static String queryColumn(Context context, Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            // A null cursor, no rows or an SQL NULL value all give null.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) return cursor.getString(0);
            return null;
        } catch (Exception e) {
            Log.w("Diagnostics", "Failed query: " + e);
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public static void drawBoxes(Canvas canvas, ArrayList<Rect> boxes) {
        for (Rect box : boxes) {
            canvas.drawRect(box, boxPaint);
        }
    }

    // Rekognition boxes are fractions of the image size.
    public static void drawBoxesOnCanvas(Canvas canvas, ArrayList<BoundingBox> boxes) {
        float width = canvas.getWidth();
        float height = canvas.getHeight();
        for (BoundingBox box : boxes) {
            if (box == null) continue;
            // For example, on a 1000×800 canvas a box with left 0.1, top 0.2, width 0.3 and height
            // 0.25 becomes the rect 100,160,400,360.
            float left = box.getLeft() * width;
            float top = box.getTop() * height;
            canvas.drawRect(left, top, left + box.getWidth() * width, top + box.getHeight() * height, boxPaint);
        }
    }

    public static void drawBoundingPoly(Canvas canvas, BoundingPoly poly, Paint paint) {
        List<Vertex> vertices = poly.getVertices();
        if (vertices == null || vertices.isEmpty()) return;
        Path path = new Path();
        for (int i = 0; i < vertices.size(); i++) {
            Vertex vertex = vertices.get(i);
            if (i == 0) path.moveTo(coordinate(vertex.getX()), coordinate(vertex.getY()));
            else path.lineTo(coordinate(vertex.getX()), coordinate(vertex.getY()));
        }
        // Closing adds the edge from the last vertex back to the first.
        path.close();
        canvas.drawPath(path, paint);
    }

    public static void drawLabel(Canvas canvas, BoundingPoly poly, String label) {
        List<Vertex> vertices = poly.getVertices();
        if (vertices == null || vertices.isEmpty()) return;
        Vertex first = vertices.get(0);
        // The text baseline starts at the polygon's first vertex.
        canvas.drawText(label, coordinate(first.getX()), coordinate(first.getY()), labelPaint);
    }

    // Vision leaves out zero coordinates.
    private static float coordinate(Integer value) {
        return value == null ? 0.0f : value;
    }

    public static void addSuppressed(Throwable throwable, Throwable other) {
        // Throwable.addSuppressed throws when asked to suppress the throwable itself, so that case
        // is skipped.
        if (throwable != other) throwable.addSuppressed(other);
    }
}
