package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public final class SpeechHelper {
    // The engine of the last speak call.
    public static TextToSpeech engine;

    private SpeechHelper() {
    }

    // Creates an engine that reads text aloud (US English) once it is ready, and returns it.
    public static TextToSpeech speak(Context context, Bundle params, String text) {
        SpeakOnInit listener = new SpeakOnInit(params, text);
        TextToSpeech textToSpeech = new TextToSpeech(context, listener);
        listener.textToSpeech = textToSpeech;
        engine = textToSpeech;
        return textToSpeech;
    }

    public static void stop() {
        if (engine != null && engine.isSpeaking()) engine.stop();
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
            if (status == TextToSpeech.SUCCESS && textToSpeech != null) {
                textToSpeech.setLanguage(Locale.US);
                textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params, "speech");
            }
        }
    }
}
