// Stand-in for androidx.core.content.FileProvider (AndroidX Core), which can't be linked here.
// Only what the app uses: getUriForFile gives content://<authority>/root/<absolute path> for a file under the
// app's files, cache or external files/cache folders, and the provider (registered in the manifest under that
// authority) opens such Uris (the camera writes its capture through one). Nothing queries, types or deletes them.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class FileProvider extends ContentProvider {
    private static final String ROOT = "root";

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        if (!isShareable(context, path)) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }
        return new Uri.Builder().scheme("content").authority(authority).encodedPath("/" + ROOT + Uri.encode(path, "/")).build();
    }

    private static boolean isShareable(Context context, String path) {
        ArrayList<File> roots = new ArrayList<>();
        roots.add(context.getFilesDir());
        roots.add(context.getCacheDir());
        roots.add(context.getExternalFilesDir(null));
        roots.add(context.getExternalCacheDir());
        for (File root : roots) {
            if (root == null) {
                continue;
            }
            try {
                String rootPath = root.getCanonicalPath();
                if (path.equals(rootPath) || path.startsWith(rootPath + File.separator)) {
                    return true;
                }
            } catch (IOException ignored) {
            }
        }
        return false;
    }

    private File getFileForUri(Uri uri) throws FileNotFoundException {
        String path = uri.getPath();
        if (path == null || !path.startsWith("/" + ROOT + "/")) {
            throw new FileNotFoundException("Unknown Uri " + uri);
        }
        File file = new File(path.substring(ROOT.length() + 1));
        if (!isShareable(getContext(), file.getAbsolutePath())) {
            throw new SecurityException("Resolved path is not in a shared root: " + file);
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // AndroidX answers with the file's display name and size; this stub throws.
        throw new UnsupportedOperationException("No external queries");
    }

    @Override
    public String getType(Uri uri) {
        // AndroidX gives a MIME type from the file extension; this stub throws.
        throw new UnsupportedOperationException("No external type look-ups");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // AndroidX deletes the file and returns 1 or 0; this stub throws.
        throw new UnsupportedOperationException("No external deletes");
    }
}
