/*
 * Runs the main screen's image pipeline in three steps: onPreExecute shows progress, call does the
 * work for the chosen kind, and onPostExecute consumes its result. A kind-0 run wraps the picked
 * bitmap in the static canvas. Depending on faceMode, auto-analysis and network, it then
 * dispatches a kind-1 task, a FaceAnalysisTask or a FaceCompareTask through pendingTask and
 * taskRunner. A kind-1 run annotates the bitmap in the cloud, and processFaces formats each face
 * and draws onto that same canvas. Static fields on FaceInsightActivity, such as faceMode,
 * pickedImageCount, sourceBitmap, targetBitmap, canvas and cloudFailed, carry state between runs.
 */
package unnamed;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.vision.v1.model.BoundingPoly;
import com.google.api.services.vision.v1.model.FaceAnnotation;
import com.google.api.services.vision.v1.model.Landmark;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tk.lorratro.iaface.FaceInsightActivity;

/**
 * One task class that branches on kind. Kind 0 shows a picked bitmap and starts the analysis for
 * the current faceMode. Kind 1 sends a bitmap for cloud face annotation and renders the faces. Any
 * other kind loads a bitmap from a URL. For each kind, the value types onPostExecute accepts match what
 * call returns.
 */
public final class PickedImageTask extends BaseTask {
  /**
   * Chooses the branch in onPreExecute, call and onPostExecute. The value is fixed at construction.
   */
  public final int kind;
  /**
   * For kinds 0 and 1 this is the FaceInsightActivity itself. For any other kind it is an
   * ImageLoadHolder whose activity field holds it.
   */
  public final Object owner;
  /**
   * For kinds 0 and 1 this is a Bitmap, and for other kinds a URL String; the casts in call and
   * processFaces depend on it.
   */
  public final Object payload;

  /**
   * Nothing here checks that payload's type fits kind; a mismatch shows up only as a
   * ClassCastException at the first cast in call or processFaces.
   */
  public PickedImageTask(int kind, Object owner, Object payload) {
    this.kind = kind;
    this.owner = owner;
    this.payload = payload;
  }

  @Override
  public final void onPreExecute() {
    FaceInsightActivity activity;
    // default is listed first, but Java still matches cases 0 and 1 explicitly; default takes only
    // the remaining kinds.
    switch (kind) {
      default:
        // The holder is cast back here, so an owner of any other type throws ClassCastException
        // before the load begins.
        ImageLoadHolder holder = (ImageLoadHolder) this.owner;
        ((FaceInsightActivity) holder.activity).progressBar.setVisibility(View.VISIBLE);
        return;
      case 1:
        activity = (FaceInsightActivity) owner;
        // Kind 1 also shows the loading icon and a processing status; processFaces hides both
        // indicators again on every path.
        activity.statusView.setText(R.string.processing);
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.loadingIcon.setVisibility(View.VISIBLE);
        return;
      case 0:
        ((FaceInsightActivity) this.owner).progressBar.setVisibility(View.VISIBLE);
        return;
    }
  }

  @Override
  public final void onPostExecute(Object result) {
    switch (kind) {
      // Any kind other than 0 or 1 lands here, so a new kind value needs its own case or it is
      // treated as a URL load.
      default:
        ImageLoadHolder holder = (ImageLoadHolder) owner;
        try {
          FaceInsightActivity activity = (FaceInsightActivity) holder.activity;
          // The bar is hidden before the null check, so it disappears even when the load fails.
          activity.progressBar.setVisibility(View.GONE);
          // A null result is turned into an exception so that the single catch below shows the
          // load error.
          if (result == null) {
            throw new NullPointerException();
          }
          // The copy is mutable, so the bitmap can later back a Canvas.
          Bitmap bitmap = BitmapUtils.toMutableCopy((Bitmap) result);
          activity.processBitmap(bitmap);
        } catch (Throwable t) {
          // The activity is read from the holder again because the try block's local is out of
          // scope in the catch.
          FaceInsightActivity activity = (FaceInsightActivity) holder.activity;
          // A null result from call and any exception in the copy or in processBitmap all end in
          // the same load error notice.
          FaceUtils.showImageLoadError(activity);
        }
        return;
      case 1:
        // Kind-1 results are passed on whole; processFaces does the casting and the null handling.
        processFaces(result);
        return;
      case 0:
        final FaceInsightActivity activity = (FaceInsightActivity) this.owner;
        try {
          activity.progressBar.setVisibility(View.GONE);
          // call returns null when its kind-0 work throws. Throwing here routes that case to
          // handleImageError instead of drawing nothing.
          if (result == null) {
            throw new NullPointerException();
          }
          Bitmap bitmap = (Bitmap) result;
          // The canvas is static and wraps the bitmap that is shown. processFaces later draws
          // landmark circles and face boxes into this same bitmap. Canvas requires a mutable
          // bitmap; an immutable one throws IllegalStateException, which the outer catch reports.
          FaceInsightActivity.canvas = new Canvas(bitmap);
          // The drawable wraps the same bitmap object that the canvas draws into, so later
          // landmark and box drawing changes the pixels this view shows.
          BitmapDrawable bitmapDrawable = new BitmapDrawable(activity.getResources(), bitmap);
          activity.imageView.setImageDrawable(bitmapDrawable);
          Resources activityRes = activity.getResources();
          SharedPreferences pref = FaceUtils.getPreferences(activity);
          String key = activityRes.getString(R.string.key_auto_analysis);
          // If the preference has never been written, auto-analysis counts as on.
          boolean autoAnalyze = pref.getBoolean(key, true);
          // Debug mode is read once here, for the bounding-box step. faceMode is then tested
          // against 0, 2, 3 and 1 in that order; any other value matches no branch, so the image
          // is shown with no analysis and no status change.
          boolean debugMode = AppUtils.isDebugMode(activity);
          // Mode 0 falls back to runFaceDetection when there is no network or auto-analysis is
          // off. Modes 1, 2 and 3 only show a status message in that case.
          if (FaceInsightActivity.faceMode == 0) {
            int networkType = SystemUtils.getNetworkType(activity);
            // Any network type of zero or below counts as no network.
            boolean hasNetwork = networkType > 0;
            // For example, network type 1 with auto-analysis on builds a kind-1 task; network type
            // 0, or auto-analysis off, runs local detection instead.
            if (hasNetwork && autoAnalyze) {
              try {
                // The kind-1 task receives the same bitmap the canvas wraps, so its processFaces
                // draws onto the displayed image.
                PickedImageTask task = new PickedImageTask(1, activity, bitmap);
                // The task is read back from pendingTask below rather than from this local. If
                // construction throws, pendingTask keeps whatever it held before.
                activity.pendingTask = task;
              } catch (Throwable t) {
                // A construction failure is only logged. The runner then executes whatever
                // pendingTask already held, which may be a task built for an earlier image.
                AppUtils.logError("FaceInsightActivity", activity, t);
              }
              TaskExecutor runner = activity.taskRunner;
              if (runner == null) {
                // A missing runner and a missing task log the same text, so the log line alone
                // does not tell them apart.
                AppUtils.logError("FaceInsightActivity", "Null analysis task.", activity, null, false);
                // Returning early is harmless here because nothing in this branch follows the
                // dispatch.
                return;
              }
              BaseTask task = activity.pendingTask;
              if (task == null) {
                AppUtils.logError("FaceInsightActivity", "Null analysis task.", activity, null, false);
                return;
              }
              // pendingTask still points at the dispatched task afterwards; the next dispatch from
              // here overwrites it.
              runner.execute(task);
            } else {
              FaceInsightActivity.runFaceDetection(activity, bitmap);
            }
          } else if (FaceInsightActivity.faceMode == 2) {
            // Unlike mode 0, the two failure cases are told apart below. Auto-analysis is checked
            // first, so with both network and auto-analysis off, the user sees the auto-analysis
            // message.
            int networkType = SystemUtils.getNetworkType(activity);
            boolean hasNetwork = networkType > 0;
            if (hasNetwork && autoAnalyze) {
              try {
                // Mode 2 passes 1 as the last argument and mode 3 passes 2; the rest of the path
                // is the same.
                FaceAnalysisTask task = new FaceAnalysisTask(activity, bitmap, 1);
                activity.pendingTask = task;
              } catch (Throwable t) {
                AppUtils.logError("FaceInsightActivity", activity, t);
              }
              // A missing runner or task is only logged and does not return, so the debug
              // detection below still runs in that case.
              TaskExecutor runner = activity.taskRunner;
              if (runner != null) {
                BaseTask task = activity.pendingTask;
                if (task != null) {
                  runner.execute(task);
                } else {
                  AppUtils.logError("FaceInsightActivity", "Null analysis task.", activity, null, false);
                }
              } else {
                AppUtils.logError("FaceInsightActivity", "Null analysis task.", activity, null, false);
              }
              // In debug mode bounding-box detection also runs. This happens only after a cloud
              // task was dispatched, not on the status-message paths.
              if (debugMode) {
                FaceInsightActivity.runBoundingBoxDetection(activity, bitmap);
              }
            } else if (!autoAnalyze) {
              Resources statusRes = activity.getResources();
              String statusMsg = statusRes.getString(R.string.status_auto_analysis_off);
              activity.statusView.setText(statusMsg);
            } else {
              Resources statusRes = activity.getResources();
              String statusMsg = statusRes.getString(R.string.status_no_network);
              activity.statusView.setText(statusMsg);
            }
          } else if (FaceInsightActivity.faceMode == 3) {
            int networkType = SystemUtils.getNetworkType(activity);
            boolean hasNetwork = networkType > 0;
            // As in mode 2, the task is built and dispatched, and debug detection follows even
            // when dispatch only logged an error.
            if (hasNetwork && autoAnalyze) {
              try {
                FaceAnalysisTask task = new FaceAnalysisTask(activity, bitmap, 2);
                activity.pendingTask = task;
              } catch (Throwable t) {
                AppUtils.logError("FaceInsightActivity", activity, t);
              }
              TaskExecutor runner = activity.taskRunner;
              if (runner != null) {
                BaseTask task = activity.pendingTask;
                if (task != null) {
                  runner.execute(task);
                } else {
                  AppUtils.logError("FaceInsightActivity", "Null analysis task.", activity, null, false);
                }
              } else {
                AppUtils.logError("FaceInsightActivity", "Null analysis task.", activity, null, false);
              }
              if (debugMode) {
                FaceInsightActivity.runBoundingBoxDetection(activity, bitmap);
              }
            } else if (!autoAnalyze) {
              Resources statusRes = activity.getResources();
              String statusMsg = statusRes.getString(R.string.status_auto_analysis_off);
              activity.statusView.setText(statusMsg);
            } else {
              Resources statusRes = activity.getResources();
              String statusMsg = statusRes.getString(R.string.status_no_network);
              activity.statusView.setText(statusMsg);
            }
          } else if (FaceInsightActivity.faceMode == 1) {
            // Comparison needs two images. call for kind 0 raises pickedImageCount to 1 after the
            // first image and to 2 after the second. Until it reaches 2, only a prompt is shown.
            if (FaceInsightActivity.pickedImageCount != 2) {
              // For example, a third pick in mode 1 finds the count at 2 in call, raises it to 3
              // and returns that bitmap alone, so this prompt appears again.
              Resources statusRes = activity.getResources();
              String statusMsg = statusRes.getString(R.string.prompt_second_image);
              activity.statusView.setText(statusMsg);
            } else {
              int networkType = SystemUtils.getNetworkType(activity);
              boolean hasNetwork = networkType > 0;
              if (hasNetwork && autoAnalyze) {
                // Both static bitmaps were stored by call for kind 0 on the first and second runs
                // of mode 1.
                Bitmap sourceBitmap = FaceInsightActivity.sourceBitmap;
                Bitmap targetBitmap = FaceInsightActivity.targetBitmap;
                try {
                  // The compare task receives the two separate bitmaps, not the merged pair shown
                  // on screen.
                  FaceCompareTask task = new FaceCompareTask(activity, sourceBitmap, targetBitmap);
                  activity.pendingTask = task;
                } catch (Throwable t) {
                  AppUtils.logError("FaceInsightActivity", activity, t);
                }
                TaskExecutor runner = activity.taskRunner;
                if (runner != null) {
                  BaseTask task = activity.pendingTask;
                  if (task != null) {
                    runner.execute(task);
                  } else {
                    AppUtils.logError("FaceInsightActivity", "Null analysis task.", activity, null, false);
                  }
                } else {
                  AppUtils.logError("FaceInsightActivity", "Null analysis task.", activity, null, false);
                }
                // Here the bitmap is the merged pair that call returned, not a single face.
                if (debugMode) {
                  FaceInsightActivity.runBoundingBoxDetection(activity, bitmap);
                }
              } else if (!autoAnalyze) {
                Resources statusRes = activity.getResources();
                String statusMsg = statusRes.getString(R.string.status_auto_analysis_off);
                activity.statusView.setText(statusMsg);
              } else {
                Resources statusRes = activity.getResources();
                String statusMsg = statusRes.getString(R.string.status_no_network);
                activity.statusView.setText(statusMsg);
              }
            }
          }
        } catch (Throwable t) {
          // The catch covers all modes, so an exception from a preference read, a network check or
          // a status update also ends here instead of reaching the caller.
          AppUtils.handleImageError(activity, t);
        }
        break;
    }
  }

  @Override
  public final Object call() {
    // What call returns depends on kind: a Bitmap or null for kind 0, an Object[] pair for kind 1,
    // and a Bitmap or null for a URL load.
    Object source = owner;
    Object input = payload;
    Object output = null;
    switch (kind) {
      case 0:
        {
          // This cast sits outside the try, so a non-Bitmap payload throws out of call instead of
          // producing a null result.
          Bitmap bitmap = (Bitmap) input;
          try {
            // This is a local snapshot. The static field is written back with the incremented
            // value, for example 0 becomes 1 and 1 becomes 2.
            int pickedImageCount = FaceInsightActivity.pickedImageCount;
            // On the first image of a comparison, the source is stored. The branch then falls
            // through, so the bitmap is returned unchanged and pickedImageCount becomes 1.
            if (FaceInsightActivity.faceMode == 1 && pickedImageCount == 0) {
              FaceInsightActivity.sourceBitmap = bitmap;
            } else if (FaceInsightActivity.faceMode == 1 && pickedImageCount == 1) {
              FaceInsightActivity.targetBitmap = bitmap;
              // Both bitmaps are re-read from the statics just written, so the merge uses exactly
              // what the compare task reads later.
              Bitmap sourceBitmap = FaceInsightActivity.sourceBitmap;
              Bitmap targetBitmap = FaceInsightActivity.targetBitmap;
              FaceInsightActivity.pickedImageCount = ++pickedImageCount;
              // The count is written back before the merge. If mergeBitmaps throws, the count is
              // already 2 and output stays null.
              return BitmapUtils.mergeBitmaps(sourceBitmap, targetBitmap);
            }
            // Every mode other than a second comparison image increments pickedImageCount here. Only
            // mode 1 reads it back.
            FaceInsightActivity.pickedImageCount = ++pickedImageCount;
            output = bitmap;
          } catch (Throwable t) {
          }
          // A swallowed exception leaves output null, which onPostExecute turns into the image
          // error path.
          return output;
        }
      case 1:
        try {
          // The owner and payload are cast inside the try, so a wrong type for either ends in the
          // generic error branch below.
          FaceInsightActivity activity = (FaceInsightActivity) source;
          Bitmap bitmap = (Bitmap) input;
          // The returned array is expected to be a status string at index 0 and a FaceAnnotation
          // list at index 1. processFaces reads it in that layout.
          return FaceInsightActivity.parseAnnotations(activity, VisionClient.annotateImage(activity, bitmap));
        } catch (GoogleJsonResponseException e) {
          // GoogleJsonResponseException extends IOException, so its catch must come first. Its log
          // call passes false as the last argument, where the other two pass true.
          String className = "FaceInsightActivity";
          String message = "Failed to make API request because of Unspecified Json Response Exception in Async call to the Cloud";
          FaceInsightActivity ctx = (FaceInsightActivity) source;
          AppUtils.logError(className, message, ctx, e, false);
        } catch (IOException e) {
          String className = "FaceInsightActivity";
          String message = "Failed to make API request because of IOException in Async call to the Cloud";
          FaceInsightActivity ctx = (FaceInsightActivity) source;
          AppUtils.logError(className, message, ctx, e, true);
        } catch (Throwable t) {
          String className = "FaceInsightActivity";
          String message = "Failed to make API request because of Unknown Error in Async call to the Cloud";
          FaceInsightActivity ctx = (FaceInsightActivity) source;
          AppUtils.logError(className, message, ctx, t, true);
        }

        // Every failure path reaches this block. The null second slot makes processFaces skip
        // rendering and call runFaceDetection.
        FaceInsightActivity.cloudFailed = true;
        // The owner is cast again because the try block's local is out of scope. This cast is
        // outside any try, so a wrong owner type throws out of call.
        FaceInsightActivity err = (FaceInsightActivity) source;
        Resources res = err.getResources();
        String errMsg = res.getString(R.string.status_no_network);
        Resources dtlRes = err.getResources();
        String dtlMsg = dtlRes.getString(R.string.status_cloud_failed);
        // The two strings are joined with no separator.
        return new Object[]{errMsg + dtlMsg, null};
      default:
        try {
          // A wrong holder type is caught by the outer try and yields null, the same result as a
          // failed fetch.
          ImageLoadHolder holder = (ImageLoadHolder) source;
          FaceInsightActivity activity = (FaceInsightActivity) holder.activity;
          Bitmap loaded = null;
          String url = (String) input;
          // The rotation is read before the fetch and applied to the fetched bitmap.
          int rotation = AppUtils.getExifRotation(activity);
          try {
            // A null fetch is not an exception here; loaded stays null, and onPostExecute shows
            // the load error.
            Bitmap fetched = SystemUtils.loadBitmapFromUrl(activity, url);
            if (fetched != null) {
              Bitmap rotated = BitmapUtils.rotateBitmap(fetched, rotation);
              // A mutable result means the bitmap can back a Canvas later without another copy.
              loaded = rotated.isMutable() ? rotated : BitmapUtils.toMutableCopy(rotated);
            }
          } catch (Throwable t) {
            // Fetch, rotation and copy failures all end here with the same printed line and a null
            // result.
            System.out.println("Invalid image URL");
          }
          return loaded;
        } catch (Throwable t) {
        }
        // Reached only when the outer try throws; output is still null at that point.
        return output;
    }
  }

  /**
   * Renders kind-1 results as one text block per face into activity.resultItems, then shows the
   * list. If the result is null or has no face list, it calls runFaceDetection instead. Any
   * exception while rendering also falls back to runFaceDetection.
   */
  private void processFaces(Object result) {
    // Only kind 1 calls this method, and kind 1's owner is the activity itself.
    FaceInsightActivity activity = (FaceInsightActivity) owner;
    // Casting null succeeds in Java, so this cast can sit before the null check.
    Object[] dataArray = (Object[]) result;
    if (result == null) {
      Resources res = activity.getResources();
      String errMsg = res.getString(R.string.status_no_network);
      Resources dtlRes = activity.getResources();
      String dtlMsg = dtlRes.getString(R.string.status_cloud_failed);
      String fullMsg = errMsg + dtlMsg;
      // The replacement array has one element. The length check below fails, so a null result
      // always ends in runFaceDetection.
      dataArray = new Object[]{fullMsg};
      // resetAnalysis runs only for a null result, not for the two-slot failure array that call
      // returns.
      AppUtils.resetAnalysis(activity);
    }
    // Both indicators are hidden before any branching, so every fallback path clears them too.
    FaceInsightActivity.getProgressBar(activity).setVisibility(View.GONE);
    FaceInsightActivity.getLoadingIcon(activity).setVisibility(View.GONE);
    // This payload bitmap is what runFaceDetection receives on every fallback path below.
    Bitmap bitmap = (Bitmap) payload;
    int len = dataArray.length;
    // Both conditions are needed. call returns a two-slot array with a null list when the cloud
    // request fails.
    if (len > 1 && dataArray[1] != null) {
      // This cast sits outside the try, so a first slot that is not a String throws out of
      // processFaces without reaching the fallback.
      String statusMsg = (String) dataArray[0];
      try {
        int faceCount = 0;
        ArrayList<String> faceResults = new ArrayList<>();
        FaceInsightActivity.setResultItems(activity, faceResults);
        // A second slot that is not an ArrayList throws ClassCastException here and takes the
        // catch-all fallback to local detection.
        ArrayList faces = (ArrayList) dataArray[1];
        // With no faces, only the status message is shown. No adapter is built and speech is not
        // started.
        if (faces == null || faces.isEmpty()) {
          FaceInsightActivity.getStatusView(activity).setText(statusMsg);
          return;
        }
        // The list is raw, so an element that is not a FaceAnnotation throws ClassCastException.
        // The catch at the end of the method handles it.
        Iterator<FaceAnnotation> iterator = faces.iterator();
        while (iterator.hasNext()) {
          FaceAnnotation annotation = iterator.next();
          faceCount++;
          StringBuilder faceInfo = new StringBuilder();
          // faceCount is incremented before use, so faces are numbered from 1. The same header is
          // reused as the label on the debug bounding box.
          String header = activity.getResources().getString(R.string.label_face) + " " + faceCount;
          faceInfo.append(header);
          faceInfo.append(":\n\n");
          faceInfo.append("# ");
          faceInfo.append(activity.getResources().getString(R.string.heading_emotions));
          faceInfo.append(":\n\n");
          faceInfo.append(activity.getResources().getString(R.string.label_anger));
          faceInfo.append(": ");
          String anger = annotation.getAngerLikelihood();
          // The Vision likelihood names are rewritten before localizing; for example VERY_LIKELY
          // becomes "very likely". A null likelihood throws here and lands in the outer catch.
          anger = anger.toLowerCase().replace("_", " ");
          anger = AppUtils.formatLikelihood(activity, anger);
          faceInfo.append(anger);
          faceInfo.append("\n");
          faceInfo.append(activity.getResources().getString(R.string.label_joy));
          faceInfo.append(": ");
          String joy = annotation.getJoyLikelihood();
          joy = joy.toLowerCase().replace("_", " ");
          joy = AppUtils.formatLikelihood(activity, joy);
          faceInfo.append(joy);
          faceInfo.append("\n");
          faceInfo.append(activity.getResources().getString(R.string.label_sorrow));
          faceInfo.append(": ");
          String sorrow = annotation.getSorrowLikelihood();
          sorrow = sorrow.toLowerCase().replace("_", " ");
          sorrow = AppUtils.formatLikelihood(activity, sorrow);
          faceInfo.append(sorrow);
          faceInfo.append("\n");
          faceInfo.append(activity.getResources().getString(R.string.label_surprise));
          faceInfo.append(": ");
          String surprise = annotation.getSurpriseLikelihood();
          surprise = surprise.toLowerCase().replace("_", " ");
          surprise = AppUtils.formatLikelihood(activity, surprise);
          faceInfo.append(surprise);
          // Sections are separated by a blank line, and each heading line starts with "# " and
          // ends with a colon.
          faceInfo.append("\n\n");
          faceInfo.append("# ");
          faceInfo.append(activity.getResources().getString(R.string.heading_features));
          faceInfo.append(":\n\n");
          faceInfo.append(activity.getResources().getString(R.string.label_headwear));
          faceInfo.append(": ");
          String headwear = annotation.getHeadwearLikelihood();
          headwear = headwear.toLowerCase().replace("_", " ");
          headwear = AppUtils.formatLikelihood(activity, headwear);
          faceInfo.append(headwear);
          faceInfo.append("\n\n");
          faceInfo.append("# ");
          faceInfo.append(activity.getResources().getString(R.string.heading_geometry));
          faceInfo.append(":\n\n");
          faceInfo.append(activity.getResources().getString(R.string.label_pan));
          faceInfo.append(": ");
          // The angles are appended as Float objects through StringBuilder, without
          // FloatFormatter, so a null angle prints as the text "null".
          faceInfo.append(annotation.getPanAngle());
          faceInfo.append("\n");
          faceInfo.append(activity.getResources().getString(R.string.label_roll));
          faceInfo.append(": ");
          faceInfo.append(annotation.getRollAngle());
          faceInfo.append("\n");
          faceInfo.append(activity.getResources().getString(R.string.label_tilt));
          faceInfo.append(": ");
          faceInfo.append(annotation.getTiltAngle());
          faceInfo.append("\n\n");
          // A null landmark list or a landmark without a position throws inside the loop and sends
          // the whole result to the fallback.
          List<Landmark> landmarks = annotation.getLandmarks();
          faceInfo.append(activity.getResources().getString(R.string.heading_landmarks));
          faceInfo.append(":");
          faceInfo.append("\n");
          // Counts down once per recognized landmark type; the score needs all 34 of them.
          int remaining = 34;
          // Only these nine landmarks are kept, because they are the only inputs to the score
          // distances below.
          Landmark leftEyePupil = null;
          Landmark noseTip = null;
          Landmark rightEyePupil = null;
          Landmark noseBottomLeft = null;
          Landmark noseBottomRight = null;
          Landmark chinGnathion = null;
          Landmark mouthCenter = null;
          Landmark mouthLeft = null;
          Landmark mouthRight = null;
          // Landmarks are handled one at a time. Each kept reference ends up pointing at the last
          // landmark of its type that was seen.
          Iterator<Landmark> landmarkIterator = landmarks.iterator();
          // A face with an empty landmark list prints only the heading, leaves remaining at 34 and
          // writes no score line.
          while (landmarkIterator.hasNext()) {
            Landmark landmark = landmarkIterator.next();
            String type = landmark.getType();
            // The coordinates are read before the type is checked, so a landmark with an unknown
            // or null type still gets its debug circle drawn below.
            float x = landmark.getPosition().getX();
            float y = landmark.getPosition().getY();
            float z = landmark.getPosition().getZ();
            // Once a branch matches, later branches are skipped, so each landmark produces exactly
            // one line. The type checks use trim and equals, so surrounding whitespace in the type
            // still matches.
            boolean matched = false;
            // An exact comparison can match at most one branch. The matched flag mainly keeps the
            // generic branch at the end from printing the landmark a second time.
            if (type != null && type.trim().equals("LEFT_EYE")) {
              // Labels come from per-landmark string resources, so the printed names follow the
              // app language.
              String label = activity.getResources().getString(R.string.landmark_left_eye);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
            }
            if (!matched && type != null && type.trim().equals("RIGHT_EYE")) {
              String label = activity.getResources().getString(R.string.landmark_right_eye);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
            }
            if (!matched && type != null && type.trim().equals("LEFT_OF_LEFT_EYEBROW")) {
              String label = activity.getResources().getString(R.string.landmark_left_of_left_eyebrow);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
            }
            if (!matched && type != null && type.trim().equals("RIGHT_OF_LEFT_EYEBROW")) {
              String label = activity.getResources().getString(R.string.landmark_right_of_left_eyebrow);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
            }
            if (!matched && type != null && type.trim().equals("LEFT_OF_RIGHT_EYEBROW")) {
              String label = activity.getResources().getString(R.string.landmark_left_of_right_eyebrow);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
            }
            if (!matched && type != null && type.trim().equals("RIGHT_OF_RIGHT_EYEBROW")) {
              String label = activity.getResources().getString(R.string.landmark_right_of_right_eyebrow);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
            }
            if (!matched && type != null && type.trim().equals("MIDPOINT_BETWEEN_EYES")) {
              String label = activity.getResources().getString(R.string.landmark_midpoint_between_eyes);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
            }
            if (!matched && type != null && type.trim().equals("NOSE_TIP")) {
              String label = activity.getResources().getString(R.string.landmark_nose_tip);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
              // The nose tip is kept only when this exact branch matches; it feeds four distances:
              // to both pupils, to the chin and to the mouth centre.
              noseTip = landmark;
            }
            if (!matched && type != null && type.trim().equals("UPPER_LIP")) {
              String label = activity.getResources().getString(R.string.landmark_upper_lip);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
            }
            if (!matched && type != null && type.trim().equals("LOWER_LIP")) {
              String label = activity.getResources().getString(R.string.landmark_lower_lip);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
            }
            if (!matched && type != null && type.trim().equals("MOUTH_LEFT")) {
              String label = activity.getResources().getString(R.string.landmark_mouth_left);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
              // The mouth corners feed the mouth width and the two crossed distances from each
              // pupil to the opposite mouth corner.
              mouthLeft = landmark;
            }
            if (!matched && type != null && type.trim().equals("MOUTH_RIGHT")) {
              String label = activity.getResources().getString(R.string.landmark_mouth_right);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
              mouthRight = landmark;
            }
            if (!matched && type != null && type.trim().equals("MOUTH_CENTER")) {
              String label = activity.getResources().getString(R.string.landmark_mouth_center);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
              // The mouth centre feeds both the mouth-to-chin and the nose-to-mouth distances.
              mouthCenter = landmark;
            }
            if (!matched && type != null && type.trim().equals("NOSE_BOTTOM_RIGHT")) {
              String label = activity.getResources().getString(R.string.landmark_nose_bottom_right);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
              // The two nose-bottom corners feed only the nose width distance.
              noseBottomRight = landmark;
            }
            if (!matched && type != null && type.trim().equals("NOSE_BOTTOM_LEFT")) {
              String label = activity.getResources().getString(R.string.landmark_nose_bottom_left);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
              noseBottomLeft = landmark;
            }
            // The nose-bottom centre is printed and counted but not kept, so it plays no part in
            // the score.
            if (!matched && type != null && type.trim().equals("NOSE_BOTTOM_CENTER")) {
              String label = activity.getResources().getString(R.string.landmark_nose_bottom_center);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
            }
            if (!matched && type != null && type.trim().equals("LEFT_EYE_TOP_BOUNDARY")) {
              String label = activity.getResources().getString(R.string.landmark_left_eye_top_boundary);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
            }
            if (!matched && type != null && type.trim().equals("LEFT_EYE_RIGHT_CORNER")) {
              String label = activity.getResources().getString(R.string.landmark_left_eye_right_corner);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
            }
            if (!matched && type != null && type.trim().equals("LEFT_EYE_BOTTOM_BOUNDARY")) {
              String label = activity.getResources().getString(R.string.landmark_left_eye_bottom_boundary);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
            }
            if (!matched && type != null && type.trim().equals("LEFT_EYE_LEFT_CORNER")) {
              String label = activity.getResources().getString(R.string.landmark_left_eye_left_corner);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
            }
            if (!matched && type != null && type.trim().equals("LEFT_EYE_PUPIL")) {
              String label = activity.getResources().getString(R.string.landmark_left_eye_pupil);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
              // The left pupil feeds three distances: to the nose tip, to the right mouth corner
              // and to the chin.
              leftEyePupil = landmark;
            }
            if (!matched && type != null && type.trim().equals("RIGHT_EYE_TOP_BOUNDARY")) {
              String label = activity.getResources().getString(R.string.landmark_right_eye_top_boundary);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
            }
            if (!matched && type != null && type.trim().equals("RIGHT_EYE_RIGHT_CORNER")) {
              String label = activity.getResources().getString(R.string.landmark_right_eye_right_corner);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
            }
            if (!matched && type != null && type.trim().equals("RIGHT_EYE_BOTTOM_BOUNDARY")) {
              String label = activity.getResources().getString(R.string.landmark_right_eye_bottom_boundary);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
            }
            if (!matched && type != null && type.trim().equals("RIGHT_EYE_LEFT_CORNER")) {
              String label = activity.getResources().getString(R.string.landmark_right_eye_left_corner);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
            }
            if (!matched && type != null && type.trim().equals("RIGHT_EYE_PUPIL")) {
              String label = activity.getResources().getString(R.string.landmark_right_eye_pupil);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
              // The right pupil mirrors the left one: to the nose tip, to the left mouth corner
              // and to the chin.
              rightEyePupil = landmark;
            }
            if (!matched && type != null && type.trim().equals("LEFT_EYEBROW_UPPER_MIDPOINT")) {
              String label = activity.getResources().getString(R.string.landmark_left_eyebrow_upper_midpoint);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
            }
            if (!matched && type != null && type.trim().equals("RIGHT_EYEBROW_UPPER_MIDPOINT")) {
              String label = activity.getResources().getString(R.string.landmark_right_eyebrow_upper_midpoint);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
            }
            if (!matched && type != null && type.trim().equals("LEFT_EAR_TRAGION")) {
              String label = activity.getResources().getString(R.string.landmark_left_ear_tragion);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
            }
            if (!matched && type != null && type.trim().equals("RIGHT_EAR_TRAGION")) {
              String label = activity.getResources().getString(R.string.landmark_right_ear_tragion);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
            }
            if (!matched && type != null && type.trim().equals("FOREHEAD_GLABELLA")) {
              String label = activity.getResources().getString(R.string.landmark_forehead_glabella);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
            }
            if (!matched && type != null && type.trim().equals("CHIN_GNATHION")) {
              String label = activity.getResources().getString(R.string.landmark_chin_gnathion);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
              // The chin point feeds four distances: from the nose tip, from the mouth centre and
              // from each pupil.
              chinGnathion = landmark;
            }
            if (!matched && type != null && type.trim().equals("CHIN_LEFT_GONION")) {
              String label = activity.getResources().getString(R.string.landmark_chin_left_gonion);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
            }
            // This branch uses contains on the untrimmed type instead of trim and equals, so any
            // type that includes this text matches. Its label comes from a cloud_ resource rather
            // than a landmark_ one.
            if (!matched && type != null && type.contains("CHIN_RIGHT_GONION")) {
              String label = activity.getResources().getString(R.string.cloud_chin_right_gonion);
              faceInfo.append(label);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
              matched = true;
            }
            // Types outside the 34 named ones are still printed, with underscores turned into
            // spaces. They do not count toward remaining. A null type prints nothing and is not
            // counted.
            if (!matched && type != null) {
              // The type is fetched again untrimmed, so surrounding whitespace stays in the
              // printed name; for example, EXTRA_POINT prints as "EXTRA POINT".
              type = landmark.getType();
              type = type.replace("_", " ");
              faceInfo.append(type);
              faceInfo.append(": x = ");
              faceInfo.append(FloatFormatter.format(x));
              faceInfo.append(", y = ");
              faceInfo.append(FloatFormatter.format(y));
              faceInfo.append(", z = ");
              faceInfo.append(FloatFormatter.format(z));
              faceInfo.append("\n");
            }
            // A repeated type is counted again, so remaining reaches 0 after 34 matched entries
            // even if some types are missing.
            if (matched) {
              // For example, 33 named landmarks plus one unknown type leave remaining at 1, so no
              // score line is written for that face.
              remaining--;
            }
            // The paint draws green outlines only: circles of radius 4 with a line width of 5.
            Paint circlePaint = new Paint();
            circlePaint.setColor(Color.GREEN);
            circlePaint.setStyle(Paint.Style.STROKE);
            float lineWidth = 5.0f;
            circlePaint.setStrokeWidth(lineWidth);
            // Debug mode is read again from settings for each landmark instead of being taken from
            // onPostExecute.
            boolean debugMode = AppUtils.isDebugMode(activity);
            // The circle is drawn only in debug mode and is skipped whenever x equals y, including
            // at (0, 0). A null canvas throws here and sends the result to the fallback.
            if (debugMode && x != y) {
              float radius = 4.0f;
              Canvas canvas = FaceInsightActivity.canvas;
              // Landmark x and y are used directly as canvas pixels, with no scaling.
              canvas.drawCircle(x, y, radius, circlePaint);
            }
          }
          // If the count reaches 0 while one of the nine kept landmarks is still null, the
          // distances throw NullPointerException. The catch below then leaves out only the score
          // line.
          if (remaining == 0) {
            try {
              // Every distance uses x and y only; z is ignored.
              float leftEyeToNose = FaceUtils.distance(leftEyePupil.getPosition().getX(), leftEyePupil.getPosition().getY(), noseTip.getPosition().getX(), noseTip.getPosition().getY());
              float rightEyeToNose = FaceUtils.distance(rightEyePupil.getPosition().getX(), rightEyePupil.getPosition().getY(), noseTip.getPosition().getX(), noseTip.getPosition().getY());
              float noseWidth = FaceUtils.distance(noseBottomLeft.getPosition().getX(), noseBottomLeft.getPosition().getY(), noseBottomRight.getPosition().getX(), noseBottomRight.getPosition().getY());
              float noseToChin = FaceUtils.distance(noseTip.getPosition().getX(), noseTip.getPosition().getY(), chinGnathion.getPosition().getX(), chinGnathion.getPosition().getY());
              float mouthToChin = FaceUtils.distance(mouthCenter.getPosition().getX(), mouthCenter.getPosition().getY(), chinGnathion.getPosition().getX(), chinGnathion.getPosition().getY());
              float mouthWidth = FaceUtils.distance(mouthLeft.getPosition().getX(), mouthLeft.getPosition().getY(), mouthRight.getPosition().getX(), mouthRight.getPosition().getY());
              float noseToMouth = FaceUtils.distance(noseTip.getPosition().getX(), noseTip.getPosition().getY(), mouthCenter.getPosition().getX(), mouthCenter.getPosition().getY());
              float leftEyeToMouthRight = FaceUtils.distance(leftEyePupil.getPosition().getX(), leftEyePupil.getPosition().getY(), mouthRight.getPosition().getX(), mouthRight.getPosition().getY());
              float rightEyeToMouthLeft = FaceUtils.distance(rightEyePupil.getPosition().getX(), rightEyePupil.getPosition().getY(), mouthLeft.getPosition().getX(), mouthLeft.getPosition().getY());
              float leftEyeToChin = FaceUtils.distance(leftEyePupil.getPosition().getX(), leftEyePupil.getPosition().getY(), chinGnathion.getPosition().getX(), chinGnathion.getPosition().getY());
              float rightEyeToChin = FaceUtils.distance(rightEyePupil.getPosition().getX(), rightEyePupil.getPosition().getY(), chinGnathion.getPosition().getX(), chinGnathion.getPosition().getY());
              faceInfo.append("\n");
              faceInfo.append(activity.getResources().getString(R.string.label_face_score));
              faceInfo.append(": ");
              // The arguments are positional. Reordering the eleven distances changes the score
              // without any compile error.
              faceInfo.append(FaceInsightActivity.computeFaceScore(leftEyeToNose, rightEyeToNose, noseWidth, noseToChin, mouthToChin, mouthWidth, noseToMouth, leftEyeToMouthRight, rightEyeToMouthLeft, leftEyeToChin, rightEyeToChin));
              faceInfo.append("\n");
            } catch (NullPointerException e) {
            }
          }
          // The quality section always follows, whether or not the score line was written.
          faceInfo.append("\n# ");
          faceInfo.append(activity.getResources().getString(R.string.heading_quality));
          faceInfo.append(":\n\n");
          faceInfo.append(activity.getResources().getString(R.string.label_detection_confidence));
          faceInfo.append(": ");
          float percentFactor = 100.0f;
          // Confidences arrive in the range 0 to 1 and are shown as percentages; for example 0.875
          // becomes 87.5 before formatting.
          float detectConfidence = annotation.getDetectionConfidence() * percentFactor;
          String formattedDetectConfidence = FloatFormatter.format(detectConfidence);
          faceInfo.append(formattedDetectConfidence);
          faceInfo.append("%\n");
          faceInfo.append(activity.getResources().getString(R.string.label_landmarking_confidence));
          faceInfo.append(": ");
          // Both confidences are Float objects; a null value throws when unboxed for the
          // multiplication and sends the whole result to the fallback.
          float landmarkConfidence = annotation.getLandmarkingConfidence() * percentFactor;
          String formattedLandmarkConfidence = FloatFormatter.format(landmarkConfidence);
          faceInfo.append(formattedLandmarkConfidence);
          faceInfo.append("%\n");
          faceInfo.append(activity.getResources().getString(R.string.label_blurred));
          faceInfo.append(": ");
          String blurred = annotation.getBlurredLikelihood();
          // Blur and exposure go through the same lower-case, underscore-to-space rewrite as the
          // emotion lines before they are localized.
          blurred = blurred.toLowerCase().replace("_", " ");
          blurred = AppUtils.formatLikelihood(activity, blurred);
          faceInfo.append(blurred);
          faceInfo.append("\n");
          faceInfo.append(activity.getResources().getString(R.string.label_under_exposed));
          faceInfo.append(": ");
          String underExposed = annotation.getUnderExposedLikelihood();
          underExposed = underExposed.toLowerCase().replace("_", " ");
          underExposed = AppUtils.formatLikelihood(activity, underExposed);
          faceInfo.append(underExposed);
          faceInfo.append("\n");
          boolean debugMode = AppUtils.isDebugMode(activity);
          if (debugMode) {
            // The box is drawn in addition to any landmark circles and uses the same static
            // canvas.
            BoundingPoly boundingPoly = annotation.getBoundingPoly();
            // An absent or empty poly is skipped, as is a canvas that was never set by kind 0.
            if (FaceInsightActivity.canvas != null && boundingPoly != null && boundingPoly.size() > 0) {
              // Boxes use the shared paint from Diagnostics, not the green landmark paint.
              Paint paint = Diagnostics.boxPaint;
              Diagnostics.drawBoundingPoly(FaceInsightActivity.canvas, boundingPoly, paint);
              Diagnostics.drawLabel(FaceInsightActivity.canvas, boundingPoly, header);
            }
            // The mode icon is invalidated whenever debug mode is on, even when no box was drawn.
            FaceInsightActivity.getModeIcon(activity).postInvalidate();
          }
          ArrayList<String> resultItems = activity.resultItems;
          String faceInfoString = faceInfo.toString();
          // Each face adds one entry, so list position n holds face n + 1.
          resultItems.add(faceInfoString);
        }
        ArrayList<String> items = activity.resultItems;
        // The list view and speech are set up only when at least one face entry was added.
        if (items != null && !items.isEmpty()) {
          FaceAdapter faceAdapter = new FaceAdapter(activity, activity.resultItems);
          FaceInsightActivity.setResultAdapter(activity, faceAdapter);
          activity.resultList.setVisibility(View.VISIBLE);
          FaceAdapter adapter = FaceInsightActivity.getResultAdapter(activity);
          activity.resultList.setAdapter(adapter);
          // Each face block already ends with a newline, so the join leaves a blank line between
          // faces in the shared result text.
          String text = ListUtils.join(activity.resultItems);
          FaceInsightActivity.setResultText(text);
          boolean speechEnabled = AppUtils.isSpeechEnabled(activity);
          if (speechEnabled) {
            FaceInsightActivity.speakOrStop(activity);
          }
        }
      } catch (Throwable t) {
        // The fallback marks the cloud result as failed and runs local detection on the payload
        // bitmap, even if some face entries were already added before the failure.
        FaceInsightActivity.cloudFailed = true;
        FaceInsightActivity.runFaceDetection(activity, bitmap);
        Diagnostics.logError(activity, "FaceInsightActivity", "Face detection cloud response processing error.\n");
      }
      // This runs after both the normal path and the catch, so the status text is set in either
      // case.
      FaceInsightActivity.getStatusView(activity).setText(statusMsg);
    } else {
      // Reached for a null result or for call's two-slot failure array. It has the same effect as
      // the catch above, except that nothing is logged and the status text is not set.
      FaceInsightActivity.cloudFailed = true;
      FaceInsightActivity.runFaceDetection(activity, bitmap);
    }
  }
}
