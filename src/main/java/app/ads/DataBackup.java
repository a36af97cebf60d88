/*
 * Backs up and restores one user's data folder through a DocumentFile backup root, and holds
 * shared file helpers. Both nested tasks show a ProgressDialog in their constructor, do the file
 * work inside a new BackgroundTask, then dismiss the dialog and report in an AlertDialog from the
 * main thread. Import first renames the user's folder to a tmp folder. The result dialog's Confirm
 * button then either deletes that tmp folder and post-processes the imported files, or deletes the
 * partial import and renames the tmp folder back. Of the static helpers, copyRecursive alone
 * throws IOException; the others catch their I/O errors.
 */
package app.ads;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main1.AlarmScheduler;
import com.zenmerex.shane.drugs_new.main1.DrugRecordProcessor;
import com.zenmerex.shane.drugs_new.main1.home.MainActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBackup {
    public static String basePath;




    /**
     * Sizes the buffer from available() and decodes, as UTF-8, only the bytes that one read()
     * returned; any IOException leaves the result as the initial empty string.
     */
    public static String readAssetText(Context context, String fileName){
        String AssetText = "";
        AssetManager assets = context.getAssets();
        try {
            InputStream is = assets.open(fileName);
            int length = is.available();
            byte[] buffer = new byte[length];
            length = is.read(buffer);
            AssetText = new String(buffer, 0, length,"UTF-8");
            is.close();

        } catch (IOException e) {
        }
        return AssetText;
    }


    /**
     * Mirrors a tree: each directory is created at dst, then each child is copied under the same
     * name. A file overwrites any existing dst file, because FileOutputStream opens without
     * append. A directory whose list() returns null is created but stays empty.
     */
    public static void copyRecursive(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            if (!dst.exists() && !dst.mkdirs()) {
                throw new IOException("Cannot create dir " + dst.getAbsolutePath());
            }
            String[] list = src.list();
            if (list != null) {
                for (String f : list) {
                    copyRecursive(new File(src, f), new File(dst, f));
                }
            }
        } else {
            // Parents are created here too, so copying a lone file into a path whose folders don't
            // exist yet still works.
            File parent = dst.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("Cannot create dir " + parent.getAbsolutePath());
            }
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            in.close();
            out.close();
        }
    }

    /**
     * Package-visible entry to createImageDirs, called on userDir after a successful import.
     */
    static void ensureImageDirs(File dir) {
        createImageDirs(dir);
    }

    /**
     * Exports with DataArchiver.exportData on a background thread; the boolean it returns chooses
     * the success or failure message.
     */
    public static class DataExportTask {
        Context context;
        DocumentFile backupRoot;
        String userName;
        String dataRoot;
        boolean withImages;
        ProgressDialog progressDialog;

        public DataExportTask(Context context, DocumentFile backupRoot, String userName, String dataRoot, boolean withImages) {
            this.context = context;
            this.backupRoot = backupRoot;
            this.userName = userName;
            this.dataRoot = dataRoot;
            this.withImages = withImages;
            // Indeterminate dialog shown as soon as the task is built; only the result callback in
            // execute() dismisses it.
            progressDialog = ProgressDialog.show(context, "資料匯出", "資料匯出中，請稍後...", true);
        }

        public void execute() {
            new BackgroundTask().runAsync(() -> {
                DataArchiver archiver = new DataArchiver();
                return archiver.exportData(context, dataRoot, backupRoot, userName, withImages);
            }, result -> {
                progressDialog.dismiss();
                String str = result ? "資料匯出成功!" : "資料匯出失敗，請再嘗試一次!";
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("匯出結果");
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setMessage(str);
                builder.setPositiveButton(R.string.Confirm, null);
                builder.create().show();
            });
        }

    }

    /**
     * Restores one user's files from backupRoot into dataRoot + DataDirectory + "/" + userName,
     * keeping the previous folder as tmpDir until the user confirms the result.
     */
    public static class DataImportTask {
        Context context;
        DocumentFile backupRoot;
        String userName;
        String dataRoot;
        ProgressDialog progressDialog;
        File dataDir;
        File movedDir;
        File tmpDir;

        public DataImportTask(Context context, DocumentFile backupRoot, String userName, String dataRoot) {
            this.context = context;
            this.backupRoot = backupRoot;
            this.userName = userName;
            this.dataRoot = dataRoot;
            this.progressDialog = ProgressDialog.show(context, context.getString(R.string.DataImport), context.getString(R.string.ImportProcessing), true);
            this.dataDir = new File(dataRoot + context.getString(R.string.DataDirectory));
            // tmpDir sits beside the user folder; for userName "u1" the folder ".../u1" becomes
            // ".../u1's tmp".
            this.tmpDir = new File(dataRoot + context.getString(R.string.DataDirectory) + "/" + userName + "'s tmp");
        }

        public void execute() {
            new BackgroundTask().runAsync(() -> {
                // The current folder is renamed to tmpDir and an empty folder is created under the
                // old name, so imported text is appended to new files; the rename result is not
                // checked.
                movedDir = new File(dataDir, userName);
                movedDir.renameTo(tmpDir);
                File userDir=new File(dataDir,userName);
                Log.d("TAG", "doInBackground: "+userDir.getPath());
                if (!userDir.exists()) {
                    userDir.mkdir();
                }
                // A "<userName>.zip" takes precedence: its importBackup result becomes the task
                // result, and loose text files are then not read.
                DocumentFile oldZip = backupRoot.findFile(userName + ".zip");
                if (oldZip != null) {
                    DataArchiver archiver = new DataArchiver();
                    return archiver.importBackup(context, oldZip, dataDir.getAbsolutePath(), userName);
                } else {
                    for (DocumentFile file :backupRoot.listFiles() ) {
                        if (file.isFile()) {
                        String name = file.getName();
                        // Only the four per-user files, with names formatted from userName, are
                        // taken; any other file in the folder is ignored.
                        if (name.equals(String.format(context.getString(R.string.TimeSetFile),userName)) || name.equals(String.format(context.getString(R.string.AlarmFile),userName)) || name.equals(String.format(context.getString(R.string.DrugInfoFile),userName)) || name.equals(String.format(context.getString(R.string.HistoryFile),userName))) {
                            // The DrugInfoFile is stored under the PageChange name, which is the
                            // file the Confirm handler later opens as refillFile.
                            if (name.equals(String.format(context.getString(R.string.DrugInfoFile),userName))) {
                                name = String.format(context.getString(R.string.PageChange),userName);
                            }
                            try (InputStream istream = context.getContentResolver().openInputStream(file.getUri())) {
                                // available() is only an estimate (a provider's stream often gives
                                // 0), so the bytes are read to the end and decoded once, whole.
                                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                byte[] buffer = new byte[8192];
                                int count;
                                while ((count = istream.read(buffer)) != -1) {
                                    bytes.write(buffer, 0, count);
                                }
                                // An empty file is skipped without creating anything; continue
                                // inside try-with-resources still closes the stream.
                                if (bytes.size() <= 0) {
                                    continue;
                                }
                                File newFile = new File(userDir, name);
                                // bytes.toString() decodes with the platform default charset, and
                                // appendText encodes back with the same default.
                                DataBackup.appendText(newFile, bytes.toString());
                            } catch (Exception e) {
                                Log.d("Error","Import Txt Error");
                                // Any read or write failure aborts the loop at once, so files
                                // already written stay in userDir until the failure branch deletes
                                // them.
                                return false;
                            }
                        }
                    }}
                }
                // Also true when no zip and no matching file was found, which leaves an empty user
                // folder.
                return true;
            }, result -> {
                progressDialog.dismiss();
                String msg = result ? context.getString(R.string.ImportSuccessMessage) : context.getString(R.string.ImportFailMessage);
                File userDir=new File(dataDir,userName);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.ImportResult);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setMessage(msg);
                // Cleanup and post-processing run only when Confirm is pressed, not when the
                // dialog is shown.
                builder.setPositiveButton(R.string.Confirm, (dialog, which) -> {
                    if (result) {
                        // On success the old data in tmpDir is discarded for good, then the four
                        // hidden image folders are created in the new user folder.
                        DataBackup.deleteRecursive(tmpDir);
                        DataBackup.ensureImageDirs(userDir);
                        int action=0;
                        DrugRecordProcessor processor = new DrugRecordProcessor();
                        final File timeSetFile = new File(userDir+"/"+String.format(context.getString(R.string.TimeSetFile),userName));
                        final File reminderFile = new File(userDir+"/"+ String.format(context.getString(R.string.HistoryFile),userName));
                        final File scheduleFile = new File(userDir+"/"+String.format(context.getString(R.string.AlarmFile),userName));
                        final File refillFile = new File(userDir+"/"+String.format(context.getString(R.string.PageChange),userName));

                        // The four processor passes rewrite the imported files in this order,
                        // before the two checks below read scheduleFile.
                        processor.processFlagFile(context,userName,timeSetFile);
                        processor.fixEdahCase(reminderFile);
                        processor.addReminderText(scheduleFile,timeSetFile);
                        processor.appendJpgSuffix(scheduleFile, reminderFile, refillFile);

                        // action counts the dialogs shown here; each true check opens a
                        // MainActivity dialog built from the processor's pending buffers.
                        if (processor.collectSpecialItems(scheduleFile)) {
                            MainActivity.showResetRemainDialog(processor.pendingNames.toString(), processor.pendingRecords.toString(),userName,dataRoot,context);
                            action++;
                        }

                        if (processor.filterAndStampMonth(scheduleFile,timeSetFile)) {
                            StringBuilder logs = processor.pendingRecords;
                            String patientName = userName;
                            // These are the .ALARMSmallImages and .ALARMImages folders that
                            // ensureImageDirs just made under userDir; only the small path ends
                            // with a slash.
                            String smallDir = dataRoot + context.getString(R.string.DataDirectory) + "/" + userName + "/.ALARMSmallImages/";
                            String largeDir = dataRoot + context.getString(R.string.DataDirectory) + "/" + userName + "/.ALARMImages";

                            MainActivity.showManualAlarmDialog(context, patientName, logs.toString(), smallDir, largeDir);
                            action++;
                        }
                       // alarms are set here only when neither dialog was shown
                       if(action==0){
                           AlarmScheduler scheduler = new AlarmScheduler();
                           scheduler.setAlarms(scheduleFile, timeSetFile, userName, context);

                       }
                        // Logged on every successful import, whether or not alarms were set here.
                        EventLogger tsPicker = new EventLogger(context, userName);
                        tsPicker.log("AlarmSet", context.getString(R.string.AlarmReset));


                    } else {
                        // Failure path: the partial import is deleted first, so that renaming
                        // tmpDir back to the same name can succeed.
                        if (userDir.exists()) {
                            DataBackup.deleteRecursive(userDir);
                        }
                        movedDir = tmpDir;
                        movedDir.renameTo(userDir);
                    }
                });
                AlertDialog dialog = builder.create();
                // Not cancelable, because tmpDir is only deleted or restored from the Confirm
                // listener.
                dialog.setCancelable(false);
                dialog.show();
            });
        }


    }

    /**
     * Opens in append mode, creating the file if it is missing, and writes text in the default
     * charset; an IOException is printed and swallowed.
     */
    public static void appendText(File file, String text) {
        try {
            FileOutputStream fos = new FileOutputStream(file,true);
            fos.write(text.getBytes());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * writeToInternal is passed as the append flag: true appends to the file, false truncates it
     * first.
     */
    public static void writeText(File file, String text, boolean writeToInternal) {
        try {
            FileOutputStream fos = new FileOutputStream(file,writeToInternal);
            fos.write(text.getBytes());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * True when any of the five per-user names exists in root, the ZipFile name included; true
     * does not mean every file is present.
     */
    public static boolean hasBackupFiles(Context context, DocumentFile root, String userName) {
        if (root.findFile(String.format(context.getString(R.string.TimeSetFile),userName)) != null ||
                root.findFile(String.format(context.getString(R.string.AlarmFile),userName)) != null ||
                root.findFile(String.format(context.getString(R.string.DrugInfoFile),userName)) != null ||
                root.findFile(String.format(context.getString(R.string.HistoryFile),userName)) != null ||
                root.findFile(String.format(context.getString(R.string.ZipFile),userName)) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A missing target is a no-op and a file is deleted directly; a directory is emptied
     * depth-first before its own delete(), since File.delete() fails on a non-empty directory.
     * Delete results are ignored.
     */
    public static void deleteRecursive(File targetFile) {
        if (targetFile.exists()) {
            if (targetFile.isFile()) {
                targetFile.delete();
                return;
            }
        } else {
            return;
        }

        File[] files = targetFile.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                deleteRecursive(files[i]); // recursive删除
            }
        }
        targetFile.delete();


}

    /**
     * Creates the four dot-named image folders directly under dir with mkdir(), so dir itself must
     * already exist; folders that already exist are left as they are.
     */
    private static void createImageDirs(File dir) {
        File alarmImages = new File(dir, ".ALARMImages");
        if (!alarmImages.exists()) {
            alarmImages.mkdir();
        }

        File alarmSmallImages = new File(dir, ".ALARMSmallImages");
        if (!alarmSmallImages.exists()) {
            alarmSmallImages.mkdir();
        }

        File images = new File(dir, ".Images");
        if (!images.exists()) {
            images.mkdir();
        }

        File smallImages = new File(dir, ".SmallImages");
        if (!smallImages.exists()) {
            smallImages.mkdir();
        }
    }
    /**
     * Reads with the default charset and appends "\n" after every line, so "a\r\nb" yields
     * "a\nb\n"; on an IOException the lines read so far are dropped and "" is returned.
     */
    public static String readFileText(File file) {
        String output = "";
        BufferedReader in=null;
        try {
           in = new BufferedReader(new FileReader(file));
            StringBuilder sbuilder = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                sbuilder.append(line).append("\n");
            }
            output = sbuilder.toString();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("DataAccess", "read: " + e);
        }
        return output;
    }

}
