/*
 * Maps a kind number to a string resource and shows it as a long toast when run; construction only
 * records the context and the kind.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * Notices posted to the UI thread from SystemUtils' file and URL error paths. Kinds: 3 no output
 * stream, 4 document missing, 5 write failure, 6 invalid image URL, 7 timestamped file not
 * created, 8 provider returned no document, 9 other document creation failure.
 */
public final class ContextTask implements Runnable {
    public final Context context;
    public final int kind;

    public ContextTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        int message;
        switch (kind) {
            case 3:
                message = R.string.core_file_no_stream;
                break;
            case 4:
                message = R.string.core_file_missing;
                break;
            case 5:
                message = R.string.core_file_write_error;
                break;
            case 6:
                message = R.string.core_invalid_image_url;
                break;
            case 7:
                message = R.string.core_file_create_error;
                break;
            case 8:
                message = R.string.core_document_create_error;
                break;
            // Kind 9 and any number outside 3..8 land here, so an unknown kind still shows the
            // generic document error.
            default:
                message = R.string.core_document_error;
        }
        // A toast needs a thread with a Looper, which is why the task is posted to the UI thread
        // rather than run where the error occurred.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
