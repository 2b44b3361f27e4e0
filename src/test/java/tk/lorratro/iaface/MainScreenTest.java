/*
 * Drives the app's main screen and its batch screen under Robolectric, feeding images through the
 * same entry points a user would use: gallery and camera results, a URL dialog, the mode spinner,
 * the menu and the drawer. Helpers start an activity, run the main looper, wait on the status line
 * and read the shown bitmap and the result rows. FaceInsightActivity keeps its analysis state in
 * static fields, so every test clears them and the default preferences before starting a screen.
 * The later tests call loadScaledBitmap, resetState, computeFaceScore and parseAnnotations
 * directly to pin their results on exact numbers.
 */
package tk.lorratro.iaface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tk.lorratro.iaface.FaceInsightActivity.*;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.*;
import android.widget.*;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.api.services.vision.v1.model.*;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Predicate;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import unnamed.SystemUtils;

/** The main screen driven through FaceInsightActivity, its start and BatchActivity's. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Colours are 24-bit RGB with no alpha, so they compare directly with rgb(), which masks alpha
     * off; FACES is the status text that marks a finished on-device analysis.
     */
    static final int SKYE = 0x4060D0, RUBY = 0xD04040, JADE = 0x40A040, FACES = R.string.status_device_faces;
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Context ctx;
    FaceInsightActivity a;

    // The device starts offline.
    @Before public void reset() {
        ctx = RuntimeEnvironment.getApplication();
        // These are FaceInsightActivity statics reached through the static import; they outlive
        // any one activity instance, so a value left by one test would leak into the next unless
        // cleared here.
        faceMode = pickedImageCount = rotationDegrees = 0;
        imageUri = null;
        resultText = "";
        cloudFailed = cloudRequestRunning = imageEditEnabled = false;
        canvas = null;
        textToSpeech = null;
        // commit() writes synchronously, so the cleared preferences are in place before the
        // activity reads them in start().
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().clear().commit();
    }

    @After public void stop() {
        TestSupport.stopServers();
    }

    void start(Intent intent) {
        // setup() runs the activity up to resumed and visible; the idle() after it runs work that
        // onCreate or onResume posted to the main looper.
        a = Robolectric.buildActivity(FaceInsightActivity.class, intent).setup().get();
        idle();
    }

    void start() {
        start(new Intent(ctx, FaceInsightActivity.class));
    }

    // As from history: the image to analyse on resume.
    void startWith(Uri image) {
        start(new Intent(ctx, FaceInsightActivity.class).putExtra("imagePathExtra", image));
    }

    static void idle() {
        // Runs every task queued on the main looper; without it, posted UI updates such as spinner
        // callbacks would not have run yet when the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String s(int id) {
        return ctx.getString(id);
    }

    void set(int key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(s(key), value).commit();
    }

    File pic(String name, int... colours) throws Exception {
        return TestSupport.picture(tmp.getRoot(), name, colours);
    }

    void pick(File f) {
        // Request code 7 is the gallery request that pickFromGallery sees the FAB start, so this
        // hands the file straight to the activity's result path without going through the picker.
        a.onActivityResult(7, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    // Waits until the status line shows the message, then checks it.
    void await(int message) throws Exception {
        // The assertEquals after the wait makes a mismatch fail with both the expected and the
        // actual status text shown.
        TestSupport.settle(() -> s(message).contentEquals(a.statusView.getText()));
        assertEquals(s(message), a.statusView.getText().toString());
    }

    // One Skye face, found on the device.
    void pickOne() throws Exception {
        pick(pic("one.png", SKYE));
        // A one-colour picture gives one face, so the analysis ends on the FACES status.
        await(FACES);
    }

    void menu(int id) {
        a.onOptionsItemSelected(new RoboMenuItem(id));
    }

    // FAB, then the chooser's item: 0 gallery, 1 camera, 2 URL.
    void fab(int item) {
        a.findViewById(R.id.action_button_fab).performClick();
        // The chooser is the newest alert dialog, so the FAB click must come first.
        dialog().clickOnItem(item);
    }

    static ShadowAlertDialog dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    Bitmap shown() {
        return ((BitmapDrawable) a.imageView.getDrawable()).getBitmap();
    }

    int rgb(int x, int y) {
        // Drops the alpha byte: an opaque pixel 0xFF4060D0 becomes 0x4060D0, equal to SKYE.
        return shown().getPixel(x, y) & 0xFFFFFF;
    }

    List<String> rows() {
        ArrayList<String> rows = new ArrayList<>();
        Adapter list = a.resultList.getAdapter();
        // A null adapter means no analysis has filled the list yet, giving an empty result; each
        // item is cast to String, so the adapter must hold strings.
        for (int i = 0; list != null && i < list.getCount(); i++) rows.add((String) list.getItem(i));
        return rows;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    String clip() {
        // Reads the first item of the primary clip, so something must have been copied first or
        // the chain throws a NullPointerException.
        return ((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    static View find(View v, Predicate<View> p) {
        // Depth-first and pre-order: the view itself is tested before its children, and the first
        // match wins.
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), p);
            if (hit != null) return hit;
        }
        // Callers dereference the result, so a view that is not found fails the test with a
        // NullPointerException.
        return null;
    }

    boolean drawerOpen() {
        return ((DrawerLayout) a.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START);
    }

    void openDrawer() {
        // The first ImageButton under the toolbar is clicked as the drawer toggle; the assertion
        // proves that the click really opened the drawer.
        find(a.findViewById(R.id.toolbar), v -> v instanceof ImageButton).performClick();
        assertTrue(drawerOpen());
    }

    // Opens the drawer with the toolbar's button and clicks the item's row.
    void drawer(int item) {
        openDrawer();
        NavigationView nav = a.findViewById(R.id.nav_view);
        CharSequence title = nav.getMenu().findItem(item).getTitle();
        // The row is found by its visible title rather than by menu id, so the click goes through
        // the drawer's own row view as a tap would.
        find(nav, v -> v instanceof TextView && title.equals(((TextView) v).getText())).performClick();
    }

    void mode(int mode) {
        a.modeSpinner.setSelection(mode);
        // The spinner's listener runs only after the looper is idled; the assertion then ties the
        // spinner position to the static faceMode.
        idle();
        assertEquals(mode, faceMode);
    }

    static void assertSize(Bitmap b, int width, int height) {
        // Comparing "WxH" strings makes a failure print both dimensions at once.
        assertEquals(width + "x" + height, b.getWidth() + "x" + b.getHeight());
    }

    @Test public void mainScreenStartsFromManifest() {
        // Resolves the launcher entry declared in the manifest, so this checks the manifest as
        // well as the activity.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        assertEquals(FaceInsightActivity.class.getName(), launch.getComponent().getClassName());
        start(launch);
        assertTrue(a.findViewById(R.id.toolbar).isShown() && a.getActionBar() != null);
        assertFalse(drawerOpen());
        assertNotNull(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_hist));
        // In place; the spinner's first selection (resetState) hides the empty list.
        assertTrue(a.resultList.isAttachedToWindow() && ((View) a.resultList.getParent()).isShown());
        assertTrue(a.modeSpinner.isShown());
        // Four entries, modes 0 to 3, as used by mode() and resetStatePerMode.
        assertEquals(4, a.modeSpinner.getCount());
        View fab = a.findViewById(R.id.action_button_fab);
        assertTrue(fab.isShown() && fab.hasOnClickListeners());
    }

    @Test public void batchScreenStarts() {
        BatchActivity b = Robolectric.buildActivity(BatchActivity.class).setup().get();
        assertTrue(b.findViewById(R.id.toolbar).isShown() && b.getActionBar() != null);
        assertTrue(b.findViewById(R.id.drawer_view) instanceof NavigationView);
        assertTrue(b.findViewById(R.id.list_view_batch).isShown());
        View fab = b.findViewById(R.id.fab_batch);
        assertTrue(fab.isShown() && fab.hasOnClickListeners());
    }

    // FAB -> gallery (request 7); the image is shown and analysed (mode 0, offline).
    @Test public void pickFromGallery() throws Exception {
        start();
        fab(0);
        // Gallery, camera and URL are the chooser's three items.
        assertEquals(3, dialog().getItems().length);
        IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(7, request.requestCode);
        // The started intent is a chooser; the GET_CONTENT request it wraps sits in EXTRA_INTENT.
        Intent inner = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, inner.getAction());
        assertEquals("image/*", inner.getType());
        pickOne();
        // Pictures from TestSupport.picture are 240x160, as the unscaled result in
        // loadScaledBitmapScaling also shows, so the image is shown at full size.
        assertSize(shown(), 240, 160);
        // The first colour given to pic sits at (40, 60), inside the first face.
        assertEquals(SKYE, rgb(40, 60));
        assertEquals(1, rows().size());
        assertTrue(rows().get(0).startsWith(s(R.string.label_face) + " 1:"));
    }

    // camera permission (request 2) -> capture intent (request 9, FileProvider Uri) -> ResultTask.
    @Test public void cameraCapture() throws Exception {
        start();
        fab(1);
        // Robolectric records the permission request as a started activity for result; taking that
        // one off the queue here lets the later call find the capture intent.
        assertEquals(2, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric never answers the permission dialog itself, so the grant is made on the
        // shadow application and the callback is called by hand.
        a.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The capture intent is started asynchronously after the grant, so the test waits until
        // one is queued.
        TestSupport.settle(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(9, request.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Uri output = request.intent.getParcelableExtra("output");
        assertEquals("tk.lorratro.iaface.provider", output.getAuthority());
        // The output Uri is a FileProvider Uri for temp.jpg in the app's external pictures folder.
        assertTrue(output.getPath().endsWith(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/temp.jpg"));
        // The camera app writes through the Uri it was given.
        try (OutputStream out = a.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(pic("cam.png", RUBY, JADE).toPath()));
        }
        // Data is null because the camera wrote to the output Uri, so the activity has to read the
        // picture back from temp.jpg.
        a.onActivityResult(9, Activity.RESULT_OK, null);
        await(FACES);
        assertEquals(RUBY, rgb(40, 60));
        // RUBY and JADE give two faces and so two rows.
        assertEquals(2, rows().size());
    }

    void askUrl(String url) {
        fab(2);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) shadowOf(ask).getView()).setText(url);
        // The positive button submits whatever text the field holds, including an empty string.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    // URL: empty refused; good: loaded, turned by the current image's EXIF, analysed; bad: load error.
    @Test public void loadFromUrl() throws Exception {
        File jpeg = new File(tmp.getRoot(), "rot.jpg");
        try (OutputStream out = new FileOutputStream(jpeg)) {
            // Re-encodes the PNG as JPEG because EXIF orientation is set on a JPEG file here.
            BitmapFactory.decodeFile(pic("rot.png", SKYE).getPath()).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Opened from the intent, the file is shown as stored at 240x160; the EXIF turn is checked
        // only on the URL path below.
        startWith(Uri.fromFile(jpeg));
        await(FACES);
        assertSize(shown(), 240, 160);
        askUrl("");
        // An empty URL is refused with a toast before any load starts.
        assertEquals(s(R.string.main_url_empty), toast());
        askUrl(jpeg.toURI().toString());
        // The status already reads FACES from the first analysis, so the wait is on the width
        // change, which proves the new image arrived; the ROTATE_90 tag swaps 240x160 to 160x240.
        TestSupport.settle(() -> shown().getWidth() == 160);
        await(FACES);
        assertSize(shown(), 160, 240);
        askUrl(new File(tmp.getRoot(), "missing.png").toURI().toString());
        // A missing file gives the load-error status and the invalid-URL toast.
        await(R.string.core_image_load_error);
        assertEquals(s(R.string.core_invalid_image_url), toast());
    }

    // auto-analysis off -> on-device rows; drawing setting: dots and boxes; no face.
    @Test public void onDeviceDetection() throws Exception {
        // The device is online, yet with auto-analysis off the rows below still come from
        // on-device detection.
        TestSupport.setOnline(ctx, true);
        set(R.string.key_auto_analysis, false);
        start();
        pick(pic("two.png", SKYE, JADE));
        await(FACES);
        assertEquals(2, rows().size());
        assertTrue(rows().get(1).startsWith(s(R.string.label_face) + " 2:"));
        // Each row lists landmarks with coordinates and head angles; a face-on test picture has Y
        // angle 0.0.
        assertTrue(rows().get(0).contains(s(R.string.landmark_left_eye) + ": x = "));
        assertTrue(rows().get(0).contains(s(R.string.label_head_angle) + " Y: 0.0"));
        // Red box edge left of the first face, green dot ring round its left eye.
        assertEquals(0xFF0000, rgb(10, 100));
        assertEquals(0x00FF00, rgb(55, 73));
        set(R.string.key_drawing, false);
        pick(pic("plain.png", SKYE));
        // The status stays FACES from the last pick, so the test waits on the row count instead.
        TestSupport.settle(() -> rows().size() == 1);
        // With drawing off, the same two points keep the picture's own colour.
        assertEquals(SKYE, rgb(10, 100));
        assertEquals(SKYE, rgb(55, 73));
        // Given no colours, pic draws no face, which gives the no-face status.
        pick(pic("blank.png"));
        await(R.string.status_device_no_face);
    }

    // compare: first image -> prompt; second -> both side by side (offline: no call).
    @Test public void compareTwoImages() throws Exception {
        start();
        // Mode 1 takes two images: the first only prompts for the second.
        mode(1);
        pick(pic("first.png", RUBY));
        await(R.string.prompt_second_image);
        assertSize(shown(), 240, 160);
        pick(pic("second.png", JADE));
        // Offline, the comparison stops at the no-network status, yet both images are already
        // joined.
        await(R.string.status_no_network);
        // Two 240x160 images side by side make 480x160; x = 280 is 40 pixels into the right half.
        assertSize(shown(), 480, 160);
        assertEquals(RUBY, rgb(40, 80));
        assertEquals(JADE, rgb(280, 80));
    }

    // choosing a mode resets the screen with that mode's message and icon.
    @Test public void spinnerResetsScreen() throws Exception {
        start();
        pickOne();
        // Changing the mode after an analysis must wipe its results.
        mode(3);
        assertEquals(s(R.string.mode_hp), a.statusView.getText().toString());
        assertEquals(R.drawable.help_mode, shadowOf(a.modeIcon.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, a.resultList.getVisibility());
        assertEquals(0, rows().size());
        assertEquals("", resultText);
    }

    // no image on a new screen, even after a pick on an earlier one -> message; rotate (90 degrees) and crop (request 69) re-analyse the picture as picked, without the marks drawn on it.
    @Test public void cropAndRotate() throws Exception {
        start();
        pickOne();
        // A second activity starts without the image picked on the first, even though the statics
        // were not cleared between them.
        start();
        menu(R.id.action_crop);
        // With no image, crop starts no activity and only shows the toast.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals(s(R.string.core_no_image), toast());
        menu(R.id.action_rotateimg);
        // Two toasts so far, one from crop and one from rotate, proves rotate also refused.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(s(R.string.core_no_image), toast());
        File two = pic("two.png", SKYE, RUBY), turned = new File(tmp.getRoot(), "turned.png");
        Bitmap picked = BitmapFactory.decodeFile(two.getPath());
        Matrix half = new Matrix();
        // The expected rows come from analysing the picture already turned by 180 degrees, the
        // same total as the two 90-degree rotations below.
        half.postRotate(180);
        try (OutputStream out = new FileOutputStream(turned)) {
            Bitmap.createBitmap(picked, 0, 0, 240, 160, half, false).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(turned);
        await(FACES);
        List<String> expected = rows();
        assertEquals(2, expected.size());
        pick(two);
        await(FACES);
        for (int turn = 0; turn < 2; turn++) {
            // Clearing the status makes await wait for the analysis after this rotation and not
            // match the previous one.
            a.statusView.setText("");
            menu(R.id.action_rotateimg);
            await(FACES);
            // The first turn gives 160x240, the second goes back to 240x160.
            assertSize(shown(), turn == 0 ? 160 : 240, turn == 0 ? 240 : 160);
        }
        // Equal rows show that rotation re-analysed the turned picture and not a copy with drawn
        // marks on it.
        assertEquals(expected, rows());
        menu(R.id.action_crop);
        IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, request.requestCode);
        Bitmap source = BitmapFactory.decodeFile(new File(a.getCacheDir(), "crop_source.png").getPath());
        int[] pixels = new int[240 * 160];
        source.getPixels(pixels, 0, 240, 0, 0, 240, 160);
        // Only the background, SKYE and RUBY may appear in the crop source; a red or green mark
        // pixel would fail here and print its value.
        for (int p : pixels) assertTrue(Integer.toHexString(p), Set.of(0xFFFFFF, SKYE, RUBY).contains(p & 0xFFFFFF));
        // The crop activity is only created, and its result code and intent are read off its
        // shadow and fed to the main screen.
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, request.intent).create().get();
        a.statusView.setText("");
        a.onActivityResult(UCrop.REQUEST_CROP, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        await(FACES);
        // The crop result is 160x160 and is analysed again.
        assertSize(shown(), 160, 160);
    }

    // share: "nothing to share", then a chooser with "■ title", a blank line and the results.
    @Test public void shareResults() throws Exception {
        start();
        menu(R.id.action_shr);
        // Before any analysis there is nothing to share, so only the g_n toast appears.
        assertEquals(s(R.string.g_n), toast());
        pickOne();
        menu(R.id.action_shr);
        // The share intent starts after a delay, so the test waits for it to be queued.
        TestSupport.settle(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is a "■ " heading, a blank line, then the whole resultText.
        assertEquals("■ " + s(R.string.title_analyzed_faces) + "\n\n" + resultText, send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(resultText.contains(rows().get(0)));
    }

    // The engine speaks from speak() until stop().
    @Implements(TextToSpeech.class)
    public static class SpeakingTts extends ShadowTextToSpeech {
        @Implementation protected boolean isSpeaking() {
            // Speaking counts from the first spoken text until stop(), so the activity's speaking
            // check sees an utterance running.
            return getLastSpokenText() != null && !isStopped();
        }
    }

    // auto-speak without "#"; pressed while speaking stops; pressed again speaks.
    @Config(shadows = SpeakingTts.class)
    @Test public void speakResults() throws Exception {
        set(R.string.key_speech, true);
        start();
        pick(pic("two.png", SKYE, JADE));
        await(FACES);
        // Only one toast for two faces shows that one engine speaks both results.
        assertEquals(1, ShadowToast.shownToastCount()); // one engine for both faces
        TextToSpeech tts = textToSpeech;
        ShadowTextToSpeech engine = shadowOf(tts);
        // The shadow engine never calls its init listener, so the test reports success by hand,
        // which makes the activity speak.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        String spoken = engine.getLastSpokenText();
        assertTrue(spoken.startsWith(s(R.string.label_face) + " 1:"));
        assertTrue(spoken.contains(s(R.string.label_face) + " 2:"));
        // Markers used in the rows are kept out of the spoken text.
        assertFalse(spoken.contains("#") || spoken.contains("->"));
        menu(R.id.action_tts);
        assertEquals(s(R.string.g_c), toast());
        assertTrue(engine.isStopped());
        // Pressing while speaking stops the engine and keeps the same instance.
        assertSame(tts, textToSpeech);
        menu(R.id.action_tts);
        assertEquals(s(R.string.p_c), toast());
        // Pressing again while stopped makes a new engine, which speaks the results again.
        assertNotSame(tts, textToSpeech);
    }

    // help mode, readme, 3D model; drawer links; history carries the image to a new screen.
    @Test public void menuAndDrawer() throws Exception {
        Uri image = Uri.fromFile(pic("hist.png", SKYE));
        startWith(image);
        await(FACES);
        menu(R.id.action_hpmode);
        Intent batch = shadowOf(a).getNextStartedActivity();
        assertEquals(BatchActivity.class.getName(), batch.getComponent().getClassName());
        // Help mode opens the batch screen with mode 3 in the extra.
        assertEquals(3, batch.getIntExtra("batchModeExtra", -1));
        menu(R.id.action_readcr);
        assertEquals(s(R.string.core_readme_title), dialog().getTitle().toString());
        menu(R.id.action_3dm);
        assertEquals(Uri.parse(s(R.string.core_model_url)), shadowOf(a).getNextStartedActivity().getData());
        drawer(R.id.nav_sv);
        // Each drawer item opens its link as the data of a started activity.
        assertEquals(Uri.parse(s(R.string.main_secondary_link_url)), shadowOf(a).getNextStartedActivity().getData());
        drawer(R.id.nav_ad);
        assertEquals(Uri.parse(s(R.string.main_primary_link_url)), shadowOf(a).getNextStartedActivity().getData());
        drawer(R.id.nav_hist);
        // The history item closes the drawer before starting the new screen.
        assertFalse(drawerOpen());
        Intent history = shadowOf(a).getNextStartedActivity();
        assertEquals(FaceInsightActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(image, history.getParcelableExtra("imagePathExtra"));
        // The new screen reloads the carried image and analyses it again on its own.
        start(history);
        await(FACES);
        assertEquals(SKYE, rgb(40, 60));
        assertEquals(1, rows().size());
    }

    // row click shows, long click copies; action line (age) copies; back closes the drawer, then leaves.
    @Test public void rowsActionLineAndBack() throws Exception {
        start();
        pickOne();
        ListView list = a.resultList;
        String row = rows().get(0);
        // A row click opens a dialog whose message is the row text.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(row, dialog().getMessage().toString());
        // Long clicks are fired through the listener directly, then the clipboard is read back.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        assertEquals(row, clip());
        TestSupport.startServers(ctx);
        TestSupport.setOnline(ctx, true);
        // With the servers running and the device online, mode 2 takes its age path.
        mode(2);
        pick(pic("ruby.png", RUBY));
        await(R.string.status_age_done);
        assertEquals(View.VISIBLE, a.actionView.getVisibility());
        // The action line must show the age 25.
        assertTrue(a.actionView.getText().toString().contains("25"));
        a.actionView.performClick();
        assertEquals(a.actionView.getText().toString(), clip());
        openDrawer();
        // The first back press only closes the open drawer; the second finishes the activity.
        a.onBackPressed();
        assertFalse(drawerOpen());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    // loadScaledBitmap: sampled or scaled (mutable), small kept, undecodable -> null.
    @Test public void loadScaledBitmapScaling() throws Exception {
        start();
        Uri wide = Uri.fromFile(pic("wide.png", SKYE));
        // Sampled: inSampleSize = 160 / (100 * 160 / 240) = 2.
        Bitmap sampled = SystemUtils.loadScaledBitmap(a, wide, 100, false);
        assertSize(sampled, 120, 80);
        assertTrue(sampled.isMutable());
        // Scaling hits the requested 120 exactly and keeps the 3:2 shape: 240x160 becomes 120x80.
        Bitmap scaled = SystemUtils.loadScaledBitmap(a, wide, 120, true);
        assertSize(scaled, 120, 80);
        assertTrue(scaled.isMutable());
        // An image already under the limit is kept at 240x160 and is not enlarged.
        assertSize(SystemUtils.loadScaledBitmap(a, wide, 1024, true), 240, 160);
        File square = tmp.newFile("square.png");
        try (OutputStream out = new FileOutputStream(square)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // For the 200x200 square, inSampleSize = 200 / (100 * 200 / 200) = 2, giving 100x100.
        assertSize(SystemUtils.loadScaledBitmap(a, Uri.fromFile(square), 100, false), 100, 100);
        File junk = tmp.newFile("junk.png");
        Files.write(junk.toPath(), new byte[]{1, 2, 3});
        // Three bytes decode to no bitmap, so both the sampling and the scaling paths give null.
        assertNull(SystemUtils.loadScaledBitmap(a, Uri.fromFile(junk), 100, false));
        assertNull(SystemUtils.loadScaledBitmap(a, Uri.fromFile(junk), 100, true));
    }

    // resetState: each mode's message and icon (others as 0); results and action line cleared.
    @Test public void resetStatePerMode() {
        start();
        // Each row is {mode, status message, icon}; mode 7 takes the same message and icon as mode
        // 0.
        int[][] modes = {{0, R.string.noimageerror, R.drawable.upload_mode}, {1, R.string.mode_default, R.drawable.camera_mode},
                {2, R.string.errloc, R.drawable.upload_mode}, {3, R.string.mode_hp, R.drawable.help_mode}, {7, R.string.noimageerror, R.drawable.upload_mode}};
        for (int[] m : modes) {
            faceMode = m[0];
            // Every field is dirtied before each reset so that each row shows resetState clearing
            // it.
            pickedImageCount = 1;
            cloudFailed = true;
            resultText = "x";
            a.actionView.setVisibility(View.VISIBLE);
            a.resultList.setVisibility(View.VISIBLE);
            a.resetState();
            assertEquals(s(m[1]), a.statusView.getText().toString());
            assertEquals(m[2], shadowOf(a.modeIcon.getDrawable()).getCreatedFromResId());
            assertEquals(0, pickedImageCount);
            assertFalse(cloudFailed);
            assertEquals("", resultText);
            assertEquals(View.GONE, a.actionView.getVisibility());
            assertEquals(View.GONE, a.resultList.getVisibility());
        }
    }

    // golden-ratio proportions score 10; a deviation costs its weight; a zero sum gives NaN.
    @Test public void faceScoreAtIdealProportions() {
        float phi = 1.618034F;
        // With these arguments the score is exactly 10, within 1e-4.
        assertEquals(10F, computeFaceScore(1, 1, phi, phi, 1, phi * phi, 1, 2, 3, 4, 5), 1e-4F);
        // noseWidth / noseToMouth off by 0.5 costs 0.5 * 2.
        assertEquals(9F, computeFaceScore(1, 1, phi, phi, 1, phi * phi, phi / (phi + 0.5F), 2, 3, 4, 5), 1e-4F);
        // Zeros in the first two arguments give the zero sum that makes the score NaN.
        assertTrue(Float.isNaN(computeFaceScore(0, 0, phi, phi, 1, phi * phi, 1, 2, 3, 4, 5)));
    }

    Object[] parse(AnnotateImageResponse entry) {
        // Wraps the entry as a one-element response list; null gives a response with no list at
        // all.
        return parseAnnotations(a, new BatchAnnotateImagesResponse().setResponses(entry == null ? null : Collections.singletonList(entry)));
    }

    // parseAnnotations: faces; entry without faces; no response list (extra error line).
    @Test public void parseAnnotationsOutcomes() {
        start();
        List<FaceAnnotation> faces = Collections.singletonList(new FaceAnnotation().setDetectionConfidence(0.9F));
        Object[] found = parse(new AnnotateImageResponse().setFaceAnnotations(faces));
        assertEquals(s(R.string.success), found[0]);
        // The face list is passed through as the same object, not a copy.
        assertSame(faces, found[1]);
        // An entry with only a status of code 0 and no faces reads as nofacedet with null faces.
        Object[] noFace = parse(new AnnotateImageResponse().setError(new Status().setCode(0)));
        assertEquals(s(R.string.nofacedet), noFace[0]);
        assertNull(noFace[1]);
        Object[] empty = parse(null);
        // A missing response list adds the error_loc1 line above nofacedet.
        assertEquals(s(R.string.error_loc1) + "\n" + s(R.string.nofacedet), empty[0]);
        assertNull(empty[1]);
    }
}
