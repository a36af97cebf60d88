/*
 * Holds the steps the backup tests repeat around the code under test. userDir must run first,
 * because DataBackup.basePath is static and the backup code resolves user folders from it. A test
 * then answers the activity's folder request with a tree Uri over a folder from newFolder, and
 * drives the main looper until the background work shows its outcome dialog. Last, it presses a
 * button on that dialog.
 */
package com.zenmerex.shane.drugs_new;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.ads.DataBackup;

/** Shared steps of the backup tests: the user's folder, the folder picker, dialogs and files. */
public class BackupTestSupport {
    public static final String USER = "u";

    /** Sets DataBackup.basePath as the launcher does and returns the user's data folder. */
    public static File userDir() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Uses external app storage when media is mounted and internal storage otherwise, the same
        // rule ReminderFixture.userDir applies.
        File base = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? ctx.getExternalFilesDir(null) : ctx.getFilesDir();
        DataBackup.basePath = base.getAbsolutePath();
        File dir = new File(base, "data/Drugs_Info/" + USER);
        dir.mkdirs();
        return dir;
    }

    /** Answers the ACTION_OPEN_DOCUMENT_TREE request the activity started with folder. */
    public static void pick(Activity activity, int requestCode, File folder) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
        // A negative requestCode skips the code check, for callers that only care that a folder
        // was requested.
        if (requestCode >= 0) assertEquals(requestCode, request.requestCode);
        // receiveResult matches the pending request by the intent it was started with, so the
        // request's own intent object is passed back.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(FolderDocumentsProvider.treeUri(folder)));
    }

    /** Waits for the background task's result: the first showing dialog that is no progress dialog. */
    public static AlertDialog awaitResult() throws InterruptedException {
        // Up to 500 rounds with a 20 ms sleep, about ten seconds, before failing. Each round
        // drains the main looper so a dialog posted from the background thread gets shown.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            // ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly; an
            // earlier result dialog that was dismissed fails isShowing.
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) return (AlertDialog) d;
            Thread.sleep(20);
        }
        throw new AssertionError("no result dialog");
    }

    public static void click(AlertDialog dialog, int which) {
        // which is a DialogInterface.BUTTON_* constant, and the idle runs whatever the click
        // posted.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void write(File file, String text) throws IOException {
        // Creates missing parent folders so a test can write nested paths in one call.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static File newFolder(String name) {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The cache directory outlives a single test, so leftovers from earlier tests are removed
        // and the folder starts empty.
        DataBackup.deleteRecursive(dir);
        dir.mkdirs();
        return dir;
    }
}
