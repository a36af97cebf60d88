/*
 * Serves a folder the test made through the documents-provider contract, so the app's folder
 * access hits the real filesystem. treeUri builds and registers a Bridge for AUTHORITY and
 * attaches an inner DocumentsProvider to it. Resolver query, open, call and type requests then go
 * through Bridge to that inner provider, which maps each document id directly to a File. Listing,
 * opening and creating documents act on disk, so anything the app writes shows up in the folder
 * the test reads back. Bridge refuses insert, delete and update outright.
 */
package com.zenmerex.shane.drugs_new;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * What the system folder picker hands back in tests: a documents provider over a folder the test
 * made (document id = absolute path), so the app's DocumentFile calls work on a real tree Uri.
 * Robolectric's ContentResolver calls the old 5-argument query, which DocumentsProvider refuses;
 * the outer Bridge provider is what gets registered and hands each call to the DocumentsProvider.
 */
public class FolderDocumentsProvider extends DocumentsProvider {
    static final String AUTHORITY = "test.documents";

    /** Registers the provider and returns the tree Uri the picker would return for folder. */
    public static Uri treeUri(File folder) {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        // DocumentsProvider.attachInfo throws a SecurityException unless the provider is exported,
        // grants Uri permissions and is guarded by MANAGE_DOCUMENTS for both reading and writing.
        info.readPermission = info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        Bridge bridge = Robolectric.buildContentProvider(Bridge.class).create(info).get();
        // The inner provider needs attachInfo to learn its authority and set up its Uri matching;
        // it reuses the Bridge's context, so this comes after create.
        bridge.documents.attachInfo(bridge.getContext(), info);
        // Both the tree id and the starting document id are the folder's absolute path, so
        // traversal from this Uri begins at that folder.
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, folder.getAbsolutePath());
    }

    public static class Bridge extends ContentProvider {
        final FolderDocumentsProvider documents = new FolderDocumentsProvider();

        @Override public boolean onCreate() { return true; }
        /**
         * Selection, arguments and sort order are dropped. The null Bundle makes DocumentsProvider
         * route by the Uri's shape to queryDocument or queryChildDocuments.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return documents.query(uri, projection, (Bundle) null, null);
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return documents.openFile(uri, mode);
        }
        @Override public Bundle call(String method, String arg, Bundle extras) { return documents.call(method, arg, extras); }
        @Override public String getType(Uri uri) { return documents.getType(uri); }
        @Override public Uri insert(Uri uri, ContentValues values) { throw new UnsupportedOperationException(); }
        @Override public int delete(Uri uri, String s, String[] a) { throw new UnsupportedOperationException(); }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { throw new UnsupportedOperationException(); }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        // Returns no rows; only tree and document Uris built by treeUri are served.
        return new MatrixCursor(new String[]{DocumentsContract.Root.COLUMN_ROOT_ID});
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) {
        MatrixCursor c = new MatrixCursor(columns(projection));
        row(c, new File(documentId));
        return c;
    }

    @Override
    public Cursor queryChildDocuments(String parentId, String[] projection, String sortOrder) {
        MatrixCursor c = new MatrixCursor(columns(projection));
        // listFiles returns null for a non-directory or unreadable path, which yields an empty
        // cursor instead of an exception.
        File[] children = new File(parentId).listFiles();
        if (children != null) for (File f : children) row(c, f);
        return c;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        // Like the platform's file-backed providers since Android 10, "w" does not truncate; "wt" does.
        int flags = mode.equals("w") ? ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE
                : ParcelFileDescriptor.parseMode(mode);
        // Example: opening a 10-byte file in "w" mode and writing 3 bytes leaves the last 7 bytes
        // in place. "wt" and every other mode string go through parseMode unchanged.
        return ParcelFileDescriptor.open(new File(documentId), flags);
    }

    @Override
    public String createDocument(String parentId, String mimeType, String displayName) throws FileNotFoundException {
        // Like the platform's file providers: the MIME type's extension is added when missing.
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        // Example: with "text/plain", the name "notes" becomes "notes.txt" and "notes.txt" is kept
        // as is. A type with no known extension leaves the name unchanged.
        if (ext != null && !displayName.endsWith("." + ext)) displayName += "." + ext;
        File f = new File(parentId, displayName);
        try {
            // An existing name makes mkdir or createNewFile return false, so the call fails rather
            // than picking another name. An IOException is rewrapped because FileNotFoundException
            // is the only checked exception this override may throw.
            if (Document.MIME_TYPE_DIR.equals(mimeType) ? !f.mkdir() : !f.createNewFile())
                throw new FileNotFoundException(f.getPath());
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return f.getAbsolutePath();
    }

    @Override
    public boolean isChildDocument(String parentId, String documentId) {
        // Appending "/" keeps "/a/bc" from counting as a child of "/a/b"; deeper descendants also
        // pass.
        return documentId.startsWith(parentId + "/");
    }

    private static String[] columns(String[] projection) {
        // A null projection yields every column that row fills, so the names and values stay in
        // step.
        return projection != null ? projection : new String[]{Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
                Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};
    }

    private static void row(MatrixCursor c, File f) {
        MatrixCursor.RowBuilder r = c.newRow();
        r.add(Document.COLUMN_DOCUMENT_ID, f.getAbsolutePath());
        r.add(Document.COLUMN_DISPLAY_NAME, f.getName());
        // Every non-directory is typed as a generic binary stream, whatever its extension.
        r.add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream");
        // Files and folders carry the same flags, each claiming both write and create support.
        r.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE | Document.FLAG_DIR_SUPPORTS_CREATE);
        r.add(Document.COLUMN_SIZE, f.length());
        r.add(Document.COLUMN_LAST_MODIFIED, f.lastModified());
    }
}
