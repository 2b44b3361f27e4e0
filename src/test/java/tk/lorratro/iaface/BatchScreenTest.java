/*
 * Robolectric tests of the batch screen. Each test builds the screen over a temporary folder
 * served by the folder provider, delivers a folder pick as request 3, waits for the background
 * batch, and checks the status line, the rows, the dialogs, the files written and the intents
 * started. BatchActivity keeps its batch state in static fields, so each test clears them first
 * and, at its end, waits for any batch still running. The last tests call checkBatchDone and the
 * document handle directly.
 */
package tk.lorratro.iaface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.provider.DocumentsContract;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

import standin.FolderProvider;
import unnamed.AppUtils;
import unnamed.BatchItem;
import unnamed.DocumentHandle;
import unnamed.FaceUtils;
import unnamed.SettingsActivity;
import unnamed.SystemUtils;

/** The batch screen driven from its start, then the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class BatchScreenTest {
    /**
     * RGB face colours without alpha; a drawn pixel reads back as 0xFF000000 | BLUE.
     */
    private static final int BLUE = 0x4060D0, GREEN = 0x40A040;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private ActivityController<BatchActivity> controller;
    private BatchActivity a;
    private Locale locale;

    @Before
    public void reset() {
        // Static state outlives any one screen, so a summary, folder, busy flag or task id from an
        // earlier test would otherwise leak in.
        BatchActivity.batchSummary = "";
        BatchActivity.batchUri = null;
        BatchActivity.busy = false;
        BatchActivity.speaking = false;
        BatchActivity.currentTaskId = 0;
        // Saved because the language test changes the default locale.
        locale = Locale.getDefault();
    }

    @After
    public void restore() throws Exception {
        // A batch left running would wait on the shared lock in later tests.
        TestSupport.settle(() -> !BatchActivity.busy);
        Locale.setDefault(locale);
    }

    // The screen from its start, with the folder stand-in serving dir
    private void start(File dir) {
        // The provider serves this directory; setup() takes the screen through create, start and
        // resume.
        FolderProvider.root = dir;
        Robolectric.setupContentProvider(FolderProvider.Entry.class, FolderProvider.AUTHORITY);
        controller = Robolectric.buildActivity(BatchActivity.class).setup();
        a = controller.get();
    }

    // What the folder picker hands back (request 3); wait: the batch to its end
    private void pick(boolean wait) throws Exception {
        // Only read and write grants are given. Without wait the call returns while the batch
        // still runs, which lets a test pick again while busy.
        a.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(FolderProvider.treeUri())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        if (wait) TestSupport.settle(() -> !a.isBusy());
    }

    private File folder(int... faces) throws Exception {
        // Also points the provider at the new folder; a.png gets one drawn face per colour given.
        File dir = FolderProvider.root = temp.newFolder();
        TestSupport.picture(dir, "a.png", faces);
        return dir;
    }

    private void twoItems() throws Exception {
        // Leaves a.png with one blue face and b.png with one green face, then runs the batch to
        // its end.
        TestSupport.picture(folder(BLUE), "b.png", GREEN);
        start(FolderProvider.root);
        pick(true);
    }

    private ArrayList<String> rows() {
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; a.fileList.getAdapter() != null && i < a.fileList.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(a.fileList.getAdapter().getItem(i)));
        }
        return rows;
    }

    private String done(int analysed, int failed, int skipped) {
        return a.getString(R.string.batch_done, analysed, failed, skipped);
    }

    private String status() {
        return a.statusView.getText().toString();
    }

    private void menu(int id) {
        a.onOptionsItemSelected(new RoboMenuItem(id));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The item dialog a click opens, once its image is loaded
    private static Dialog itemDialog(Runnable click) throws Exception {
        // The wait ends only when a different dialog is the latest, so one that is already open
        // does not count.
        Dialog before = ShadowDialog.getLatestDialog();
        click.run();
        TestSupport.settle(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    // The button's listener runs from a posted message
    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String reportPart(int faces) {
        // The report section expected for a.png, whose first face is 60 × 60 px at (10, 50).
        return "a.png\n\n" + a.getString(R.string.txt_results) + "\n\nFaces found: " + faces + "\nFace 1: 60 × 60 px at (10, 50)";
    }

    @Test
    public void pickFolder_detectsImages_skipsOthers_busyRefused_emptyFolder() throws Exception {
        // a.png has one face, b.png two and c.png none, and a text file that is not an image sits
        // beside them.
        File dir = folder(BLUE);
        TestSupport.picture(dir, "b.png", BLUE, GREEN);
        TestSupport.picture(dir, "c.png");
        Files.writeString(dir.toPath().resolve("notes.txt"), "not an image");
        start(dir);

        a.findViewById(R.id.fab_batch).performClick();
        // Peeking leaves the started intent queued for the request-code check; the tree picker
        // travels as the EXTRA_INTENT of the started intent.
        Intent picker = shadowOf(a).peekNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(3, shadowOf(a).getNextStartedActivityForResult().requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        pick(false);
        Object first = a.batchTask;
        // A second pick while the first batch runs is refused, so the task object stays the same.
        pick(false);
        assertSame(first, a.batchTask);
        TestSupport.settle(() -> !a.isBusy());
        // Three images analysed, none failed, and notes.txt skipped.
        assertEquals(done(3, 0, 1), status());
        assertEquals(Arrays.asList("1. a.png\nFaces found: 1", "2. b.png\nFaces found: 2", "3. c.png\nFaces found: 0"), rows());
        // The wake lock is no longer held once the batch ends.
        assertFalse(a.wakeLock.isHeld());
        // Cleared so that the next check passes only if the new batch writes its own summary.
        a.statusView.setText("");
        pick(true); // a second batch of the same folder finishes too
        assertEquals(done(3, 0, 1), status());

        // The status line picks again; an empty folder shows its message and zero counts.
        a.statusView.performClick();
        assertEquals(3, shadowOf(a).getNextStartedActivityForResult().requestCode);
        // Points the already registered provider at a fresh, empty folder.
        FolderProvider.root = temp.newFolder();
        pick(true);
        assertEquals(a.getString(R.string.batch_no_files) + "\n" + done(0, 0, 0), status());
        assertTrue(rows().isEmpty());
    }

    @Test
    public void itemDialog_previousNext_testLive_ok_longClickCopies() throws Exception {
        twoItems();
        Dialog dialog = itemDialog(() -> a.fileList.performItemClick(null, 0, 0));
        assertEquals("1. a.png", text(dialog, R.id.item_title));
        assertEquals("Faces found: 1", text(dialog, R.id.item_label));
        // The dialog image is the picture with the detection drawn on top.
        var shown = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.item_image)).getDrawable()).getBitmap();
        // x = 10 is the left edge of the face at (10, 50), so it carries the red box line; x = 40
        // lies inside and shows the blue face itself.
        assertEquals(Color.RED, shown.getPixel(10, 80)); // the face's box
        assertEquals(0xFF000000 | BLUE, shown.getPixel(40, 80)); // the face inside it

        // Each navigation button opens a new dialog for the neighbouring item.
        Dialog next = itemDialog(() -> dialog.findViewById(R.id.button_next).performClick());
        assertEquals("2. b.png", text(next, R.id.item_title));
        Dialog previous = itemDialog(() -> next.findViewById(R.id.button_previous).performClick());
        assertEquals("1. a.png", text(previous, R.id.item_title));

        previous.findViewById(R.id.button_test_live).performClick();
        Intent live = shadowOf(a).getNextStartedActivity();
        assertEquals(FaceInsightActivity.class.getName(), live.getComponent().getClassName());
        // The live screen gets the item's document URI, whose id is the path inside the tree.
        assertEquals("root/a.png", DocumentsContract.getDocumentId(live.getParcelableExtra("imagePathExtra")));
        previous.findViewById(R.id.button_ok).performClick();
        assertFalse(previous.isShowing());

        // The long-click listener is called directly for position 1, the second item.
        a.fileList.getOnItemLongClickListener().onItemLongClick(a.fileList, null, 1, 1);
        ClipboardManager clipboard = a.getSystemService(ClipboardManager.class);
        // The clipboard holds that item's full result text.
        assertEquals(a.results.get(1).resultText, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void copyResults_noData_saveOnDevice_share() throws Exception {
        // One picture with two faces, so the report shows one analysed file with two faces.
        File dir = folder(BLUE, GREEN);
        start(dir);
        menu(R.id.bt_copybatch);
        // Copying before any batch only warns.
        assertEquals(a.getString(R.string.warning_nodata), ShadowToast.getTextOfLatestToast());
        pick(true);

        String key = a.getString(R.string.key_result_save_on_device);
        // commit() writes at once, so the next menu call already reads the new value.
        FaceUtils.getPreferences(a).edit().putBoolean(key, true).commit();
        menu(R.id.bt_copybatch);
        // The saved report is named iat_results_ plus 14 digits and lands in the picked folder.
        File[] reports = dir.listFiles((d, name) -> name.matches("iat_results_\\d{14}\\.txt"));
        assertEquals(1, reports.length);
        String report = Files.readString(reports[0].toPath());
        assertTrue(report, report.contains(done(1, 0, 0)) && report.contains(reportPart(2)));
        assertEquals(a.getString(R.string.message_success_file), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        FaceUtils.getPreferences(a).edit().putBoolean(key, false).commit();
        menu(R.id.bt_copybatch);
        // Waits until the share has been started instead of expecting it at once.
        TestSupport.settle(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(report, share.getStringExtra(Intent.EXTRA_TEXT));
        // Only a.png and the first report remain, so sharing writes no file.
        assertEquals(2, dir.list().length);
    }

    @Test
    public void saveBatch_namedReport_emptyNameRefused_noBatchWarned() throws Exception {
        File dir = folder(BLUE);
        start(dir);
        menu(R.id.bt_genpdf);
        // Before any batch, the save command warns with the batch-specific message.
        assertEquals(a.getString(R.string.warning_batch_nodata), ShadowToast.getTextOfLatestToast());
        pick(true);

        menu(R.id.bt_genpdf);
        // Confirming with the name field left empty is refused and writes nothing: the folder
        // still holds only a.png.
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(a.getString(R.string.batch_name_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(1, dir.list().length);

        menu(R.id.bt_genpdf);
        // The name field is the second child of the dialog's layout.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(1)).setText("faces.txt");
        ok(dialog);
        String report = Files.readString(dir.toPath().resolve("faces.txt"));
        // The named file holds the summary counts and a.png's one-face section.
        assertTrue(report, report.contains(done(1, 0, 0)) && report.contains(reportPart(1)));
        assertEquals(a.getString(R.string.message_success_file), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // A recreated screen keeps the folder but not the results: no data, no file.
        a = controller.recreate().get();
        menu(R.id.bt_genpdf);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(1)).setText("again.txt");
        ok(dialog);
        // The general warning shows here, not the batch one, and again.txt is not created, so the
        // folder keeps a.png and faces.txt.
        assertEquals(a.getString(R.string.warning_nodata), ShadowToast.getTextOfLatestToast());
        assertEquals(2, dir.list().length);
    }

    @Test
    public void settingsStore_languageApplied_landmarkChoices() throws Exception {
        start(temp.newFolder());
        menu(R.id.bt_settings);
        // Builds the settings screen from the intent that the menu started.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        String key = a.getString(R.string.key_result_save_on_device);
        var list = settings.getListView();
        idle();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                // Clicking the matching row turns the stored boolean from its default false to
                // true.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        assertTrue(FaceUtils.getPreferences(a).getBoolean(key, false));

        menu(R.id.bt_landmarks);
        AlertDialog landmarks = ShadowAlertDialog.getLatestAlertDialog();
        idle(); // the list shows the stored choices
        // After these two taps and OK, drawing reads off and debug mode reads on.
        shadowOf(landmarks).clickOnItem(0);
        shadowOf(landmarks).clickOnItem(1);
        ok(landmarks);
        assertFalse(AppUtils.isDrawingEnabled(a));
        assertTrue(AppUtils.isDebugMode(a));

        menu(R.id.bt_languagecode);
        // Entry 3 of the language list is French.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        idle();
        assertEquals("fr", FaceUtils.getPreferences(a).getString(a.getString(R.string.key_app_language), ""));
        // The choice is stored both in the preferences and as the app's locale list.
        assertEquals("fr", SystemUtils.readAppLocales(a));
        // With a US default, the new screen can only be French if it takes its locale from the
        // stored choice.
        Locale.setDefault(Locale.US);
        BatchActivity again = Robolectric.buildActivity(BatchActivity.class).setup().get();
        assertEquals("fr", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void feedback_rate_shareApp_new_drawerCloses() throws Exception {
        start(temp.newFolder());
        menu(R.id.bt_feedback);
        // Feedback starts an intent that wraps a mailto intent; its body carries the version and
        // OS line.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("v: 1.0 SR 1 OS: "));

        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        // With no handler for market links, rating opens the web store page and closes the drawer.
        a.onNavigationItemSelected(new RoboMenuItem(R.id.nav_rate));
        String page = "details?id=" + a.getPackageName();
        assertEquals("https://play.google.com/store/apps/" + page, shadowOf(a).getNextStartedActivity().getDataString());
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        ResolveInfo store = ShadowResolveInfo.newResolveInfo("Store", "com.android.vending", "com.android.vending.Store");
        // Once a market handler resolves, rating opens the market link instead.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + page)), store);
        a.onNavigationItemSelected(new RoboMenuItem(R.id.nav_rate));
        assertEquals("market://" + page, shadowOf(a).getNextStartedActivity().getDataString());

        a.onNavigationItemSelected(new RoboMenuItem(R.id.nav_share));
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(page));
        a.onNavigationItemSelected(new RoboMenuItem(R.id.nav_new));
        assertEquals(FaceInsightActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leaving_stopsWorkAndSpeech_releasesFolder() throws Exception {
        twoItems();
        // The batch holds one persisted grant on the picked folder.
        assertEquals(1, a.getContentResolver().getPersistedUriPermissions().size());
        Dialog dialog = itemDialog(() -> a.fileList.performItemClick(null, 0, 0));
        dialog.findViewById(R.id.button_speak).performClick();
        var speech = shadowOf(BatchActivity.textToSpeech);
        // The engine's init callback is fired by hand; on success the item's result text is
        // spoken.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(a.results.get(0).resultText, speech.getLastSpokenText());

        // An item opening while the screen is left is dropped.
        a.fileList.performItemClick(null, 1, 1);
        // Pausing and stopping come before destroy, so stopped speech is checked apart from the
        // shutdown.
        controller.pause().stop();
        assertTrue(speech.isStopped());
        controller.destroy();
        // After destroy the task executor must finish within ten seconds.
        assertTrue(a.taskManager.executor.awaitTermination(10, TimeUnit.SECONDS));
        idle();
        // The latest dialog is still the first one, so the second item's dialog never opened.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // Destroy gives up the persisted folder grant and shuts the speech engine down.
        assertTrue(a.getContentResolver().getPersistedUriPermissions().isEmpty());
        assertTrue(speech.isShutdown());
    }

    @Test
    public void checkBatchDone_countsEachItemOnce_wakesLoader_ignoresOtherTasks() throws Exception {
        start(temp.newFolder());
        // These static fields set up a batch of task 77: ten files, three of them skipped, and a
        // completion not yet reported.
        long id = 77;
        BatchActivity.currentTaskId = id;
        BatchActivity.completionPending = true;
        BatchActivity.totalCount = 10;
        BatchActivity.skippedCount = 3;
        a.results = new ArrayList<>();
        // The expected counts below treat status 2 as analysed, 3 as failed and 1 as still
        // running.
        int[] statuses = {2, 2, 2, 2, 2, 3, 1};
        for (int i = 0; i < statuses.length; i++) {
            a.results.add(new BatchItem(a, i + 1, id, new DocumentHandle(a, Uri.parse("content://x/" + i))));
            a.results.get(i).setStatus(statuses[i], id);
        }
        a.statusView.setText("running");
        BatchActivity.awaitingDetection = true;
        a.checkBatchDone(id); // 10 - (6 + 3): one item still running
        idle();
        assertEquals("running", status());
        assertFalse(BatchActivity.awaitingDetection); // the loader goes on to the next image

        // The last item now finishes as analysed, which makes six analysed and one failed.
        a.results.get(6).setStatus(2, id);
        BatchActivity.awaitingDetection = true;
        a.checkBatchDone(id + 1); // another task's call changes nothing
        idle();
        assertEquals("running", status());
        assertTrue(BatchActivity.awaitingDetection);

        // Task 77 now completes: 6 + 1 + 3 = 10 files are accounted for, shown as done(6, 1, 3).
        a.checkBatchDone(id);
        idle();
        assertEquals(done(6, 1, 3), status());
        a.statusView.setText("again");
        a.checkBatchDone(id); // reported once
        idle();
        assertEquals("again", status());

        BatchActivity.skippedCount = 10; // all skipped: every file not analysed
        a.checkBatchDone(id);
        idle();
        // Although this batch was reported already, the all-skipped case writes its line, done(0,
        // 10, 10).
        assertEquals(done(0, 10, 10), status());
    }

    @Test
    public void mimeFilter_imageTypesThatLoad_directoriesNotCounted() throws Exception {
        File dir = temp.newFolder();
        TestSupport.picture(dir, "face.png", BLUE);
        // scan.txt holds a real PNG but has a .txt name.
        Files.copy(TestSupport.picture(temp.newFolder(), "x.png", GREEN).toPath(), new File(dir, "scan.txt").toPath());
        // broken.gif has an image name but bytes that do not decode.
        Files.writeString(dir.toPath().resolve("broken.gif"), "GIF? no");
        Files.writeString(dir.toPath().resolve("doc.pdf"), "%PDF-1.4");
        // A subfolder with a picture inside; no row appears for that picture.
        new File(dir, "sub").mkdir();
        TestSupport.picture(new File(dir, "sub"), "inner.png", GREEN);
        start(dir);
        pick(true);
        // One file analysed and three skipped (scan.txt, broken.gif, doc.pdf); the subfolder
        // counts as neither.
        assertEquals(done(1, 0, 3), status());
        // The row number is 3, not 1, so numbering does not count analysed files alone.
        assertEquals(Arrays.asList("3. face.png\nFaces found: 1"), rows());
    }

    @Test
    public void documentHandle_listsTheTree() throws Exception {
        File dir = folder(BLUE);
        File picture = new File(dir, "a.png"), sub = new File(dir, "sub");
        sub.mkdir();
        Files.writeString(sub.toPath().resolve("z.txt"), "z");
        start(dir);
        DocumentHandle root = DocumentHandle.fromTreeUri(a, FolderProvider.treeUri());
        assertTrue(root.exists());
        assertFalse(root.isFile());
        DocumentHandle[] children = root.listFiles();
        assertEquals(2, children.length);
        assertEquals("a.png", children[0].name);
        assertTrue(children[0].isFile());
        // Reading through the child's URI yields the file's exact bytes.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), a.getContentResolver().openInputStream(children[0].uri).readAllBytes());
        assertEquals("sub", children[1].name);
        assertFalse(children[1].isFile());
        assertEquals("z.txt", children[1].listFiles()[0].name);

        assertEquals(0, children[0].listFiles().length); // a file has no children
        picture.delete();
        // After the file is deleted, the old handle reports that it neither exists nor is a file.
        assertFalse(children[0].exists() || children[0].isFile());
    }
}
