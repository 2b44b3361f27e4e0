/*
 * An activity that runs face analysis over the files in a folder the user picks and then exports
 * the results. onActivityResult keeps the picked tree uri, persists access to it, and starts a
 * BatchTask on a TaskExecutor, publishing the task's id in currentTaskId. loadBatch, given a task
 * id and a uri, decodes each image and hands it to detectFaces, then blocks on lock until
 * checkBatchDone clears awaitingDetection, so only one image is in detection at a time.
 * checkBatchDone and finishBatch act only for the current task id, and finishBatch posts the final
 * counts to the UI thread. Most state is static and is shared between the loading thread, the ML
 * Kit callbacks and the UI.
 */
package tk.lorratro.iaface;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.DocumentsContract;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppUtils;
import unnamed.BackPressCallback;
import unnamed.BaseTask;
import unnamed.BatchDoneRunnable;
import unnamed.BatchItem;
import unnamed.BatchTask;
import unnamed.CancelDialogListener;
import unnamed.ClickHandler;
import unnamed.CommonUtils;
import unnamed.DetectionListener;
import unnamed.Diagnostics;
import unnamed.DocumentHandle;
import unnamed.DrawerToggle;
import unnamed.FaceAdapter;
import unnamed.FaceAnalysisTask;
import unnamed.FaceUtils;
import unnamed.ItemClickHandler;
import unnamed.ItemLongClickHandler;
import unnamed.OptionsHelper;
import unnamed.ResourceCleaner;
import unnamed.SaveDialogListener;
import unnamed.ShareRunnable;
import unnamed.SystemUtils;
import unnamed.TaskExecutor;
import unnamed.UiMessageRunnable;

public class BatchActivity
extends AppCompatActivity
implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * The save and copy menu items need this to be non-null and non-empty; otherwise they show a
     * no-data warning.
     */
    public static String batchSummary = "";
    /**
     * Tree uri picked in onActivityResult. Copy, save and file writing use it, and onDestroy
     * releases its permission.
     */
    public static Uri batchUri;
    /**
     * Only the read and write grant bits of the result intent's flags. onActivityResult takes
     * these bits as a persistable permission, and onDestroy releases them.
     */
    public static int accessFlags;
    /**
     * Count of file entries in the picked folder, including non-images that are later skipped.
     */
    public static int totalCount;
    /**
     * Counts decoded bitmaps that were handed to detection.
     */
    public static int loadedCount;
    /**
     * Counts non-image, undecodable or throwing entries. checkBatchDone subtracts it from
     * totalCount to find what is still outstanding.
     */
    public static int skippedCount;
    /**
     * Set true when the class loads and again as each batch starts. checkBatchDone clears it when
     * it reports completion, so finishBatch runs from there only while it is true.
     */
    public static boolean completionPending;
    public static boolean resultsSaved;
    /**
     * isBusy also reports busy when this is true, even if the progress bar is gone.
     */
    public static boolean busy;
    /**
     * Handshake flag between the loading loop and checkBatchDone. It is read and written only
     * while holding lock.
     */
    public static boolean awaitingDetection;
    public static boolean cancelled;
    /**
     * Id of the most recently started batch task. checkBatchDone and finishBatch ignore calls that
     * carry any other id.
     */
    public static long currentTaskId;
    /**
     * Monitor used by the loading loop to wait for one detection at a time. It is created in the
     * static initializer.
     */
    public static final Object lock;
    public static boolean speaking;
    /**
     * Static, so it outlives a single activity instance; onDestroy shuts it down if set.
     */
    public static TextToSpeech textToSpeech;
    public ProgressBar progressBar;
    public TextView titleView;
    public TextView statusView;
    public ImageView thumbnailView;
    public ImageView iconView;
    public ListView fileList;
    public TextView itemLabelView;
    public Button speakButton;
    /**
     * One BatchItem per decoded image, in folder order. checkBatchDone reads the statuses, and the
     * copy menu item exports them.
     */
    public ArrayList<BatchItem> results;
    public ArrayList<BatchItem> loadedItems;
    public FaceAdapter unusedHelper;
    /**
     * Attached to statusView. The floating button gets a separate ClickHandler created with 0.
     */
    public final ClickHandler clickListener;
    /**
     * Created in onCreate and shut down in onDestroy. onActivityResult starts a batch only while
     * it is non-null.
     */
    public TaskExecutor taskManager;
    /**
     * Both tasks are cancelled in onStop.
     */
    public BatchTask batchTask;
    public FaceAnalysisTask secondaryTask;
    public BatchItem currentItem;
    /**
     * Released by finishBatch if it is held.
     */
    public PowerManager.WakeLock wakeLock;

    public BatchActivity() {
        this.clickListener = new ClickHandler(this, 1);
    }

    /**
     * Loads every image file under the tree uri and runs face detection on one image at a time.
     * The taskId is passed through so that late results from older tasks are ignored. A null uri
     * finishes the batch with zero counts.
     */
    public static void loadBatch(BatchActivity batchActivity, long taskId, Uri uri) {
        // With a null uri nothing is listed. The status text is set and the batch finishes with
        // zero counts.
        if (uri != null) {
            try {
                // Counters are reset before listing, so a listing failure leaves them at zero when
                // the catch path finishes the batch.
                BatchActivity.totalCount = 0;
                BatchActivity.loadedCount = 0;
                BatchActivity.skippedCount = 0;

                // Only direct children that report as files are kept. Subfolders are dropped, not
                // walked.
                DocumentHandle[] documentFiles = DocumentHandle.fromTreeUri(batchActivity, uri).listFiles();
                ArrayList<DocumentHandle> files = new ArrayList<>(documentFiles.length);
                for (DocumentHandle documentFile : documentFiles) {
                    if (documentFile.isFile()) {
                        files.add(documentFile);
                    }
                }

                // With no files at all, a UI message is shown and the batch finishes with 0 done
                // and 0 failed.
                if (!files.isEmpty()) {
                    // Every file counts toward the total. For example, 5 files of which 2 are text
                    // files give totalCount 5 and at least 2 skipped.
                    BatchActivity.totalCount = files.size();
                    batchActivity.results = new ArrayList<BatchItem>(BatchActivity.totalCount);
                    batchActivity.loadedItems = new ArrayList<BatchItem>(BatchActivity.totalCount);

                    int i = 0;
                    while (i < BatchActivity.totalCount) {
                        try {
                            DocumentHandle file = files.get(i);
                            // A second isFile check counts an entry that no longer reports as a
                            // file as skipped.
                            if (!file.isFile()) {
                                ++BatchActivity.skippedCount;
                            } else {
                                String mimeType = Diagnostics.queryColumn(file.context, file.uri, "mime_type");

                                // A directory MIME type is treated as having no type, so the test
                                // below skips it.
                                mimeType = DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType) ? null : mimeType;

                                // Only types whose part before the slash is "image" go on. For
                                // example, "image/jpeg" passes, while "application/pdf" and null
                                // are skipped.
                                if (!(mimeType == null || !mimeType.split("/")[0].equals("image"))) {
                                    // The bitmap is scaled to the app's maximum image size. A null
                                    // result is skipped without incrementing loadedCount.
                                    Bitmap bitmap = SystemUtils.loadScaledBitmap(batchActivity, file.uri, AppUtils.getMaxImageSize(batchActivity), false);
                                    if (bitmap == null) {
                                        ++BatchActivity.skippedCount;
                                    } else {
                                        // The lock stays held from adding the item through
                                        // detectFaces to wait(). wait() releases it so the
                                        // callback can take it.
                                        synchronized (lock) {
                                            try {
                                                ++BatchActivity.loadedCount;
                                                // The item gets its 1-based position in the folder
                                                // list, so the third file gets 3.
                                                BatchItem item = new BatchItem(batchActivity, i + 1, taskId, file);

                                                batchActivity.results.add(item);

                                                // The detection callback clears this flag only while
                                                // holding lock. A callback on another thread
                                                // therefore cannot clear it before wait() releases
                                                // the lock, and a detection that fails to start
                                                // clears it before the loop below.
                                                BatchActivity.awaitingDetection = true;

                                                // If detectFaces throws internally, it marks the
                                                // item failed and calls checkBatchDone on this same
                                                // thread. Java monitors are reentrant, so that call
                                                // can take lock again and clear the flag before the
                                                // loop below runs.
                                                batchActivity.detectFaces(taskId, item, bitmap);

                                                // Process one image at a time until detection reports back
                                                while (BatchActivity.awaitingDetection) {
                                                    // The loop re-checks the flag after every wake-up,
                                                    // so a spurious wake-up does not move on to the next
                                                    // file.
                                                    lock.wait();
                                                }
                                            } catch (InterruptedException e) {
                                                // On interrupt, the stack trace is printed and the
                                                // loop goes on to the next file without waiting for
                                                // this one's detection.
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else {
                                    ++BatchActivity.skippedCount;
                                }
                            }
                        } catch (Throwable t) {
                            // Any failure on one entry counts it as skipped and does not stop the
                            // loop.
                            ++BatchActivity.skippedCount;
                        }
                        ++i;
                    }
                    // A final check after the loop handles the case where trailing entries were
                    // skipped, or every entry was skipped and no detection ever ran.
                    batchActivity.checkBatchDone(taskId);
                } else {
                    if (SystemUtils.isContextAlive(batchActivity)) {
                        batchActivity.runOnUiThread(new UiMessageRunnable(batchActivity, 0));
                        Diagnostics.logError(batchActivity, "BatchActivity", "Cannot load any file in the specified path.\n");
                    }
                    batchActivity.finishBatch(taskId, 0, 0);
                }
            } catch (Throwable t) {
                // A failure while listing or setting up finishes the batch with zero counts before
                // logging.
                batchActivity.finishBatch(taskId, 0, 0);
                Diagnostics.logError(batchActivity, "BatchActivity", "Batch initialization fail.\n");
            }
        } else {
            batchActivity.statusView.setText(R.string.status_batch_init_failed);
            batchActivity.finishBatch(taskId, 0, 0);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 with RESULT_OK.
        if (requestCode == 3 && resultCode == RESULT_OK && data != null) {
            // The picked document tree uri.
            BatchActivity.batchUri = data.getData();
            // Masking with 3 keeps only the read (1) and write (2) grant bits. For example, flags
            // 0x43 become 3.
            BatchActivity.accessFlags = data.getFlags() & 3;

            try {
                // Persisting the grant keeps the folder readable beyond this result. A failure is
                // only logged, and the batch still starts.
                this.getContentResolver().takePersistableUriPermission(BatchActivity.batchUri, BatchActivity.accessFlags);
            } catch (Throwable t) {
                Diagnostics.logError(this, "b9", "Persistent permission take error\n");
            }

            // A batch starts only with a uri and while isBusy is false. Either failure logs the
            // same double-invocation message.
            if (BatchActivity.batchUri != null && !this.isBusy()) {
                try {
                    this.batchTask = new BatchTask(this, 0);
                } catch (Throwable t) {
                    // A failed construction is logged, and the null check below then decides
                    // whether anything runs.
                    AppUtils.logError("BatchActivity", this, t);
                }

                if (this.taskManager != null && this.batchTask != null) {
                    this.taskManager.execute(this.batchTask);

                    BaseTask task = this.batchTask;
                    long taskId;
                    synchronized (task) {
                        // The id is read under the task's own monitor and then published as
                        // currentTaskId, so later completion calls from this task are accepted.
                        taskId = task.id;
                    }
                    BatchActivity.currentTaskId = taskId;
                    // Returning here skips the null-task log below.
                    return;
                }
                Diagnostics.logError(this, "BatchActivity", "Null batch task.\n");
            } else {
                Diagnostics.logError(this, "BatchActivity", "Double async invocation.\n");
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Diagnostics is initialized before super.onCreate, so it is ready for the rest of setup.
        Diagnostics.init(this);
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_batch);

        this.getIntent().getIntExtra("batchModeExtra", -1);
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        DrawerLayout drawerLayout = this.findViewById(R.id.drawer_layout);

        DrawerToggle drawerToggle = new DrawerToggle(this, drawerLayout, toolbar);

        drawerLayout.addDrawerListener(drawerToggle);

        // Syncing after adding the listener makes the toolbar icon match the drawer's current open
        // or closed state.
        drawerToggle.syncState();
        ((NavigationView) this.findViewById(R.id.drawer_view)).setNavigationItemSelectedListener(this);
        this.progressBar = this.findViewById(R.id.progress_bar_batch);

        this.titleView = this.findViewById(R.id.title_text_view_batch);
        this.statusView = this.findViewById(R.id.subtitle_text_view_batch);
        this.statusView.setOnClickListener(this.clickListener);
        this.thumbnailView = this.findViewById(R.id.nav_head_image);
        this.iconView = this.findViewById(R.id.icon_batch);
        this.fileList = this.findViewById(R.id.list_view_batch);
        this.fileList.setOnItemClickListener(new ItemClickHandler(this, 0));
        this.fileList.setOnItemLongClickListener(new ItemLongClickHandler(this));
        this.findViewById(R.id.fab_batch).setOnClickListener(new ClickHandler(this, 0));

        // Each activity instance gets its own executor, which onDestroy shuts down.
        this.taskManager = new TaskExecutor();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Menu inflation is skipped when the view is in layout-editor mode.
        if (!this.findViewById(android.R.id.content).getRootView().isInEditMode()) {
            this.getMenuInflater().inflate(R.menu.navigation, menu);
        }
        // The back-press callback is tied to this activity's lifecycle, so it is removed when the
        // activity is destroyed.
        this.getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, 0));

        return true;
    }

    @Override
    public final void onDestroy() {
        if (BatchActivity.batchUri != null) {
            // Releases the persisted grant taken in onActivityResult, using the same flag bits.
            SystemUtils.releaseUriPermission(this, BatchActivity.accessFlags, BatchActivity.batchUri);
        }
        if (this.taskManager != null) {
            this.taskManager.shutdown();
        }
        super.onDestroy();
        // Errors while shutting down text-to-speech are swallowed, so they cannot affect teardown,
        // which has already run.
        try {
            if (BatchActivity.textToSpeech != null) {
                BatchActivity.textToSpeech.shutdown();
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.nav_rate:
                SystemUtils.rateApp(this);
            break;
            case R.id.nav_new:
                Intent intent = new Intent(this, FaceInsightActivity.class);
                // A null image path starts the analysis activity with no preselected image.
                intent.putExtra("imagePathExtra", (Parcelable) null);
                this.startActivity(intent);
            break;
            case R.id.nav_share:
                SystemUtils.shareApp(this);
            break;
            default:
            break;
        }
        // The drawer closes for every item, including unknown ones. Returning true marks the item
        // as handled.
        DrawerLayout drawerLayout = this.findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawers();
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // The id checks are separate ifs, not else-ifs. Only settings and feedback return early;
        // the others fall through to super.
        int id = menuItem.getItemId();
        if (id == R.id.bt_landmarks) {
            OptionsHelper.showLandmarkOptions(this, false);
        }
        if (id == R.id.bt_genpdf) {
            // Saving needs a summary, no running batch and the main thread, because it builds a
            // dialog. Otherwise a warning is shown only if the context is still alive.
            if (BatchActivity.batchSummary != null && !BatchActivity.batchSummary.isEmpty() && !this.isBusy() && SystemUtils.isOnMainThread()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                TextView messageText = new TextView(this);
                messageText.setText(this.getResources().getString(R.string.message_save_batch));

                EditText nameInput = new EditText(this);

                // The message and the name field are stacked vertically with 20 pixels of padding.
                // The save listener reads the name from nameInput.
                LinearLayout dialogLayout = new LinearLayout(this);
                dialogLayout.setPadding(20, 20, 20, 20);
                dialogLayout.setOrientation(LinearLayout.VERTICAL);
                dialogLayout.addView(messageText);
                dialogLayout.addView(nameInput);
                builder.setView(dialogLayout);
                builder.setTitle(this.getResources().getString(R.string.action_sib));
                builder.setPositiveButton("Ok", new SaveDialogListener(this, nameInput)).setNegativeButton(this.getResources().getString(R.string.cancel), new CancelDialogListener());

                builder.show();
            } else if (SystemUtils.isContextAlive(this)) {
                Toast.makeText(this, R.string.warning_batch_nodata, Toast.LENGTH_LONG).show();
            }
        }

        if (id == R.id.bt_copybatch) {
            if (BatchActivity.batchSummary != null && !BatchActivity.batchSummary.isEmpty() && !this.isBusy()) {
                StringBuilder builder = new StringBuilder();
                // A summary without any result items still counts as no data.
                if (this.results == null || this.results.isEmpty()) {
                    if (SystemUtils.isContextAlive(this) && SystemUtils.isOnMainThread()) {
                        Toast.makeText(this, R.string.warning_nodata, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The header holds the title, the operation, the source folder path and the
                    // summary, followed by four blank-line separators.
                    builder.append("\u25a0 ").append(this.titleView.getText()).append("\n").append(this.getResources().getString(R.string.action_operation)).append(": ").append(this.getResources().getString(R.string.insight)).append("\n").append(this.getResources().getString(R.string.txt_source)).append(": ").append(BatchActivity.batchUri.getPath()).append("\n").append(BatchActivity.batchSummary).append("\n\n\n\n");

                    // Each item adds its file name and result text in folder order.
                    for (BatchItem item : this.results) {
                        builder.append(this.getResources().getString(R.string.txt_file)).append(": ").append(item.fileName).append("\n\n").append(this.getResources().getString(R.string.txt_results)).append("\n\n").append(item.resultText).append("\n\n\n\n");
                    }
                    String batchData = builder.toString();
                    // The key_result_save_on_device preference defaults to false, so sharing is
                    // the default export path.
                    if (FaceUtils.getPreferences(this).getBoolean(this.getResources().getString(R.string.key_result_save_on_device), false)) {
                        try {
                            // The text is written into the same picked folder as a timestamped
                            // file with the "iat_results" prefix. A null result or an exception
                            // shows an error toast.
                            if (SystemUtils.createTimestampedFile(this, DocumentHandle.fromTreeUri(this, BatchActivity.batchUri), "iat_results", batchData) != null) {
                                FaceUtils.showAlert(this, this.getResources().getString(R.string.message_success_file), this.getResources().getString(R.string.message_success_description));
                            } else if (SystemUtils.isContextAlive(this) && SystemUtils.isOnMainThread()) {
                                Toast.makeText(this, R.string.warning_error, Toast.LENGTH_LONG).show();
                            }
                        } catch (Throwable t) {
                            if (SystemUtils.isContextAlive(this) && SystemUtils.isOnMainThread()) {
                                Toast.makeText(this, R.string.warning_error, Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // The share work runs on a one-off single thread. shutdown() does not
                        // cancel the already submitted runnable; it only lets the thread end
                        // afterwards.
                        ExecutorService service = Executors.newSingleThreadExecutor();
                        service.execute(new ShareRunnable(1, this, batchData));
                        service.shutdown();
                    }
                }
            } else if (SystemUtils.isContextAlive(this) && SystemUtils.isOnMainThread()) {
                Toast.makeText(this, R.string.warning_nodata, Toast.LENGTH_LONG).show();
            }
        }

        if (id == R.id.bt_settings) {
            AppUtils.openSettings(this);
            return true;
        }
        if (id == R.id.bt_languagecode) {
            OptionsHelper.showLanguageOptions(this);
        }
        if (id == R.id.bt_feedback) {
            CommonUtils.sendFeedback(this);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2 && grantResults.length > 0) {
            int result = grantResults[0];
        }
    }

    @Override
    public final void onStop() {
        // Resources are released and any running tasks are cancelled whenever the activity stops
        // being visible.
        ResourceCleaner.release();

        if (this.batchTask != null) {
            this.batchTask.cancel();
        }

        if (this.secondaryTask != null) {
            this.secondaryTask.cancel();
        }

        super.onStop();
    }

    /**
     * onActivityResult and the export menu items refuse to start while this returns true.
     */
    public final boolean isBusy() {
        // The activity counts as busy while the progress bar is visible or
        // invisible.
        return this.progressBar.getVisibility() != View.GONE || BatchActivity.busy;
    }

    /**
     * The method is synchronized on the activity, so the detection callbacks and the loading
     * thread count statuses one at a time. Calls with a stale id return without touching any flag.
     */
    public final synchronized void checkBatchDone(long taskId) {
        if (taskId == BatchActivity.currentTaskId) {
            int doneCount = 0;
            int failedCount = 0;
            // When every entry was skipped, the batch finishes with the whole total as failed and
            // completionPending is not checked. For example, 3 non-image files give
            // finishBatch(id, 0, 3).
            if (BatchActivity.skippedCount >= BatchActivity.totalCount) {
                this.finishBatch(taskId, 0, BatchActivity.totalCount);
            } else {
                for (BatchItem item : this.results) {
                    // Status 2 is counted in doneCount and status 3 in failedCount. Items with any
                    // other status are still in progress.
                    if (item.status == 2) {
                        ++doneCount;
                    }
                    if (item.status != 3) continue;
                    ++failedCount;
                }
                int handledCount = doneCount + failedCount;
                // Example: 10 files, 2 skipped, 6 done and 2 failed give remaining 0, and the
                // batch finishes. With 5 done, remaining is 1 and nothing happens yet.
                int remaining = BatchActivity.totalCount - (handledCount + BatchActivity.skippedCount);
                if (remaining == 0 && BatchActivity.completionPending) {
                    // Clearing the flag first means later calls that also see remaining 0 do not
                    // finish the batch a second time.
                    BatchActivity.completionPending = false;
                    this.finishBatch(taskId, doneCount, failedCount);
                }
            }
            // For the current id, the loader is woken after every check. notify wakes one waiter,
            // which is enough because only the loading loop waits on lock.
            synchronized (lock) {
                try {
                    BatchActivity.awaitingDetection = false;
                    lock.notify();
                } catch (Throwable t) {
                }
            }
        }
    }

    public final void detectFaces(long taskId, BatchItem batchItem, Bitmap bitmap) {
        try {
            // Status 1 marks the item as in progress until a listener or the catch below changes
            // it.
            batchItem.setStatus(1, taskId);
            // ALL for both classification and landmarks. The minimum face size is 10% of the image
            // width.
            FaceDetectorOptions options = new FaceDetectorOptions.Builder().setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL).setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL).setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL).setMinFaceSize(0.1f).enableTracking().build();

            // The bitmap is passed with rotation 0, so it is analysed in its stored orientation.
            InputImage image = InputImage.fromBitmap(bitmap, 0);
            // Detection runs asynchronously. Success and failure each get their own
            // DetectionListener carrying the item and task id.
            FaceDetection.getClient(options).process(image).addOnSuccessListener(new DetectionListener(this, batchItem, taskId)).addOnFailureListener(new DetectionListener(this, batchItem, taskId));
        } catch (Throwable t) {
            // A detection that cannot start marks the item failed (status 3). checkBatchDone then
            // runs so the waiting loader is released.
            batchItem.setStatus(3, taskId);
            this.checkBatchDone(taskId);
        }
    }

    public final void finishBatch(long taskId, int doneCount, int failedCount) {
        // Calls from an older task do nothing, so they neither report counts nor release the wake
        // lock.
        if (taskId == BatchActivity.currentTaskId) {
            // The counts are posted to the UI thread because finishBatch may be called from the
            // loading thread or from detection callbacks.
            this.runOnUiThread(new BatchDoneRunnable(this, doneCount, failedCount));
            if (this.wakeLock != null && this.wakeLock.isHeld()) {
                this.wakeLock.release();
            }
        }
    }

    static {
        // Starting as true lets the first batch after the class loads report completion.
        BatchActivity.completionPending = true;
        lock = new Object();
    }
}
