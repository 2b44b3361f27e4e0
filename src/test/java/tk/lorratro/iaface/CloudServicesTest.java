/*
 * Robolectric tests of the single-image screen against local servers that answer as Cloud Vision
 * and Rekognition. Each test opens the screen in a spinner mode (0 face analysis, 1 comparison, 2
 * age, 3 celebrities), delivers gallery picks as request 7, waits for the busy marks to clear, and
 * then checks the status line, result rows, action line, similarity bar and pixels of the shown
 * image. The screen keeps its state in static fields, so each test clears them first, and every
 * screen opened is torn down afterwards.
 */
package tk.lorratro.iaface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.amazonaws.services.rekognition.model.CompareFacesMatch;
import com.amazonaws.services.rekognition.model.CompareFacesResult;
import com.amazonaws.services.rekognition.model.ComparedFace;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.FaceCompareTask;

@RunWith(RobolectricTestRunner.class)
public class CloudServicesTest {
    /**
     * ARGB colours of the similarity bar for the high, medium and low bands.
     */
    static final int HIGH = 0xFF43A047, MEDIUM = 0xFFFFB300, LOW = 0xFFE53935;
    /**
     * RGB face colours without alpha; drawn pixels read back with alpha 0xFF added.
     */
    static final int BLUE = 0x4060D0, RED = 0xD04040, GREEN = 0x40A040, GREY = 0x808080;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FaceInsightActivity activity;
    private final List<ActivityController<FaceInsightActivity>> screens = new ArrayList<>();

    @Before
    public void reset() {
        // Static fields survive between tests in one run, so a mode, picked image or failure flag
        // from an earlier test is reset here.
        FaceInsightActivity.faceMode = 0;
        FaceInsightActivity.pickedImageCount = 0;
        FaceInsightActivity.imageUri = null;
        FaceInsightActivity.resultText = "";
        FaceInsightActivity.canvas = null;
        FaceInsightActivity.sourceBitmap = null;
        FaceInsightActivity.targetBitmap = null;
        FaceInsightActivity.cloudFailed = false;
        FaceInsightActivity.cloudRequestRunning = false;
        FaceInsightActivity.imageEditEnabled = false;
    }

    @After
    public void stop() {
        TestSupport.stopServers();
        // After the servers stop, each opened screen is torn down in lifecycle order.
        for (ActivityController<FaceInsightActivity> screen : screens) screen.pause().stop().destroy();
    }

    /** The screen from its start, online or not, with the mode picked in the spinner. */
    private FaceInsightActivity open(int mode, boolean online, boolean servers) throws Exception {
        screens.add(Robolectric.buildActivity(FaceInsightActivity.class).setup());
        activity = screens.get(screens.size() - 1).get();
        // Cleared so that stored settings from earlier tests do not carry over; commit() writes
        // before the next step runs.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        // Lets the work that setup posted finish before the network state and the mode change.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.setOnline(activity, online);
        if (servers) TestSupport.startServers(activity);
        select(mode);
        return activity;
    }

    /** Picks a mode in the spinner, as the user does. */
    private void select(int mode) {
        activity.modeSpinner.setSelection(mode);
        shadowOf(Looper.getMainLooper()).idle();
        // The spinner listener, run by the idle above, stores the mode in the static field.
        assertEquals(mode, FaceInsightActivity.faceMode);
    }

    /** Delivers a picture as the gallery does and waits until the screen is done with it. */
    private void pick(int... colours) throws Exception {
        // A fresh name for each pick gives every delivery its own URI.
        File file = TestSupport.picture(tmp.getRoot(), "p" + System.nanoTime() + ".png", colours);
        activity.onActivityResult(7, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Waits while either busy mark is visible; INVISIBLE counts as done.
        TestSupport.settle(() -> activity.progressBar.getVisibility() != View.VISIBLE
                && activity.loadingIcon.getVisibility() != View.VISIBLE);
    }

    private String status() {
        return activity.statusView.getText().toString();
    }

    private String s(int id) {
        return activity.getString(id);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        if (activity.resultList.getAdapter() == null) return rows;
        for (int i = 0; i < activity.resultList.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(activity.resultList.getAdapter().getItem(i)));
        }
        return rows;
    }

    private Bitmap shown() {
        return ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap();
    }

    /**
     * Counts pixels of exactly that colour in the half-open box [left, right) × [top, bottom).
     */
    private static int count(Bitmap b, int colour, int left, int top, int right, int bottom) {
        int n = 0;
        for (int y = top; y < bottom; y++) for (int x = left; x < right; x++) if (b.getPixel(x, y) == colour) n++;
        return n;
    }

    private int barColour() {
        // The bar's colour sits in the progress layer, a ClipDrawable that wraps a
        // GradientDrawable.
        LayerDrawable layers = (LayerDrawable) activity.secondaryProgressBar.getProgressDrawable();
        ClipDrawable clip = (ClipDrawable) layers.findDrawableByLayerId(android.R.id.progress);
        return ((GradientDrawable) clip.getDrawable()).getColor().getDefaultColor();
    }

    @Test
    public void visionAnalysisShowsFacesAndDrawsBoxesInDebugMode() throws Exception {
        open(0, true, true);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(s(R.string.key_debug_mode), true).commit();
        // Two faces, blue then grey, so two rows are expected.
        pick(BLUE, GREY);

        assertEquals(s(R.string.success), status());
        List<String> rows = rows();
        assertEquals(2, rows.size());
        String row = rows.get(0);
        assertTrue(row.startsWith(s(R.string.label_face) + " 1:\n\n# " + s(R.string.heading_emotions)));
        assertTrue(row.contains(s(R.string.label_anger) + ": " + s(R.string.core_likelihood_unknown) + "\n"));
        assertTrue(row.contains("# " + s(R.string.heading_features)));
        assertTrue(row.contains(s(R.string.label_pan) + ": 0.0\n"));
        // Landmark coordinates come from the local server's reply and are printed with two
        // decimals.
        assertTrue(row.contains(s(R.string.landmark_nose_tip) + ": x = 40.00, y = 83.00, z = 0.00\n"));
        assertTrue(row.contains(s(R.string.cloud_chin_right_gonion) + ": x = 62.80, y = 98.00, z = 0.00\n"));
        // The face score is only checked to be a decimal number.
        assertTrue(row.matches("(?s).*" + s(R.string.label_face_score) + ": -?\\d+\\.\\d+.*"));
        assertTrue(row.contains(s(R.string.label_detection_confidence) + ": 99.00%\n"
                + s(R.string.label_landmarking_confidence) + ": 90.00%\n"));
        assertTrue(rows.get(1).startsWith(s(R.string.label_face) + " 2:"));
        // Box edge over the blue face, label above it, landmark dots inside it.
        Bitmap shown = shown();
        // x = 10 is the blue face's left edge, on the red box line.
        assertEquals(Color.RED, shown.getPixel(10, 80));
        // Red pixels in the band above the face are its label; green ones inside the face are
        // landmark dots.
        assertTrue(count(shown, Color.RED, 10, 20, 110, 48) > 20);
        assertTrue(count(shown, Color.GREEN, 12, 52, 68, 108) > 20);
    }

    @Test
    public void visionFailureFallsBackToOnDeviceDetection() throws Exception {
        open(0, true, true);
        String fallback = s(R.string.status_device_faces) + "\n\n" + s(R.string.status_cloud_fallback);
        // An error reply: the Vision address points at a path the server does not serve.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefs.edit().putString(s(R.string.key_vision_url), prefs.getString(s(R.string.key_vision_url), "") + "missing/").commit();
        pick(BLUE);
        // An error reply falls back to on-device detection, whose rows show an expression heading,
        // and no toast appears.
        assertEquals(fallback, status());
        assertTrue(rows().get(0).contains("# " + s(R.string.heading_expression)));
        assertNull(ShadowToast.getLatestToast());
        // The server stopped: the same fallback, and the user is told of the unexpected error.
        TestSupport.vision.stop();
        FaceInsightActivity.cloudFailed = false; // so that only the new failure can add the note
        pick(BLUE, GREY);
        assertEquals(fallback, status());
        assertEquals(2, rows().size());
        // Only an unexpected failure, such as a dead server, adds the error toast.
        assertEquals(s(R.string.core_error_notice), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void comparisonShowsSimilarityBarAndActionLine() throws Exception {
        open(1, true, true);
        pick(RED);
        // Mode 1 first asks for a second picture and keeps the bar hidden.
        assertEquals(s(R.string.prompt_second_image), status());
        assertEquals(View.GONE, activity.secondaryProgressBar.getVisibility());
        pick(GREY, RED);
        assertEquals(s(R.string.status_compare_done), status());
        assertEquals(View.VISIBLE, activity.secondaryProgressBar.getVisibility());
        // A similarity near 100 fills the bar past 95 and gives it the high colour.
        assertTrue(activity.secondaryProgressBar.getProgress() > 95);
        assertEquals(HIGH, barColour());
        // The action line prints the confidence and the similarity with two decimals.
        assertTrue(activity.actionView.getText().toString().matches("-> " + s(R.string.label_face_confidence)
                + ": 99\\.90 %\n-> " + s(R.string.label_similarity) + ": (9\\d|100)\\.\\d\\d %"));
    }

    @Test
    public void ageShowsRangeAndNoFaceStatus() throws Exception {
        open(2, true, true);
        pick(GREEN);
        assertEquals(s(R.string.status_age_done), status());
        String years = " " + s(R.string.unit_years);
        // The local server's range for this face is 40 to 50 years.
        assertEquals("-> " + s(R.string.label_min_age) + ": 40" + years + " \n-> " + s(R.string.label_max_age) + ": 50" + years,
                activity.actionView.getText().toString());
        pick();
        assertEquals(s(R.string.status_age_no_face), status());
        // The earlier picture's range is neither shown nor kept.
        assertEquals(View.GONE, activity.actionView.getVisibility());
        assertEquals("", FaceInsightActivity.resultText);
    }

    @Test
    public void celebritiesNameGalleryFacesAndDrawBoxes() throws Exception {
        open(3, true, true);
        pick(GREY, BLUE);
        assertEquals(s(R.string.status_celebrity_done), status());
        List<String> rows = rows();
        // Only the blue face is recognised, which gives one row with a confidence in the 90s and a
        // name.
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).matches("\\[9\\d(\\.\\d+)?%\\] Skye Blue"));
        // A box around the named face only.
        assertEquals(Color.RED, shown().getPixel(85, 80));
        assertEquals(0xFF000000 | GREY, shown().getPixel(10, 80));
        // A grey-only picture has no recognised face and leaves no rows and no result text.
        pick(GREY);
        assertEquals(s(R.string.status_celebrity_none), status());
        assertEquals(View.GONE, activity.resultList.getVisibility());
        assertEquals("", FaceInsightActivity.resultText);
    }

    @Test
    public void offlineSendsNothingAndShowsNoNetwork() throws Exception {
        // A catch-all server that counts every request and answers 500.
        AtomicInteger hits = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", e -> {
            hits.incrementAndGet();
            e.sendResponseHeaders(500, -1);
            e.close();
        });
        server.start();
        String url = new URI("http", null, server.getAddress().getHostString(), server.getAddress().getPort(), "/", null, null).toString();
        try {
            for (int mode = 0; mode < 4; mode++) {
                open(mode, false, false);
                // Both cloud addresses point at the counting server, so any request would be seen.
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putString(s(R.string.key_vision_url), url).putString(s(R.string.key_aws_endpoint), url).commit();
                // Comparison takes a first picture before the second one starts the work.
                if (mode == 1) pick(RED);
                pick(RED);
                // Mode 0 stays on the device; the cloud-only modes say there is no network.
                assertEquals(mode == 0 ? s(R.string.status_device_faces) : s(R.string.status_no_network), status());
            }
        } finally {
            server.stop(0);
        }
        // No mode sent a single request while offline.
        assertEquals(0, hits.get());
    }

    private void compared(float similarity, boolean matched) {
        // Builds a task without images, gives it a hand-built comparison result and calls
        // onPostExecute directly, as if the request had succeeded.
        FaceCompareTask task = new FaceCompareTask(activity, null, null);
        List<CompareFacesMatch> matches = new ArrayList<>();
        List<ComparedFace> unmatched = new ArrayList<>();
        if (matched) matches.add(new CompareFacesMatch().withSimilarity(similarity).withFace(new ComparedFace().withConfidence(97f)));
        else unmatched.add(new ComparedFace().withConfidence(88f));
        // A match carries the similarity and a face confidence of 97; an unmatched face carries
        // only a confidence of 88.
        task.results[0] = new CompareFacesResult().withFaceMatches(matches).withUnmatchedFaces(unmatched);
        task.onPostExecute(true);
    }

    @Test
    public void noFaceStatusesErrorRepliesAndSimilarityBands() throws Exception {
        open(0, true, true);
        // The cloud finds no face: the on-device fallback finds none either.
        pick();
        assertEquals(s(R.string.status_device_no_face) + "\n\n" + s(R.string.status_cloud_fallback), status());
        // An empty response parses to an error-plus-no-face message and a null second element.
        Object[] parsed = FaceInsightActivity.parseAnnotations(activity, new BatchAnnotateImagesResponse());
        assertEquals(s(R.string.error_loc1) + "\n" + s(R.string.nofacedet), parsed[0]);
        assertNull(parsed[1]);
        // A comparison whose first image has no face: Rekognition refuses it.
        select(1);
        pick();
        // The second picture has a face, but the first had none, so the comparison fails and the
        // bar stays hidden.
        pick(RED);
        assertEquals(s(R.string.status_compare_failed), status());
        assertEquals(View.GONE, activity.secondaryProgressBar.getVisibility());
        // Bands: the similarity is truncated, under 33 low, over 66 high.
        float[] similarity = {32.9f, 33f, 66.9f, 67f};
        int[] band = {LOW, MEDIUM, MEDIUM, HIGH};
        for (int i = 0; i < 4; i++) {
            compared(similarity[i], true);
            // Worked bands: 32.9 is LOW, 33.0 is MEDIUM, 66.9 truncates to 66 and stays MEDIUM,
            // and 67.0 is HIGH; the progress is the truncated value.
            assertEquals(similarity[i] + "", band[i], barColour());
            assertEquals((int) similarity[i], activity.secondaryProgressBar.getProgress());
        }
        // The action line left by the last case, 67 %, shows the matched face's confidence of 97.
        assertTrue(activity.actionView.getText().toString().endsWith(": 97.00 %\n-> " + s(R.string.label_similarity) + ": 67.00 %"));
        // Only an unmatched face: similarity 0 with that face's confidence.
        compared(0, false);
        assertEquals(LOW, barColour());
        assertEquals(0, activity.secondaryProgressBar.getProgress());
        assertTrue(activity.actionView.getText().toString().startsWith("-> " + s(R.string.label_face_confidence) + ": 88.00 %"));
        // A failed comparison after that shows none of it.
        new FaceCompareTask(activity, null, null).onPostExecute(false);
        assertEquals(s(R.string.status_compare_failed), status());
        assertEquals(View.GONE, activity.actionView.getVisibility());
        assertEquals(View.GONE, activity.secondaryProgressBar.getVisibility());
        // Age with the service gone.
        select(2);
        // With the servers gone, the age request fails outright, with no fallback.
        TestSupport.stopServers();
        pick(GREEN);
        assertEquals(s(R.string.status_cloud_failed), status());
        assertEquals(View.GONE, activity.actionView.getVisibility());
    }
}
