/*
 * Appends timestamped event lines to a log file for one record in the app's storage, and exports
 * that log into a document folder the user chose. EventLogger works out the file path once when it
 * is constructed and appends on each log call. DataExporter shows a progress dialog as soon as it
 * is created. Its export copies the log to a document named after fileName, reports the result and
 * offers to empty the source log, calling back only if the user agrees.
 */
package app.ads;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.zenmerex.shane.drugs_new.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EventLogger {
    private final File logFile;

    /**
     * Also sets the shared DataBackup.basePath, which changes the root for every other DataBackup
     * caller.
     */
    public EventLogger(Context context, String record) {
        // The log sits at root + DataDirectory string + separator + record, in a file named by
        // AlarmLogFile. The root is external app storage when it is mounted, otherwise internal
        // storage.
        File alarmLogRoot = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalFilesDir(null)
                : context.getFilesDir();
        DataBackup.basePath = alarmLogRoot.getAbsolutePath();

        File logDir = new File(DataBackup.basePath + context.getString(R.string.DataDirectory) + File.separator + record);
        logFile = new File(logDir, context.getString(R.string.AlarmLogFile));
    }

    public void log(String type, String content) {
        Calendar calendar = Calendar.getInstance();
        // Each entry is one line: the timestamp, a colon, the type, a comma and a space, then the
        // content. Type "ALARM" with content "on" gives "<timestamp>:ALARM, on". Content that
        // contains newlines spans several lines.
        String message = String.format("%s:%s, %s\n",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(calendar.getTime()),
                type,
                content
        );
        DataBackup.appendText(logFile, message);
    }

    public static class DataExporter {
        Context context;
        ProgressDialog progressDialog;
        DocumentFile document;
        String fileName, filePath;

        public DataExporter(Context context, DocumentFile document, String fileName, String filePath) {
            this.context = context;
            this.document = document;
            this.fileName = fileName;
            this.filePath = filePath;
            // The indeterminate progress dialog opens here, before export runs, and only export's
            // result step dismisses it.
            progressDialog = ProgressDialog.show(context, "資料匯出", "資料匯出中，請稍後...", true);
        }

        public void export(ExportCallback callback) {
            BackgroundTask worker = new BackgroundTask();
            // The first lambda builds the result message and the second receives it. An
            // IOException turns into a failure message instead of propagating.
            worker.runAsync(() -> {
                try {
                    String targetName = fileName + "_" + context.getString(R.string.AlarmLogFile);
                    File srcFile = new File(filePath);
                    // A missing log is created empty, so the export still produces a file.
                    if (!srcFile.exists()) {
                        DataBackup.writeText(srcFile, "", false);
                    }
                    // A document with the same name is reused and overwritten; otherwise a new one
                    // is created.
                    DocumentFile outFile = document.findFile(targetName);
                    if (outFile == null) {
                        outFile = document.createFile("application/txt", targetName);
                    }
                    if (UriUtils.check(context, outFile.getUri()) != null) {
                        copyFile(srcFile, outFile);
                        return "資料匯出成功!";
                    } else {
                        return "資料匯出失敗，檔案匯出路徑取得失敗!";
                    }
                } catch (IOException e) {
                    Log.d("TAG", "run: " + e.getMessage());
                    e.printStackTrace();
                    return "資料匯出失敗!\nError:" + e.getMessage();
                }
            }, result -> {
                progressDialog.dismiss();
                new AlertDialog.Builder(context)
                        .setTitle("匯出結果")
                        .setIcon(R.mipmap.ic_launcher)
                        .setMessage(result)
                        .setPositiveButton(R.string.Confirm,
                                (dialog, which) -> new AlertDialog.Builder(context)
                                        .setTitle(R.string.Note)
                                        .setIcon(R.mipmap.ic_launcher)
                                        .setMessage("請問是否重新記錄？\n(將清除本裝置記錄)")
                                        .setPositiveButton(R.string.Yes,
                                                (innerDialog, innerWhich) -> {
                                                    DataBackup.writeText(new File(filePath), "", false);
                                                    callback.onFinished();
                                                })
                                        .setNegativeButton(R.string.No, null)
                                        .show())
                        .show();
            });
        }

        /**
         * Copies the raw bytes in 1 KB chunks until read returns nothing more. The target is
         * rewritten from its start ("wt": a provider need not truncate on "w"), so a shorter log
         * keeps no tail of an earlier export.
         */
        public void copyFile(File sourceFile, DocumentFile targetFile) throws IOException {
            try (InputStream in = new FileInputStream(sourceFile);
                 OutputStream out = context.getContentResolver().openOutputStream(targetFile.getUri(), "wt")) {
                byte[] buf = new byte[1024];
                int length;
                while ((length = in.read(buf)) > 0) {
                    out.write(buf, 0, length);
                }
            }
        }

        /**
         * Called only after the user agrees to clear the log.
         */
        public interface ExportCallback {
            void onFinished();
        }
    }
}
