/*
 * Wraps one document Uri of a picked tree and asks the provider, through the ContentResolver, for
 * its children, its type and whether it exists. Nothing is cached: each call runs a fresh query.
 * Handles made by listFiles also carry the display name that the listing returned.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.util.ArrayList;

/**
 * A document inside a folder the user picked (tree uri), read through DocumentsContract the way
 * androidx DocumentFile reads tree documents.
 */
public class DocumentHandle {
    public Context context;
    public Uri uri;
    // Display name as listed by the parent folder; null for a handle that was not listed
    public String name;

    public DocumentHandle(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    // The picked folder itself
    public static DocumentHandle fromTreeUri(Context context, Uri treeUri) {
        // The tree's root document id gives the Uri of the folder itself.
        String documentId = DocumentsContract.getTreeDocumentId(treeUri);
        return new DocumentHandle(context, DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId));
    }

    // The documents directly inside this folder; empty when it cannot be listed
    public DocumentHandle[] listFiles() {
        // The children Uri is built from this handle's own document id, so any listed subfolder
        // can be listed in turn.
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
        ArrayList<DocumentHandle> files = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Column 0 is the document id and column 1 the display name, matching the reads below.
            cursor = context.getContentResolver().query(childrenUri, new String[]{
                    DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                DocumentHandle file = new DocumentHandle(context, DocumentsContract.buildDocumentUriUsingTree(uri, cursor.getString(0)));
                file.name = cursor.getString(1);
                files.add(file);
            }
        } catch (Exception e) {
            // On failure, the documents read before it are still returned.
            Diagnostics.logError(context, "DocumentHandle", "Cannot list " + uri + ": " + e + "\n");
        } finally {
            if (cursor != null) cursor.close();
        }
        return files.toArray(new DocumentHandle[0]);
    }

    // Asked each time: a document with a type that is not a directory
    public boolean isFile() {
        String type = Diagnostics.queryColumn(context, uri, DocumentsContract.Document.COLUMN_MIME_TYPE);
        // A null or empty type, or the directory type, counts as not a file.
        return type != null && !type.isEmpty() && !DocumentsContract.Document.MIME_TYPE_DIR.equals(type);
    }

    public boolean exists() {
        return Diagnostics.queryColumn(context, uri, DocumentsContract.Document.COLUMN_DOCUMENT_ID) != null;
    }
}
