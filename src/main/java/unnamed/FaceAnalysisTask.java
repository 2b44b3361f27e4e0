/*
 * Runs one of three background jobs for the face screens and shows the outcome. Mode 0 loads a
 * batch item's image and opens a detail dialog, mode 1 asks the cloud for face details and shows
 * the first face's age range, and mode 2 asks for celebrity matches and lists them. onPreExecute
 * shows the loading state, call does the slow work, and onPostExecute reads what call left. The
 * cloud jobs pass their response through a one-element array in payload and share static flags on
 * FaceInsightActivity.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.rekognition.model.BoundingBox;
import com.amazonaws.services.rekognition.model.Celebrity;
import com.amazonaws.services.rekognition.model.DetectFacesResult;
import com.amazonaws.services.rekognition.model.FaceDetail;
import com.amazonaws.services.rekognition.model.RecognizeCelebritiesResult;

import java.util.ArrayList;
import java.util.List;

import tk.lorratro.iaface.BatchActivity;
import tk.lorratro.iaface.FaceInsightActivity;

public final class FaceAnalysisTask extends BaseTask {
   /**
    * The batch constructor sets 0 and the face constructor stores its argument; every switch below
    * treats values other than 0 and 1 as the celebrity job.
    */
   public final int mode;
   public final AppCompatActivity activity;
   /**
    * For the batch job this is the BatchItem to show; for the cloud jobs it is a one-element
    * result array that call fills and onPostExecute reads.
    */
   public final Object payload;
   public final Object extra;

   public FaceAnalysisTask(FaceInsightActivity activity, Bitmap bitmap, int mode) {
      super();
      this.mode = mode;
      switch(this.mode) {
         case 2:
            this.activity = activity;
            this.extra = bitmap;
            // Mode 2 gets a slot for a celebrity response, and any other mode gets a slot for a
            // face-detection response.
            this.payload = new RecognizeCelebritiesResult[1];
            break;
         default:
            this.activity = activity;
            this.extra = bitmap;
            this.payload = new DetectFacesResult[1];
      }
   }

   public FaceAnalysisTask(BatchActivity activity, BatchItem item, Context context) {
      super();
      this.mode = 0;
      this.activity = activity;
      this.payload = item;
      this.extra = context;
   }

   @Override
   public final void onPreExecute() {
      // Mode 1 and the celebrity mode show the same loading state.
      switch(this.mode) {
         case 0: {
            BatchActivity activity = (BatchActivity)this.activity;
            activity.progressBar.setVisibility(View.VISIBLE);
            break;
         }
         case 1: {
            FaceInsightActivity activity = (FaceInsightActivity)this.activity;
            activity.statusView.setText(R.string.processing);
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.loadingIcon.setVisibility(View.VISIBLE);
            break;
         }
         default: {
            FaceInsightActivity activity = (FaceInsightActivity)this.activity;
            activity.statusView.setText(R.string.processing);
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.loadingIcon.setVisibility(View.VISIBLE);
         }
      }

   }

   @Override
   public final void onPostExecute(Object result) {
      String message = "";
      switch(this.mode) {
         case 0: {
            BatchItem item = (BatchItem)this.payload;
            Context extra = (Context)this.extra;
            BatchActivity activity = (BatchActivity)this.activity;

            // The progress bar is hidden first, so it goes away even when the dialog cannot be
            // built.
            activity.progressBar.setVisibility(View.GONE);

            Bitmap bitmap = null;

            try {
               // A result that is not a Bitmap throws here and is logged, leaving bitmap null; a
               // null result from a failed load passes through as null.
               bitmap = (Bitmap)result;
            } catch (Throwable error) {
               // If that log call itself throws, a second message is logged and the method returns
               // without building the dialog.
               try {
                  Diagnostics.logError(activity, "BatchActivity", "Batch item view scale task error\n");
               } catch (Throwable throwable) {
                  Diagnostics.logError(activity, "BatchActivity", "Batch item view error\n");
                  return;
               }
            }

            try {
               AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Diagnostics.createDialogContext(extra));
               View dialog = activity.getLayoutInflater().inflate(R.layout.dialog_batch_item, (ViewGroup)activity.findViewById(R.id.item_dialog_root));
               TextView itemTitleView = dialog.findViewById(R.id.item_title);
               activity.itemLabelView = dialog.findViewById(R.id.item_label);
               ImageView imageView = dialog.findViewById(R.id.item_image);
               activity.speakButton = dialog.findViewById(R.id.button_speak);
               activity.speakButton.setOnClickListener(new ButtonClickListener(this, 0));
               Button previousButton = dialog.findViewById(R.id.button_previous);
               // The three item buttons share one listener type, told apart by the codes 0, 1 and
               // 2, and each listener gets the dialog context.
               previousButton.setOnClickListener(new ItemActionListener(0, this, extra));
               Button nextButton = dialog.findViewById(R.id.button_next);
               nextButton.setOnClickListener(new ItemActionListener(1, this, extra));
               Button testLiveButton = dialog.findViewById(R.id.button_test_live);
               testLiveButton.setOnClickListener(new ItemActionListener(2, this, extra));
               itemTitleView.setText(item.title);
               // The label comes from the activity's current item, not from item, and the dialog
               // is shown only when that label is non-empty.
               String label = activity.currentItem.label;
               if (label != null && !label.isEmpty()) {
                  activity.itemLabelView.setText(activity.currentItem.label);
                  if (bitmap != null) {
                     // The boxes are drawn into the bitmap's own pixels, so the image set below
                     // already shows them. Canvas throws for an immutable bitmap; that error
                     // reaches the outer catch and no dialog is shown.
                     Canvas canvas = new Canvas(bitmap);
                     if (SystemUtils.isContextAlive(activity)) {
                        // Drawing errors are swallowed, so a bad box list still leaves the plain
                        // image in place.
                        try {
                           ArrayList boxes = item.boundingBoxes;
                           if (boxes != null && !boxes.isEmpty()) {
                              Diagnostics.drawBoxes(canvas, boxes);
                           }
                        } catch (Throwable ignored) {}

                        imageView.postInvalidate();
                     }

                     imageView.setImageBitmap(bitmap);
                  }

                  dialogBuilder.setView(dialog);
                  // The dialog is created and shown only while the context is alive and this runs
                  // on the main thread; otherwise nothing appears and no error is raised.
                  if (SystemUtils.isContextAlive(extra) && SystemUtils.isOnMainThread()) {
                     Dialog alertDialog = dialogBuilder.create();
                     View okButton = dialog.findViewById(R.id.button_ok);
                     okButton.setOnClickListener(new ButtonClickListener(alertDialog, 1));
                     alertDialog.show();
                  }
               }
            } catch (Throwable error) {
               Diagnostics.logError(activity, "BatchActivity", "Batch item view error\n");
            }
            break;
         }
         case 1: {
            FaceInsightActivity activity = (FaceInsightActivity)this.activity;
            // A null result counts as failure; otherwise the result is the Boolean returned by
            // call.
            boolean success = result != null ? (Boolean)result : false;
            // Cleared before any processing, so the flag is reset even if showing this result
            // throws.
            FaceInsightActivity.cloudRequestRunning = false;
            // Each run shows only its own age range.
            FaceInsightActivity.resultText = "";
            activity.actionView.setVisibility(View.GONE);

            try {
               activity.progressBar.setVisibility(View.GONE);
               activity.loadingIcon.setVisibility(View.GONE);
               // A failed call gives the cloud-failed text, and a null stored response gives the
               // no-network text. An empty face list gives the no-face text; otherwise the done
               // text is shown with the first face's ages.
               if (success) {
                  DetectFacesResult[] results = (DetectFacesResult[])this.payload;
                  DetectFacesResult detectResult = results[0];
                  if (detectResult != null) {
                     List<FaceDetail> details = detectResult.getFaceDetails();
                     if (!details.isEmpty()) {
                        message = activity.getResources().getString(R.string.status_age_done);
                        // Only the first face is reported. For an age range of 25 to 32 the text
                        // reads "-> min label: 25 years", a line break, then "-> max label: 32
                        // years", with labels and unit taken from string resources.
                        FaceDetail detail = details.get(0);
                        int minAge = detail.getAgeRange().getLow();
                        int maxAge = detail.getAgeRange().getHigh();
                        FaceInsightActivity.resultText = "-> " + activity.getResources().getString(R.string.label_min_age)
                                + ": " + minAge + " " + activity.getResources().getString(R.string.unit_years)
                                + " \n-> " + activity.getResources().getString(R.string.label_max_age) + ": "
                                + maxAge + " " + activity.getResources().getString(R.string.unit_years);
                     } else {
                        message = activity.getResources().getString(R.string.status_age_no_face);
                     }
                  } else {
                     message = activity.getResources().getString(R.string.status_no_network);
                  }
               } else {
                  message = activity.getResources().getString(R.string.status_cloud_failed);
               }
            } catch (Throwable error) {
               // If processing throws, the message keeps whatever was set so far, which may be
               // empty, and the status line is still updated below.
               Diagnostics.logError(activity, "FaceInsightActivity", "Face age detection cloud response processing error.\n");
            }

            activity.statusView.setText(message);
            // The action view, hidden above, reappears only when this run built an age text.
            if (!FaceInsightActivity.resultText.isEmpty()) {
               activity.actionView.setVisibility(View.VISIBLE);
               activity.actionView.setText(FaceInsightActivity.resultText);
            }
            break;
         }
         default: {
            RecognizeCelebritiesResult[] resultsArray = (RecognizeCelebritiesResult[])this.payload;
            FaceInsightActivity activity = (FaceInsightActivity)this.activity;
            boolean success = result != null ? (Boolean)result : false;
            FaceInsightActivity.cloudRequestRunning = false;
            // Each run lists only its own names.
            FaceInsightActivity.resultText = "";
            activity.resultList.setVisibility(View.GONE);

            try {
               activity.progressBar.setVisibility(View.GONE);
               activity.loadingIcon.setVisibility(View.GONE);
               if (success) {
                  RecognizeCelebritiesResult celebrityResult = resultsArray[0];
                  if (celebrityResult == null) {
                     message = activity.getResources().getString(R.string.status_no_network);
                  } else {
                     // The done text is set first and is replaced by the none text when the
                     // response lists no celebrities.
                     message = activity.getResources().getString(R.string.status_celebrity_done);
                     List<Celebrity> celebrities = celebrityResult.getCelebrityFaces();
                     if (!celebrities.isEmpty()) {
                        activity.resultItems = new ArrayList<>();
                        ArrayList<BoundingBox> boxes = new ArrayList<>();

                        // Each match yields one box and one line of the form [confidence%] name,
                        // using the confidence rounded by FloatFormatter; boxes and lines stay in
                        // the same order.
                        for (Celebrity celebrity : celebrities) {
                           String name = celebrity.getName();
                           double confidence = FloatFormatter.round(celebrity.getMatchConfidence().floatValue());
                           boxes.add(celebrity.getFace().getBoundingBox());
                           activity.resultItems.add("[" + confidence + "%] " + name);
                        }

                        if (activity.resultItems != null && !activity.resultItems.isEmpty()) {
                           message = activity.getResources().getString(R.string.status_celebrity_done);
                           activity.resultAdapter = new FaceAdapter(activity, activity.resultItems);
                           activity.resultList.setVisibility(View.VISIBLE);
                           activity.resultList.setAdapter(activity.resultAdapter);
                           // resultText holds all lines joined by ListUtils, replacing the empty
                           // text set at the start.
                           FaceInsightActivity.resultText = ListUtils.join(activity.resultItems);
                           if (SystemUtils.isContextAlive(activity)) {
                              try {
                                 // Boxes go onto the shared static canvas of FaceInsightActivity,
                                 // and then the image view is asked to redraw. Drawing errors are
                                 // ignored, so the list still shows.
                                 Diagnostics.drawBoxesOnCanvas(FaceInsightActivity.canvas, boxes);
                                 activity.imageView.postInvalidate();
                              } catch (Throwable ignored) {}
                           }

                           if (AppUtils.isSpeechEnabled(activity)) {
                              activity.toggleSpeech();
                           }

                           activity.statusView.setText(message);
                        }
                     } else {
                        message = activity.getResources().getString(R.string.status_celebrity_none);
                     }
                  }
               } else {
                  message = activity.getResources().getString(R.string.status_cloud_failed);
               }
            } catch (Throwable error) {
               Diagnostics.logError(activity, "FaceInsightActivity", "Face celebrity identification cloud response processing error.\n");
            }

            activity.statusView.setText(message);
         }
      }

   }

   @Override
   public final Object call() {
      FaceInsightActivity activity;
      switch(this.mode) {
         case 0:
            // Any failure while loading leaves this null; onPostExecute then builds the dialog
            // without an image.
            Bitmap scaledBitmap = null;

            try {
               BatchItem item = (BatchItem)this.payload;
               DocumentHandle handle = item.handle;
               BatchActivity batchActivity = item.activity;
               // The item's document is loaded scaled to AppUtils.getMaxImageSize. The dialog
               // later draws into the returned bitmap with a Canvas, which needs the bitmap to be
               // mutable.
               Bitmap scaledImage = SystemUtils.loadScaledBitmap(batchActivity, handle.uri, AppUtils.getMaxImageSize(batchActivity), false);
               scaledBitmap = BitmapUtils.toMutableCopy(scaledImage);
            } catch (Throwable ignored) {}

            return scaledBitmap;
         case 1:
            activity = (FaceInsightActivity)this.activity;
            // Set before the request and cleared only in onPostExecute, so the flag stays true for
            // the whole round trip.
            FaceInsightActivity.cloudRequestRunning = true;
            try {
               DetectFacesResult[] results = (DetectFacesResult[])this.payload;
               // The response goes into the shared slot, not into the return value; the return
               // value only says whether the request completed without throwing.
               results[0] = CloudApi.detectFaces(activity, (Bitmap)this.extra);
               return true;
            } catch (AmazonClientException ace) {
               AppUtils.logError("FaceInsightActivity", "Failed to make API request because of Response Exception in Async call to the Facial Cloud", activity, ace, false);
            } catch (Throwable error) {
               AppUtils.logError("FaceInsightActivity", "Failed to make API request because of Unknown Error in Async call to the Facial Cloud", activity, error, true);
            }
            // cloudFailed is set after either kind of error, and this class never clears it.
            FaceInsightActivity.cloudFailed = true;
            return false;
         default:
            activity = (FaceInsightActivity)this.activity;
            FaceInsightActivity.cloudRequestRunning = true;
            try {
               RecognizeCelebritiesResult[] resultArray = (RecognizeCelebritiesResult[])this.payload;
               resultArray[0] = CloudApi.recognizeCelebrities(activity, (Bitmap)this.extra);
               return true;
            } catch (AmazonClientException ace) {
               AppUtils.logError("FaceInsightActivity", "Failed to make API request because of Response Exception in Async call to the Facial Cloud", activity, ace, false);
            } catch (Throwable error) {
               AppUtils.logError("FaceInsightActivity", "Failed to make API request because of Unknown Error in Async call to the Facial Cloud", activity, error, true);
            }
            FaceInsightActivity.cloudFailed = true;
            return false;
      }
   }
}
