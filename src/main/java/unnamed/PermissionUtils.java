/*
 * Checks each permission and requests only those not yet granted, under one request code. The
 * answer arrives later in the activity's permission result callback, so a false return means the
 * request is pending, not that it was refused.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public final class PermissionUtils {
    private PermissionUtils() {
    }

    // True when every permission is granted; otherwise asks for the missing ones and returns false.
    public static boolean ensurePermissions(Activity activity, String[] permissions, int requestCode) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Duplicates in the input are checked and requested again, once for each occurrence.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
        }
        if (missing.isEmpty()) return true;
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        return false;
    }
}
