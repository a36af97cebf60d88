/*
 * Checks whether a document Uri can still be written, and returns the Uri or null so callers test
 * a single value.
 */
package app.ads;

import android.content.Context;
import android.net.Uri;

import java.io.OutputStream;

/**
 * Checks a document Uri before data is written to it.
 */
public class UriUtils {

    /**
     * Returns the Uri when the content resolver can open it for writing, else null. It is opened
     * in append mode, so nothing already in the document is lost by the check.
     */
    public static Uri check(Context context, Uri uri) {
        try (OutputStream out = context.getContentResolver().openOutputStream(uri, "wa")) {
            return out != null ? uri : null;
        } catch (Exception e) {
            // Any exception from opening or closing the stream is reported as null, not rethrown.
            return null;
        }
    }
}
