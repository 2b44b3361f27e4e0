/*
 * Static helpers around Android's TextToSpeech. speak attaches a SpeakOnInit listener to a new
 * engine so the text is spoken once initialization succeeds. stop halts the main screen's static
 * engine.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import tk.lorratro.iaface.FaceInsightActivity;

public final class SpeechHelper {
    private SpeechHelper() {
    }

    // Creates an engine that reads text aloud (US English) once it is ready, and returns it.
    public static TextToSpeech speak(Context context, Bundle params, String text) {
        SpeakOnInit listener = new SpeakOnInit(params, text);
        TextToSpeech textToSpeech = new TextToSpeech(context, listener);
        // The listener has to exist before the engine, so the engine is handed to it afterwards.
        // onInit does not speak if it runs while this field is still null.
        listener.textToSpeech = textToSpeech;
        return textToSpeech;
    }

    // Stops the main screen's speech.
    public static void stop() {
        // Does nothing when the main screen has no engine.
        if (FaceInsightActivity.textToSpeech != null) FaceInsightActivity.textToSpeech.stop();
    }

    public static final class SpeakOnInit implements TextToSpeech.OnInitListener {
        public final Bundle params;
        public final String text;
        public TextToSpeech textToSpeech;

        public SpeakOnInit(Bundle params, String text) {
            this.params = params;
            this.text = text;
        }

        @Override
        public void onInit(int status) {
            // On a failed init nothing is spoken and nothing is reported.
            if (status == TextToSpeech.SUCCESS && textToSpeech != null) {
                textToSpeech.setLanguage(Locale.US);
                // QUEUE_FLUSH drops anything the engine was still saying. The text is spoken with
                // the given params under the utterance id "speech".
                textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params, "speech");
            }
        }
    }
}
