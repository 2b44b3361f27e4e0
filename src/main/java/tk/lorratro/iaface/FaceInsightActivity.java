/*
 * Shows a picked image and turns it into face-analysis results. An image arrives from the intent
 * extra, the picker (request 7), the editor or a crop result. It is loaded as a scaled bitmap and
 * copied into ImageActions.pickedBitmap, and a PickedImageTask is queued on taskRunner. Face
 * detection runs through ML Kit, and its results come back in callback objects that reach views
 * through the static getters and setters. The static fields belong to the class, not to one
 * screen, so resultText, imageUri and the flags carry over when the activity is recreated.
 * onCreate must build the views before resetState runs, and onStop and onDestroy cancel tasks and
 * stop speech.
 */
package tk.lorratro.iaface;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.api.services.vision.v1.model.AnnotateImageResponse;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.google.api.services.vision.v1.model.FaceAnnotation;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tk.lorratro.iaface.adapter.CustomSpinner;

import unnamed.AppUtils;
import unnamed.BackPressCallback;
import unnamed.BaseTask;
import unnamed.BitmapUtils;
import unnamed.ClickHandler;
import unnamed.DetectionFailureListener;
import unnamed.Diagnostics;
import unnamed.DrawerToggle;
import unnamed.FaceAdapter;
import unnamed.FaceDetectionCallback;
import unnamed.FaceUtils;
import unnamed.FloatFormatter;
import unnamed.ImageActions;
import unnamed.ItemClickHandler;
import unnamed.ItemLongClickHandler;
import unnamed.PermissionRunnable;
import unnamed.PickedImageTask;
import unnamed.PostedRunnable;
import unnamed.ResultTask;
import unnamed.ShareRunnable;
import unnamed.SpeechHelper;
import unnamed.SpinnerSelectionHandler;
import unnamed.StringUtils;
import unnamed.SuccessListener;
import unnamed.SystemUtils;
import unnamed.TaskExecutor;

/**
 * Implements the navigation listener so that taps on drawer items come to
 * onNavigationItemSelected.
 */
public class FaceInsightActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Read from the launching intent in onCreate. When it is non-null, onResume posts follow-up
     * work, and the history item passes it on to a new instance.
     */
    public static Uri imageUri;
    public static Canvas canvas;
    public static Bitmap sourceBitmap, targetBitmap;
    public static TextToSpeech textToSpeech;
    /**
     * Holds the text that share and text-to-speech use. It is static, so a non-empty value left by
     * an earlier instance makes onCreate call resetState.
     */
    public static String resultText = "";
    /**
     * resetState picks the status text and icon from faceMode: 1, 2 and 3 each have their own, and
     * any other value falls back to the no-image message.
     */
    public static int faceMode, pickedImageCount, rotationDegrees;
    /**
     * resetState clears cloudFailed. While it is set, a synchronous detection error also shows the
     * cloud error note.
     */
    public static boolean imageEditEnabled, cloudFailed, cloudRequestRunning;
    public TextView titleView, statusView, actionView;
    public ProgressBar progressBar, secondaryProgressBar;
    public ImageView modeIcon, loadingIcon;
    public ImageView imageView;
    public FaceAdapter resultAdapter;
    public TaskExecutor taskRunner;
    /**
     * resetState and onStop each cancel whichever of these two tasks is non-null. processBitmap
     * sets currentTask.
     */
    public BaseTask currentTask, pendingTask;
    public CustomSpinner modeSpinner;
    public ListView resultList;
    public ArrayList resultItems;
    /**
     * Handler code 0, attached to actionView in onCreate. The floating button gets its own handler
     * with code 1.
     */
    public final ClickHandler actionClickListener = new ClickHandler(this, 0);

    /**
     * These static setters and the getters below let callback classes reach this instance's
     * fields.
     */
    public static void setResultAdapter(FaceInsightActivity activity, FaceAdapter adapter) { activity.resultAdapter = adapter; }
    public static void setResultItems(FaceInsightActivity activity, ArrayList list) { activity.resultItems = list; }

    /**
     * Shows both loading indicators and starts an ML Kit detector with landmarks, classification,
     * tracking and a minimum face size of 0.10 of the image width. The bitmap is passed with
     * rotation 0, so it must already be upright. Results go to SuccessListener with code 11, and
     * failures go to DetectionFailureListener.
     */
    public static void runBoundingBoxDetection(FaceInsightActivity activity, Bitmap bitmap) {
        try {
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.loadingIcon.setVisibility(View.VISIBLE);
            FaceDetection.getClient(new FaceDetectorOptions.Builder().setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL).setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL).setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL).setMinFaceSize(0.10F).enableTracking().build()).process(InputImage.fromBitmap(bitmap, 0)).addOnSuccessListener(new SuccessListener(activity, 11)).addOnFailureListener(new DetectionFailureListener(activity));
        }
        catch (Throwable e) {
            // Only errors thrown while building or submitting the request land here, so the
            // indicators shown above are hidden again at once.
            activity.progressBar.setVisibility(View.GONE);
            activity.loadingIcon.setVisibility(View.GONE);

            Diagnostics.logError(activity, "FaceInsightActivity", "Face Detection Engine for bounding boxes Error.\n");
        }
    }

    public static void runFaceDetection(FaceInsightActivity activity, Bitmap bitmap) {
        // The one-element array is shared by both callback objects and the catch block, so each
        // can record or read the latest error text.
        String[] detectionErrorRef = new String[1];
        detectionErrorRef[0] = "";
        try {
            activity.statusView.setText(R.string.processing);
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.loadingIcon.setVisibility(View.VISIBLE);
            // The same detector setup as the bounding-box path. Here one FaceDetectionCallback
            // instance handles success and another handles failure, and both share
            // detectionErrorRef.
            FaceDetection.getClient(new FaceDetectorOptions.Builder().setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL).setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL).setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL).setMinFaceSize(0.10F).enableTracking().build()).process(InputImage.fromBitmap(bitmap, 0)).addOnSuccessListener(new FaceDetectionCallback(activity, detectionErrorRef)).addOnFailureListener(new FaceDetectionCallback(activity, detectionErrorRef));
        }
        catch (Throwable e) {
            activity.progressBar.setVisibility(View.GONE);
            activity.loadingIcon.setVisibility(View.GONE);
            // Only reached for synchronous errors. The message is stored in detectionErrorRef as
            // well as shown, and the cloud note is added only when cloudFailed is set.
            String message = activity.getResources().getString(R.string.tolocudet);
            detectionErrorRef[0] = message;
            if (cloudFailed) activity.statusView.setText(String.format(Locale.US, "%s\n\n%s", message, activity.getResources().getString(R.string.error_loc)));
            else activity.statusView.setText(message);

            Diagnostics.logError(activity, "FaceInsightActivity", "Face Detection Engine Error.\n");
        }
    }

    public static void speakOrStop(FaceInsightActivity activity) {
        activity.toggleSpeech();
    }

    /**
     * Returns a two-element array: a status string and then the face-annotation list or null, so
     * callers must cast each slot. If getResponses() is null, the NPE is caught and the status
     * becomes error_loc1, a newline, then nofacedet. A response with faces gives success. A
     * response with no fields, or one with no faces, gives plain nofacedet.
     */
    public static Object[] parseAnnotations(FaceInsightActivity activity, BatchAnnotateImagesResponse response) {
        List<FaceAnnotation> annotations = null;
        AnnotateImageResponse imageResponse = null;
        String prefix = "";
        try {
            imageResponse = response.getResponses().get(0);
        }
        catch (NullPointerException e) {
            prefix = StringUtils.newBuilder(activity.getResources().getString(R.string.error_loc1)).append("\n").toString();
        }
        String statusMessage;
        // isEmpty is true for a response with no fields set, which is treated the same as having
        // no faces.
        if (imageResponse != null && !imageResponse.isEmpty()) {
            try {
                annotations = imageResponse.getFaceAnnotations();
            }
            catch (NullPointerException e) {}
            if (annotations != null && !annotations.isEmpty()) statusMessage = activity.getResources().getString(R.string.success);
            else statusMessage = activity.getResources().getString(R.string.nofacedet);
        }
        else statusMessage = StringUtils.newBuilder(prefix).append(activity.getResources().getString(R.string.nofacedet)).toString();
        return new Object[]{statusMessage, annotations};
    }
    public static void setResultText(String text) {
        resultText = text;
    }

    // Scores facial proportions by their distance from the golden ratio.
    public static float computeFaceScore(float leftEyeToNose, float rightEyeToNose, float noseWidth, float noseToChin, float mouthToChin, float mouthWidth, float noseToMouth, float leftEyeToMouthRight, float rightEyeToMouthLeft, float leftEyeToChin, float rightEyeToChin) {
        // Each ratio term is zero when that ratio equals 1.618034, so ideal proportions score 10.
        // For example, noseToChin = 16.18 with mouthToChin = 10 costs nothing, while
        // noseToChin / mouthToChin = 2.118 costs 0.5 * 2 = 1.0. A zero divisor gives an infinite or
        // NaN score, not an exception.
        return 10.0F - Math.abs(1.618034F - noseToChin / mouthToChin) * 2.0F - Math.abs(1.618034F - noseToChin / leftEyeToNose) - Math.abs(1.618034F - noseToChin / rightEyeToNose) - Math.abs(1.618034F - noseWidth / noseToMouth) * 2.0F - Math.abs(1.618034F - mouthWidth / noseWidth) * 2.0F - Math.abs(1.0F - (leftEyeToNose + rightEyeToNose) / (leftEyeToNose + rightEyeToNose)) * 100.0F - Math.abs(1.0F - (leftEyeToMouthRight + rightEyeToMouthLeft) / (leftEyeToMouthRight + rightEyeToMouthLeft)) * 100.0F - Math.abs(1.0F - (leftEyeToChin + rightEyeToChin) / (leftEyeToChin + rightEyeToChin)) * 100.0F;
    }

    public static FaceAdapter getResultAdapter(FaceInsightActivity activity) {
        return activity.resultAdapter;
    }

    public static ImageView getModeIcon(FaceInsightActivity activity) {
        return activity.modeIcon;
    }

    public static ProgressBar getProgressBar(FaceInsightActivity activity) {
        return activity.progressBar;
    }

    public static ImageView getLoadingIcon(FaceInsightActivity activity) {
        return activity.loadingIcon;
    }

    public static TextView getStatusView(FaceInsightActivity activity) {
        return activity.statusView;
    }

    /**
     * Returns the screen to its starting state for the current faceMode. It cancels running tasks,
     * resets the picked-image count and the cloud flag, and hides the action view, the result list
     * and the second progress bar.
     */
    public final void resetState() {
        if (currentTask != null) currentTask.cancel();
        if (pendingTask != null) pendingTask.cancel();
        pickedImageCount = 0;
        cloudFailed = false;
        actionView.setText("");
        actionView.setVisibility(View.GONE);
        if (faceMode == 1) {
            statusView.setText(getResources().getString(R.string.mode_default));
            modeIcon.setImageDrawable(FloatFormatter.getDrawable(this, R.drawable.camera_mode));
        }
        else if (faceMode == 2) {
            statusView.setText(getResources().getString(R.string.errloc));
            modeIcon.setImageDrawable(FloatFormatter.getDrawable(this, R.drawable.upload_mode));
        }
        else if (faceMode == 3) {
            statusView.setText(getResources().getString(R.string.mode_hp));
            modeIcon.setImageDrawable(FloatFormatter.getDrawable(this, R.drawable.help_mode));
        }
        else {
            statusView.setText(getResources().getString(R.string.noimageerror));
            modeIcon.setImageDrawable(FloatFormatter.getDrawable(this, R.drawable.upload_mode));
        }
        resultList.setVisibility(View.GONE);
        secondaryProgressBar.setVisibility(View.GONE);

        // Clearing the adapter and calling notifyDataSetChanged lets the ListView drop its old
        // rows. Either reference may still be null before results were ever shown.
        if (resultItems != null) resultItems.clear();
        if (resultAdapter != null) {
            resultAdapter.clear();
            resultAdapter.notifyDataSetChanged();
        }

        // An empty resultText makes share show the nothing-to-share toast. It also keeps the next
        // onCreate from resetting again.
        resultText = "";

        // Only a hint to the runtime to collect the large bitmaps released above.
        System.gc();
    }

    /**
     * Stores an immutable ARGB_8888 copy in the shared ImageActions.pickedBitmap, then queues the
     * original bitmap in a PickedImageTask. A null bitmap, or any throw from copying or queuing,
     * goes to handleImageError. If taskRunner is not yet built, the error is only logged.
     */
    public final void processBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                ImageActions.pickedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                currentTask = new PickedImageTask(0, this, bitmap);
                if (taskRunner != null) taskRunner.execute(currentTask);
                else AppUtils.logError("FaceInsightActivity", "Null preparation task.", this, null, false);
            }
            catch (Throwable throwable) {
                AppUtils.handleImageError(this, throwable);
            }
        }
        else AppUtils.handleImageError(this, null);
    }

    /**
     * Loads the image scaled down to the limit from getMaxImageSize and hands it to processBitmap.
     * A load that returns null therefore also ends in handleImageError with a null cause.
     */
    public final void processUri(Uri uri) {
        if (uri != null) {
            try {
                processBitmap(SystemUtils.loadScaledBitmap(this, uri, AppUtils.getMaxImageSize(this), true));
            } catch (Throwable throwable) {
                AppUtils.handleImageError(this, throwable);
            }
        }
        else AppUtils.handleImageError(this, null);
    }
    /**
     * Works as a toggle. If speech is playing it stops, and otherwise it starts reading
     * resultText. Toasts appear only on the main thread of a live context, so a call from a
     * background thread changes speech silently.
     */
    public final void toggleSpeech() {
        if (textToSpeech != null && textToSpeech.isSpeaking()) {
            if (SystemUtils.isContextAlive(this) && SystemUtils.isOnMainThread()) {
                Toast.makeText(this, R.string.g_c, Toast.LENGTH_LONG).show();
            }
            SpeechHelper.stop();
        }
        else {
            if (SystemUtils.isContextAlive(this) && SystemUtils.isOnMainThread()) {
                Toast.makeText(this, R.string.p_c, Toast.LENGTH_LONG).show();
            }
            // Strips "#" and "->" before speaking, so "# Score -> 8" is read as " Score  8". The
            // returned engine replaces the static one that onDestroy shuts down.
            textToSpeech = SpeechHelper.speak(this, null, resultText.replace("#", "").replace("->", ""));
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With editing on, a picked image goes to the editor instead of being
        // processed now. If the editor cannot be opened, the image is processed directly.
        if (requestCode == 7 && resultCode == RESULT_OK && data != null) {
            if (imageEditEnabled) {
                // This local shadows the static imageUri, so picking an image does not change the
                // value that onResume and the history item use.
                Uri imageUri = data.getData();
                if (imageUri != null) {
                    try {
                        BitmapUtils.openEditor(this, imageUri);
                        return;
                    } catch (Throwable throwable) {
                        AppUtils.logError("ImageUtils", "Image editing engine error", this, throwable, true);
                    }
                }
            }
            processUri(data.getData());
        }
        else if (requestCode == 9 && resultCode == RESULT_OK) {
            // Request 9 with RESULT_OK runs a ResultTask with code 1 and needs no intent data.
            ResultTask resultTask = new ResultTask(this, 1);
            taskRunner.execute(resultTask);
        }
        else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // Reads the output URI that uCrop stores under its own extra key and processes it the
            // same way as a picked image.
            if (data != null) processUri(data.getParcelableExtra("com.yalantis.ucrop.OutputUri"));
            else AppUtils.logError("FaceInsightActivity", "Null intent.", this, null, false);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so diagnostics are ready before the base class restores any
        // state.
        Diagnostics.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faceinsightactivity);
        imageUri = getIntent().getParcelableExtra("imagePathExtra");
        // pickedBitmap is static, so it is cleared here to stop a new screen from reusing the
        // bitmap of an earlier one.
        ImageActions.pickedBitmap = null;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        DrawerToggle toggle = new DrawerToggle(this, drawer, toolbar);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        progressBar = findViewById(R.id.progress_bar);
        titleView = findViewById(R.id.analyzed_faces);
        statusView = findViewById(R.id.result_field);
        actionView = findViewById(R.id.action_button);
        actionView.setOnClickListener(actionClickListener);
        resultList = findViewById(R.id.list_view);
        resultList.setOnItemClickListener(new ItemClickHandler(this, 1));
        resultList.setOnItemLongClickListener(new ItemLongClickHandler(this));
        secondaryProgressBar = findViewById(R.id.progress_bar2);
        modeSpinner = findViewById(R.id.mode_spinner);
        modeSpinner.setOnItemSelectedListener(new SpinnerSelectionHandler(this, 0));
        modeIcon = findViewById(R.id.mode_icon);
        loadingIcon = findViewById(R.id.loading_icon);
        imageView = findViewById(R.id.image_view);
        findViewById(R.id.action_button_fab).setOnClickListener(new ClickHandler(this, 1));
        // Must come after every view lookup above, because resetState writes to actionView,
        // statusView, modeIcon, resultList and the second progress bar. It does not use
        // taskRunner, which is created next.
        if (!resultText.isEmpty()) resetState();
        taskRunner = new TaskExecutor();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Skips inflating the menu when the view is drawn in a layout preview.
        if (!findViewById(android.R.id.content).getRootView().isInEditMode()) getMenuInflater().inflate(R.menu.faceinsightactivity, menu);
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, 1));
        return true;
    }

    @Override
    public final void onDestroy() {
        // Shuts down the executor before the base teardown. The static speech engine is then shut
        // down, and any error from it is ignored.
        if (taskRunner != null) taskRunner.shutdown();
        super.onDestroy();
        try {
            if (textToSpeech != null) textToSpeech.shutdown();
        }
        catch (Throwable ignored) {}
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public final boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The history item opens a new instance of this activity with the current imageUri as its
        // extra. Every item, matched or not, closes the drawer.
        int id = item.getItemId();
        Uri uri = imageUri;
        switch (id) {
            case R.id.nav_sv:
                SystemUtils.openSecondaryLink(this);
                break;
            case R.id.nav_hist:
                Intent intent = new Intent(this, FaceInsightActivity.class);
                intent.putExtra("imagePathExtra", uri);
                startActivity(intent);
                break;
            case R.id.nav_ad:
                SystemUtils.openPrimaryLink(this);
                break;
        }
        ((DrawerLayout)findViewById(R.id.drawer_layout)).closeDrawers();
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // These checks are separate ifs, not an else chain. Items without an early return fall
        // through to the base class.
        if (id == R.id.action_crop) ImageActions.startCrop(this, false);
        if (id == R.id.action_shr) {
            if (resultText == null || resultText.isEmpty()) {
                if (SystemUtils.isContextAlive(this) && SystemUtils.isOnMainThread()) {
                    Toast.makeText(this, R.string.g_n, Toast.LENGTH_LONG).show();
                }
            }
            else {
                // The shared text is "■ ", the title, a blank line, then resultText.
                String header = String.format(Locale.US, "■ %s", titleView.getText());
                String shareText = StringUtils.concat(header, "\n\n", resultText);
                // Each share gets a single-thread executor. shutdown lets the submitted task
                // finish and then frees the thread.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new ShareRunnable(1, this, shareText));
                executor.shutdown();
            }
        }
        if (id == R.id.action_tts) toggleSpeech();
        if (id == R.id.action_hpmode) {
            Intent intent = new Intent(this, BatchActivity.class);
            intent.putExtra("batchModeExtra", 3);
            startActivity(intent);
            return true;
        }
        if (id == R.id.action_readcr) {
            AppUtils.showReadme(this);
            return true;
        }
        if (id == R.id.action_rotateimg) ImageActions.rotateImage(this);
        if (id == R.id.action_3dm) {
            FaceUtils.show3dModel(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues only for request 2 with the first permission granted. The follow-up runs on a
        // background thread, and a RuntimeException from the executor is dropped.
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new PermissionRunnable(this, 1));
                executor.shutdown();
            }
            catch (RuntimeException ignored) {}
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Posting to the spinner makes the runnable run on the main thread after onResume returns
        // and the view can handle it.
        if (imageUri != null) modeSpinner.post(new PostedRunnable(this, 9));
    }

    @Override
    public final void onStop() {
        // Stops speech and cancels both tasks before the base onStop, so no work finishes against
        // a screen that is not visible.
        SpeechHelper.stop();
        if (currentTask != null) currentTask.cancel();
        if (pendingTask != null) pendingTask.cancel();
        super.onStop();
    }
}
