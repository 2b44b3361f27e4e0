/*
 * Static helper with no instances. release stops the batch screen's shared speech engine, if there
 * is one, and clears its speaking flag.
 */
package unnamed;

import tk.lorratro.iaface.BatchActivity;

// Lets go of what the batch screen holds statically when it leaves view: the speech stops.
public final class ResourceCleaner {
    private ResourceCleaner() {
    }

    public static void release() {
        if (BatchActivity.textToSpeech != null) {
            BatchActivity.textToSpeech.stop();
        }
        // Set even when there is no engine, so after release the flag is false either way.
        BatchActivity.speaking = false;
    }
}
