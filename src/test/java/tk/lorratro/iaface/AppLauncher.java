/*
 * Drives the real screens under Robolectric from the command line, as a user would, and prints
 * what they end up showing. System properties choose the path: a folder runs the batch screen over
 * the test folder provider, and otherwise one or two pictures go through the main screen in the
 * chosen mode. Local servers answer the cloud requests for the whole run, and they are stopped
 * even when the run throws.
 */
package tk.lorratro.iaface;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.FolderProvider;

/**
 * The start command (README "Start"): plays the host and the user, no more. Not a test: its name keeps the
 * normal test run from picking it up. Run it with
 *   mvn -q test -Dtest=AppLauncher -Dimage=pic.png [-Dmode=0..3] [-Dimage2=pic2.png] [-Doffline=true]
 *   mvn -q test -Dtest=AppLauncher -Dfolder=dir
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        String image = System.getProperty("image");
        String folder = System.getProperty("folder");
        // With neither property set it only prints the usage line and starts nothing.
        if (image == null && folder == null) {
            System.out.println("usage: mvn -q test -Dtest=AppLauncher -Dimage=<file> [-Dmode=0..3] [-Dimage2=<file>]"
                    + " [-Doffline=true]  |  -Dfolder=<dir>");
            return;
        }
        Context context = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean reads the system property named offline, so the app starts online
        // unless -Doffline=true is passed.
        TestSupport.setOnline(context, !Boolean.getBoolean("offline"));
        TestSupport.startServers(context);
        try {
            // Integer.getInteger gives mode 0 when -Dmode is absent or not a number.
            if (folder != null) runFolder(new File(folder).getAbsoluteFile());
            else runImages(image, System.getProperty("image2"), Integer.getInteger("mode", 0));
        } finally {
            TestSupport.stopServers();
        }
    }

    /** Main screen: choose the mode, pick the image(s) from the gallery, print what the screen shows. */
    private static void runImages(String image, String image2, int mode) throws Exception {
        FaceInsightActivity activity = Robolectric.buildActivity(FaceInsightActivity.class).setup().get();
        activity.modeSpinner.setSelection(mode);
        // Lets queued main-looper work, the spinner's selection handling included, run before any
        // picture arrives.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("mode: " + mode + " " + activity.modeSpinner.getSelectedItem());
        pick(activity, image);
        // Mode 1 compares faces and takes a second picture.
        if (image2 != null) pick(activity, image2);
        System.out.println("status: " + activity.statusView.getText());
        System.out.println("action: " + activity.actionView.getText());
        printRows(activity.resultList);
    }

    // The gallery's answer to request 7; then wait until the busy marks are gone
    private static void pick(FaceInsightActivity activity, String path) throws Exception {
        Uri uri = Uri.fromFile(new File(path).getAbsoluteFile());
        System.out.println("picked: " + uri);
        activity.onActivityResult(7, Activity.RESULT_OK, new Intent().setData(uri));
        // settle waits until both the progress bar and the loading icon are gone.
        TestSupport.settle(() -> activity.progressBar.getVisibility() == View.GONE
                && activity.loadingIcon.getVisibility() == View.GONE);
    }

    /** Batch screen: serve the folder, pick it in the tree picker, print the summary and the rows. */
    private static void runFolder(File dir) throws Exception {
        // Points the folder provider at the directory before the provider is registered and the
        // screen is built.
        FolderProvider.root = dir;
        Robolectric.setupContentProvider(FolderProvider.Entry.class, FolderProvider.AUTHORITY);
        BatchActivity activity = Robolectric.buildActivity(BatchActivity.class).setup().get();
        System.out.println("folder: " + dir);
        // The tree URI comes with read, write and persistable grants, delivered as the result of
        // request 3.
        Intent data = new Intent().setData(FolderProvider.treeUri()).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        activity.onActivityResult(3, Activity.RESULT_OK, data);
        // Waits until the batch reports itself no longer busy.
        TestSupport.settle(() -> !activity.isBusy());
        System.out.println("summary: " + activity.statusView.getText());
        printRows(activity.fileList);
    }

    private static void printRows(ListView list) {
        Adapter adapter = list.getAdapter();
        // A list with no adapter yet prints zero rows; the printed rows are numbered from 1.
        int count = adapter == null ? 0 : adapter.getCount();
        System.out.println("rows: " + count);
        for (int i = 0; i < count; i++) {
            System.out.println("[" + (i + 1) + "] " + adapter.getItem(i));
        }
    }
}
