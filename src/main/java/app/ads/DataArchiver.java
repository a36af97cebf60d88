/*
 * Exports a user's blood-pressure, glucose and oxygen readings as CSV files in a per-user data
 * folder, zips that folder into a document, and restores such a zip into a local directory.
 * exportData queries the three databases and rewrites each CSV that has readings. It then hands
 * the folder to zipDirectory, which walks it and names entries by stripping basePath from absolute
 * paths. importBackup undoes that naming, extracts each entry, and after every extracted file
 * loads whichever of the three CSVs exist back into the databases. basePath is set only in
 * exportData, just before zipDirectory reads it.
 */
package app.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.opencsv.CSVReader;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main2.health.db.glucose.GlucoseDatabase;
import com.zenmerex.shane.drugs_new.main2.health.db.glucose.GlucoseReading;
import com.zenmerex.shane.drugs_new.main2.health.db.oxygen.OxygenDatabase;
import com.zenmerex.shane.drugs_new.main2.health.db.oxygen.OxygenReading;
import com.zenmerex.shane.drugs_new.main2.health.db.bp.BpDatabase;
import com.zenmerex.shane.drugs_new.main2.health.db.bp.BpReading;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

class DataArchiver {
    /**
     * Prefix removed from absolute paths to form zip entry names; exportData sets it on each call,
     * so zipDirectory depends on exportData running first.
     */
    private String basePath;

    DataArchiver() {
    }

    /**
     * Returns true once the zip is written and false if an Exception escapes while opening or
     * zipping. which is joined directly to the data directory string, and files decides whether
     * subfolders are zipped too. A CSV is rewritten only when its type has at least one reading,
     * so an older CSV for an empty type stays on disk and is zipped as it is.
     */
    boolean exportData(Context context, String which, DocumentFile outputDir, String idNo, boolean files) {
        BpDatabase bpDatabase = new BpDatabase(context, idNo);
        GlucoseDatabase gsDatabase = new GlucoseDatabase(context, idNo);
        OxygenDatabase spDatabase = new OxygenDatabase(context, idNo);
        List<BpReading> bpReadings = bpDatabase.queryAll();
        List<GlucoseReading> gsReadings = gsDatabase.queryAll();
        List<OxygenReading> spReadings = spDatabase.queryAll();
        File csvFile;
        if (bpReadings.size() > 0) {
            csvFile = new File(which + context.getString(R.string.DataDirectory) + "/" + idNo + "/" + idNo + "的血壓資料.csv");
            // Each row below goes through its own appendText call, so any earlier export is
            // removed first so the new file starts with a single header.
            if (csvFile.exists()) {
                csvFile.delete();
            }
            DataBackup.appendText(csvFile, "TIME,SYS,DIA,UNIT,PUL\r\n");
            for (BpReading reading : bpReadings) {
                // Unit code 0 becomes mmHg and any other code kPa; importBackup maps mmHg back to
                // 0 and any other text to 1, and reads unit from index 3 and pulse from index 4 to
                // match this column order.
                DataBackup.appendText(csvFile, reading.getTime() + "," + reading.getSys() + "," + reading.getDia() + "," + (reading.getUnit() == 0 ? "mmHg" : "kPa") + "," + reading.getBpm() + "\r\n");
            }
        }
        if (gsReadings.size() > 0) {
            csvFile = new File(which + context.getString(R.string.DataDirectory) + "/" + idNo + "/" + idNo + "的血糖資料.csv");
            if (csvFile.exists()) {
                csvFile.delete();
            }
            DataBackup.appendText(csvFile, "TIME,GLS,UNIT\r\n");
            for (GlucoseReading reading2 : gsReadings) {
                // Stored values are scaled on export: unit 0 is multiplied by 100000 and labelled
                // mg/dL, other units by 1000 and labelled mmol/L. A stored 0.001 with unit 0 is
                // written as about 100 mg/dL, and importBackup divides by 100000 to store about
                // 0.001 again.
                DataBackup.appendText(csvFile, reading2.getTime() + "," + (reading2.getUnit() == 0 ? reading2.getBg() * 100000.0f : reading2.getBg() * 1000.0f) + "," + (reading2.getUnit() == 0 ? "mg/dL" : "mmol/L") + "\r\n");
            }
        }
        if (spReadings.size() > 0) {
            csvFile = new File(which + context.getString(R.string.DataDirectory) + "/" + idNo + "/" + idNo + "的血氧資料.csv");
            if (csvFile.exists()) {
                csvFile.delete();
            }
            DataBackup.appendText(csvFile, "TIME,SpO2,UNIT,PUL\r\n");
            for (OxygenReading reading3 : spReadings) {
                // Every oxygen row carries % as its unit; importBackup ignores that column and
                // takes SpO2 from index 1 and pulse from index 3.
                DataBackup.appendText(csvFile, reading3.getTime() + "," + reading3.getSpo2() + "," + "%" + "," + reading3.getPul() + "\r\n");
            }
        }
        ZipOutputStream out = null;
        try {
            // An existing archive with this name is reused and rewritten from its start ("wt": a
            // provider need not truncate on "w"). Otherwise a new one is created with the zip MIME
            // type.
            DocumentFile df = outputDir.findFile(idNo + ".zip");
            // findFile searches for the name with .zip, while createFile gets the bare ID plus the
            // zip MIME type and leaves any extension to the document provider.
            if (df == null) {
                df = outputDir.createFile("application/zip", idNo);
            }
            out = new ZipOutputStream(context.getContentResolver().openOutputStream(df.getUri(), "wt"));
            String outPath = which + context.getString(R.string.DataDirectory) + "/" + idNo;
            basePath = which + context.getString(R.string.DataDirectory);
            zipDirectory(out, outPath, files);
            // Closing finishes the zip; a failure here is only logged, and true is still returned.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.d("Error", "zip finally error");
                }
            }
            return true;
        } catch (Exception e2) {
            // Any Exception closes the stream and yields false.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e3) {
                    Log.d("Error", "zip finally error");
                }
            }
            return false;
        } catch (Throwable th) {
            // Other Throwables, such as Errors, get the same close and are then rethrown.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e4) {
                    Log.d("Error", "zip finally error");
                }
            }
            throw th;
        }
    }

    /**
     * Returns true after the last entry and false on an IOException, including the
     * FileNotFoundException for an entry outside uazDir or a folder that cannot be made;
     * extraction stops at that entry and files already written stay. The CSV paths assume the
     * zip's user folder is named userID.
     */
    boolean importBackup(Context context, DocumentFile inputZip, String uazDir, String userID) {
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(context.getContentResolver().openInputStream(inputZip.getUri()));
            byte[] buff = new byte[8192];
            // Canonical form resolves .. and symbolic links, so the containment check below
            // compares real locations.
            String targetPath = new File(uazDir).getCanonicalPath();
            while (true) {
                ZipEntry ze = in.getNextEntry();
                if (ze == null) {
                    break;
                }
                String iname = ze.getName();
                Log.d("TAG", "unzip: " + iname);
                // Drops everything up to the first slash, removing the leading separator
                // zipDirectory adds: /ID/x.csv becomes ID/x.csv. A name without a slash is kept
                // whole, as indexOf gives -1 and substring starts at 0.
                iname = iname.substring(iname.indexOf("/") + 1);
                // Undoes the renaming in zipDirectory, putting the on-disk marker text back into
                // the name.
                if (iname.contains("的藥物資訊")) {
                    iname = iname.replace("的藥物資訊", "換頁");
                }
                File file = new File(uazDir, iname);
                // Reject entries that would be written outside the target directory
                String entryPath = file.getCanonicalPath();
                if (!entryPath.equals(targetPath) && !entryPath.startsWith(targetPath + File.separator)) {
                    throw new FileNotFoundException("Invalid path: " + file.getAbsolutePath());
                }
                File dir = ze.isDirectory() ? file : file.getParentFile();
                // mkdir makes a single folder level, so this passes only when the folder already
                // exists or its parent does.
                if (!dir.isDirectory() && !dir.mkdir()) {
                    throw new FileNotFoundException("Invalid path: " + dir.getAbsolutePath());
                } else if (!ze.isDirectory()) {
                    FileOutputStream fout = new FileOutputStream(file);
                    try {
                        while (true) {
                            // read returns -1 at the end of the current entry, which ends the copy
                            // for this file only.
                            int count = in.read(buff);
                            if (count <= 0) {
                                break;
                            }
                            fout.write(buff, 0, count);
                        }
                    } finally {
                        fout.close();
                        // Import any extracted measurement CSVs into the databases, then remove them
                        try {
                            // This runs after every extracted file, so each CSV is imported as
                            // soon as it lands. Deleting it afterwards, also after a parse error,
                            // keeps later passes from reading it again, where a bad row would stop
                            // the CSVs after it. A parse error shows a toast and extraction
                            // carries on.
                            String csvFileName = uazDir + "/" + userID + "/" + userID + "的血壓資料.csv";
                            File csvFile = new File(csvFileName);
                            if (csvFile.exists()) {
                                BpDatabase bpDatabase = new BpDatabase(context, userID);
                                CSVReader csvReader = new CSVReader(new FileReader(csvFile.getAbsoluteFile()));
                                try {
                                    // Skips the header row that exportData writes.
                                    csvReader.readNext();
                                    while (true) {
                                        String[] dataRead = csvReader.readNext();
                                        if (dataRead == null) {
                                            break;
                                        }
                                        // Columns are TIME, SYS, DIA, UNIT, PUL: pulse is read
                                        // from index 4, and unit mmHg maps to 0 while any other
                                        // text maps to 1.
                                        bpDatabase.insertRecord(dataRead[0], Float.parseFloat(dataRead[1]), Float.parseFloat(dataRead[2]), Float.parseFloat(dataRead[4]), dataRead[3].equals("mmHg") ? 0 : 1);
                                    }
                                } finally {
                                    csvReader.close();
                                    csvFile.delete();
                                }
                            }
                            csvFileName = uazDir + "/" + userID + "/" + userID + "的血糖資料.csv";
                            csvFile = new File(csvFileName);
                            if (csvFile.exists()) {
                                GlucoseDatabase gsDatabase = new GlucoseDatabase(context, userID);
                                CSVReader csvReader = new CSVReader(new FileReader(csvFile.getAbsoluteFile()));
                                try {
                                    csvReader.readNext();
                                    while (true) {
                                        String[] dataRead = csvReader.readNext();
                                        if (dataRead == null) {
                                            break;
                                        }
                                        // Reverses the export scaling: mg/dL values are divided by
                                        // 100000 and others by 1000, so 5.5 mmol/L is stored as
                                        // about 0.0055 with unit 1.
                                        gsDatabase.insertRecord(dataRead[0], dataRead[2].equals("mg/dL") ? Float.parseFloat(dataRead[1]) / 100000.0f : Float.parseFloat(dataRead[1]) / 1000.0f, dataRead[2].equals("mg/dL") ? 0 : 1);
                                    }
                                } finally {
                                    csvReader.close();
                                    csvFile.delete();
                                }
                            }
                            csvFileName = uazDir + "/" + userID + "/" + userID + "的血氧資料.csv";
                            csvFile = new File(csvFileName);
                            if (csvFile.exists()) {
                                OxygenDatabase spDatabase = new OxygenDatabase(context, userID);
                                CSVReader csvReader = new CSVReader(new FileReader(csvFile.getAbsoluteFile()));
                                try {
                                    csvReader.readNext();
                                    while (true) {
                                        String[] dataRead = csvReader.readNext();
                                        if (dataRead == null) {
                                            break;
                                        }
                                        // The unit column is not read and unit 0 is always stored.
                                        spDatabase.insertRecord(dataRead[0], Float.parseFloat(dataRead[1]), Float.parseFloat(dataRead[3]), 0);
                                    }
                                } finally {
                                    csvReader.close();
                                    csvFile.delete();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The toast is posted to the main looper so it shows whichever thread
                            // runs the import.
                            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "The specified file was not found", Toast.LENGTH_SHORT).show());
                        }
                    }
                }
            }
            return true;
        } catch (IOException e4) {
            Log.d("Error", e4.getMessage());
            return false;
        } finally {
            // Runs on every exit, including the early false return, so the zip stream is always
            // closed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds each regular file in path as an entry and recurses into subfolders only when files is
     * true. A failure on one file is logged and the walk goes on, so the archive can lack files
     * while exportData still returns true.
     */
    private void zipDirectory(ZipOutputStream out, String path, boolean files) {
        File[] children = new File(path).listFiles();
        int length = children.length;
        int i = 0;
        while (i < length) {
            File child = children[i];
            if (!child.isDirectory()) {
                try (FileInputStream fin = new FileInputStream(child)) {
                    byte[] buff = new byte[8192];
                    // Files named with 的藥物資訊 are left out, and names containing 換頁 are stored with
                    // 的藥物資訊; importBackup swaps them back.
                    if (!child.getName().contains("的藥物資訊")) {
                        // replace strips every occurrence of basePath, leaving for a path under it
                        // a name such as /ID/file.csv.
                        String ename = child.getAbsolutePath().replace(this.basePath, "");
                        if (ename.contains("換頁")) {
                            ename = ename.replace("換頁", "的藥物資訊");
                        }
                        out.putNextEntry(new ZipEntry(ename));
                        while (true) {
                            int count = fin.read(buff, 0, 8192);
                            if (count <= 0) {
                                break;
                            }
                            out.write(buff, 0, count);
                        }
                    }
                } catch (Exception e) {
                    Log.d("Error", "zipFile error");
                }
            } else if (files) {
                zipDirectory(out, child.getPath(), files);
            }
            i++;
        }
    }
}
