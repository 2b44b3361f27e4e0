/*
 * Click handler for the batch item dialog; its kind chooses between toggling speech and closing
 * the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import tk.lorratro.iaface.BatchActivity;

/**
 * Buttons of the batch item dialog. Kind 0 (target: the dialog's FaceAnalysisTask): reads the
 * item's result aloud, or stops the speech when it is playing. Kind 1 (target: the dialog): OK
 * closes it.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ButtonClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 1) {
            ((Dialog) target).dismiss();
            return;
        }
        FaceAnalysisTask task = (FaceAnalysisTask) target;
        // The task carries the activity and, as its payload, the item that the dialog shows.
        BatchActivity activity = (BatchActivity) task.activity;
        BatchItem item = (BatchItem) task.payload;
        // All three checks must hold; with a stale flag or an engine that has gone quiet, the
        // click starts a new reading.
        if (BatchActivity.speaking && BatchActivity.textToSpeech != null && BatchActivity.textToSpeech.isSpeaking()) {
            ResourceCleaner.release();
            return;
        }
        // A new engine per reading, as on the main screen; the previous one is let go.
        if (BatchActivity.textToSpeech != null) {
            BatchActivity.textToSpeech.shutdown();
        }
        // The returned engine is kept so the next click can find it speaking.
        BatchActivity.textToSpeech = SpeechHelper.speak(activity, null, item.resultText);
        BatchActivity.speaking = true;
    }
}
