/*
 * Robolectric tests of backup export and import on the other-features screen. Export writes the
 * user's folder files, plus the three reading databases as CSV, into USER.zip in a picked folder.
 * Import reads a zip or loose files from a picked folder, replaces the user's files, fills the
 * databases, rewrites reminder entries and reschedules alarms. Each flow opens the activity, taps
 * a button, answers the first dialog, picks the folder and waits for the result dialog, using the
 * BackupTestSupport helpers. scheduledRequestCodes reads the shadow AlarmManager, so tests compare
 * which reminder request codes ended up scheduled.
 */
package com.zenmerex.shane.drugs_new.main2.otherfeatures;

import static com.zenmerex.shane.drugs_new.BackupTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmerex.shane.drugs_new.FolderDocumentsProvider;
import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main1.AlarmScheduler;
import com.zenmerex.shane.drugs_new.main2.health.db.bp.BpDatabase;
import com.zenmerex.shane.drugs_new.main2.health.db.glucose.GlucoseDatabase;
import com.zenmerex.shane.drugs_new.main2.health.db.oxygen.OxygenDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OtherFeaturesActivityTest {
    /**
     * Ten automatic lines, each ending in a running number from 1 to 10. The manual lines that the
     * loose-file import test appends carry 11 and 12 in the same column, matching the request
     * codes that test expects to be scheduled.
     */
    private static final String SLOTS = "自動，早上，08，00，1\n自動，早飯前使用，07，30，2\n自動，早飯後使用，08，30，3\n"
            + "自動，中午，12，00，4\n自動，午飯前使用，11，30，5\n自動，午飯後使用，12，30，6\n自動，晚上，18，00，7\n"
            + "自動，晚飯前使用，17，30，8\n自動，晚飯後使用，18，30，9\n自動，睡前，22，30，10\n";
    /**
     * A single reminder entry ending in NextItem. Its 自動 line has four fields, which import
     * extends to six, as the import test shows.
     */
    private static final String MORNING_DRUG = "藥A(A12)A12.jpg\n每日早上，1顆，口服，28天份\n自動，1，1，1，1\n \n \nNextItem\n";
    /**
     * All databases and files in these tests use the one application context.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private File user;
    private File medicine;
    /**
     * The folder handed to the picker: export writes USER.zip into it, and import reads a zip or
     * loose files from it.
     */
    private File picked;

    @Before
    public void setUp() throws Exception {
        user = userDir();
        medicine = new File(user, USER + "的藥物提醒.txt");
        picked = newFolder("picked");
    }

    private OtherFeaturesActivity open() {
        Intent intent = new Intent(ctx, OtherFeaturesActivity.class).putExtra("UserName", USER);
        return Robolectric.buildActivity(OtherFeaturesActivity.class, intent).setup().get();
    }

    /**
     * The positive answer includes pictures, as the first test shows by the presence of
     * .ALARMImages/A12.jpg. The returned dialog holds the outcome message.
     */
    private AlertDialog export(boolean images) throws Exception {
        OtherFeaturesActivity activity = open();
        activity.findViewById(R.id.Export_btn).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), images ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        pick(activity, images ? 3 : 4, picked);
        return awaitResult();
    }

    /**
     * Returns the import result dialog unclicked; callers click it before checking what happens
     * after it.
     */
    private AlertDialog startImport() throws Exception {
        OtherFeaturesActivity activity = open();
        activity.findViewById(R.id.Import_btn).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        pick(activity, 2, picked);
        return awaitResult();
    }

    /** Reads the archive as zip tools do, through its central directory at the end. */
    private static Map<String, String> unzip(File zip) throws Exception {
        // Entries are keyed by their full stored name, which begins with /u/, so tests look them
        // up with that prefix; contents are decoded as UTF-8.
        Map<String, String> entries = new HashMap<>();
        try (ZipFile in = new ZipFile(zip)) {
            for (ZipEntry e : Collections.list(in.entries()))
                entries.put(e.getName(), new String(in.getInputStream(e).readAllBytes(), "UTF-8"));
        }
        return entries;
    }

    /**
     * Adds one row per reading table at the same time. For glucose only the start of the CSV row
     * is asserted later, not how 0.0012f is written out.
     */
    private void addReadings() {
        new BpDatabase(ctx, USER).insertRecord("2024/01/02 08:00", 120, 80, 70, 0);
        new GlucoseDatabase(ctx, USER).insertRecord("2024/01/02 08:00", 0.0012f, 0);
        new OxygenDatabase(ctx, USER).insertRecord("2024/01/02 08:00", 98, 70, 0);
    }

    @Test
    public void exportZipsUserFilesAndReadingsWithOrWithoutImages() throws Exception {
        write(medicine, MORNING_DRUG);
        write(new File(user, ".ALARMImages/A12.jpg"), "jpg");
        addReadings();
        // the second export, without pictures, rewrites the first one's larger archive
        for (boolean images : new boolean[]{true, false}) {
            // Both passes write the same USER.zip, so unzip always reads the archive from the
            // current pass.
            assertEquals("資料匯出成功!", shadowOf(export(images)).getMessage());
            Map<String, String> zip = unzip(new File(picked, USER + ".zip"));
            assertEquals(MORNING_DRUG, zip.get("/u/u的藥物提醒.txt"));
            assertTrue(zip.containsKey("/u/u的提醒時間.txt"));
            // The picture entry must be present only on the pass where images is true.
            assertEquals(images, zip.containsKey("/u/.ALARMImages/A12.jpg"));
            // Rows end in CRLF and numbers are written as floats, for example 120 becomes 120.0,
            // with the unit column placed between DIA and PUL.
            assertEquals("TIME,SYS,DIA,UNIT,PUL\r\n2024/01/02 08:00,120.0,80.0,mmHg,70.0\r\n", zip.get("/u/u的血壓資料.csv"));
            assertTrue(zip.get("/u/u的血糖資料.csv").startsWith("TIME,GLS,UNIT\r\n2024/01/02 08:00,"));
            assertEquals("TIME,SpO2,UNIT,PUL\r\n2024/01/02 08:00,98.0,%,70.0\r\n", zip.get("/u/u的血氧資料.csv"));
        }
    }

    @Test
    public void importBringsBackupBackRepairsSetsAlarmsAndLogs() throws Exception {
        write(medicine, MORNING_DRUG);
        addReadings();
        // The backup is made while the medicine file and the readings are present. The device
        // state is then changed, so the import has to both restore and remove.
        export(false);
        // After the backup: other data on the device, no readings.
        write(medicine, "other");
        // stale.txt is not in the backup, so its removal after import shows the user folder is
        // replaced rather than merged.
        write(new File(user, "stale.txt"), "stale");
        // Dropping the tables leaves no readings, so the counts after import can only come from
        // the backup.
        new BpDatabase(ctx, USER).dropTable();
        new GlucoseDatabase(ctx, USER).dropTable();
        new OxygenDatabase(ctx, USER).dropTable();

        AlertDialog result = startImport();
        assertEquals(ctx.getString(R.string.ImportSuccessMessage), shadowOf(result).getMessage());
        click(result, DialogInterface.BUTTON_POSITIVE);

        // addReminderText gave the entry its dose code and counter
        assertEquals(MORNING_DRUG.replace("自動，1，1，1，1", "自動，1，1，1，1，1，0"), read(medicine));
        assertFalse(new File(user, "stale.txt").exists());
        // The temporary folder is a sibling of the user folder, reached through getParentFile, and
        // must be gone once import has finished.
        assertFalse(new File(user.getParentFile(), "u's tmp").exists());
        assertEquals(120f, new BpDatabase(ctx, USER).queryAll().get(0).getSys(), 0);
        assertEquals(1, new GlucoseDatabase(ctx, USER).queryAll().size());
        assertEquals(98f, new OxygenDatabase(ctx, USER).queryAll().get(0).getSpo2(), 0);
        // One reminder entry yields exactly one scheduled alarm.
        assertEquals(1, scheduledRequestCodes().size());
        // The reminder log must record that alarms were reset after the import.
        assertTrue(read(new File(user, "提醒設定記錄.txt")).contains(":AlarmSet, " + ctx.getString(R.string.AlarmReset)));
    }

    /**
     * Gathers the request code of every PendingIntent held by the shadow AlarmManager. TreeSet
     * sorts the codes and drops duplicates, so tests can compare against a set such as {11, 12}.
     */
    private TreeSet<Integer> scheduledRequestCodes() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        TreeSet<Integer> codes = new TreeSet<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
            codes.add(shadowOf(a.operation).getRequestCode());
        return codes;
    }

    /**
     * Depth-first walk that adds every TextView in the tree, including the root itself, in layout
     * order.
     */
    private static List<TextView> texts(View view, List<TextView> out) {
        if (view instanceof TextView) out.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    /**
     * Returns the first TextView in the dialog window whose text begins with start, and fails with
     * start as the message if there is none.
     */
    private static TextView text(AlertDialog dialog, String start) {
        for (TextView t : texts(dialog.getWindow().getDecorView(), new ArrayList<>()))
            if (t.getText().toString().startsWith(start)) return t;
        throw new AssertionError(start);
    }

    @Test
    public void importLooseFilesAsksStartDateAndDoseTimesThenSetsAlarms() throws Exception {
        // Calendar.MONTH counts from 0, so 1 is added to match the 1-based month stored as the
        // last field of the manual line.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // Two entries: 藥B has a manual line that repeats every 3 days, and 藥C has an automatic
        // line, which is what makes import ask for dose times.
        write(new File(picked, "u的藥物提醒.txt"),
                "藥B(B1)B1.jpg\n每3天，1顆，口服，30天份\n手動，08，00， ，3天重複一次，下次:5日的08:00進行提醒\n慢性，3\n \nNextItem\n"
                        + "藥C(C1)C1.jpg\n每天一次空腹使用，1顆，口服，30天份\n自動，1，1，1，1\n \n \nNextItem\n");
        // The flag position starts at 12, with one manual line numbered 11 for B1, day 5 and the
        // current month. After import a line numbered 12 is added for C1 and the position becomes
        // 13.
        write(new File(picked, "u的提醒時間.txt"), "未使用旗標， \n旗標位置，12\n" + SLOTS
                + "手動，每3天，08，00，11，B1，5，0， ，0， ，0，3， ，0， ，" + month + "\n");
        write(new File(picked, "u的藥物資訊.txt"), "藥B(B1)\n每3天\n手動\n \n \nNextItem\nEnd\n");
        // notes.txt is not one of the backup files, so import must not copy it.
        write(new File(picked, "notes.txt"), "not imported");

        click(startImport(), DialogInterface.BUTTON_POSITIVE);
        // The page file gets the info text, with the picture name from the reminder file appended
        // to the first line: 藥B(B1) becomes 藥B(B1)B1.jpg.
        assertEquals("藥B(B1)B1.jpg\n每3天\n手動\n \n \nNextItem\nEnd\n", read(new File(user, "u換頁.txt")));
        assertFalse(new File(user, "notes.txt").exists());
        // The last two dialogs shown are the start-date prompt and then the dose-time prompt; the
        // dose-time prompt is on top, so it is answered first.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        AlertDialog startDates = (AlertDialog) shown.get(shown.size() - 2);
        AlertDialog doseTimes = (AlertDialog) shown.get(shown.size() - 1);

        // Moving the first dose from 08:00 to 09:30 turns 藥C's automatic line into a manual 09:30
        // line, as asserted below.
        text(doseTimes, "第1次：08:00").performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(9, 30);
        click(timePicker, DialogInterface.BUTTON_POSITIVE);
        click(doseTimes, DialogInterface.BUTTON_POSITIVE);

        text(startDates, "開始日期：").performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The start date is set two days ahead. B's next-reminder day is rewritten to it, for
        // example the 10th becomes the 12th; near month end the month changes as well, which is
        // why startMonth is taken from the same date.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 2);
        datePicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        click(datePicker, DialogInterface.BUTTON_POSITIVE);
        click(startDates, DialogInterface.BUTTON_POSITIVE);

        int day = start.get(Calendar.DAY_OF_MONTH);
        String startMonth = String.valueOf(start.get(Calendar.MONTH) + 1);
        assertEquals("藥B(B1)B1.jpg\n每3天，1顆，口服，30天份\n手動，08，00， ，3天重複一次，下次:" + day + "日的08:00進行提醒\n慢性，3\n \nNextItem\n"
                        + "藥C(C1)C1.jpg\n每天一次空腹使用，1顆，口服，30天份\n手動，09，30， ， ，1，0\n \n \nNextItem\n",
                read(new File(user, "u的藥物提醒.txt")));
        // The flag position rises to 13. B's line takes the picked day and month, and C's new
        // line, numbered 12, takes today's day and the current month.
        assertEquals("未使用旗標， \n旗標位置，13\n" + SLOTS
                        + "手動，每3天，08，00，11，B1，" + day + "，0， ，0， ，0，3， ，0， ，" + startMonth + "\n"
                        + "手動，每天一次空腹使用，09，30，12，C1，" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "，0， ，0， ，0， ， ，0， ，" + month + "\n",
                read(new File(user, "u的提醒時間.txt")));
        // Both manual entries are scheduled, under request codes 11 and 12.
        assertEquals(new TreeSet<>(List.of(11, 12)), scheduledRequestCodes());
    }

    @Test
    public void looseFileWhoseStreamReportsNothingAvailableIsImported() throws Exception {
        File backup = new File(picked, "u的藥物提醒.txt");
        write(backup, MORNING_DRUG);
        // as a pipe from a provider: the bytes come, available() says 0
        Uri uri = DocumentsContract.buildDocumentUriUsingTree(FolderDocumentsProvider.treeUri(picked), backup.getAbsolutePath());
        shadowOf(ctx.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(MORNING_DRUG.getBytes("UTF-8")) {
            // available() always reports 0 while read still returns every byte; the import
            // succeeds only if it reads to the end of the stream regardless of available().
            @Override public synchronized int available() { return 0; }
        });
        assertEquals(ctx.getString(R.string.ImportSuccessMessage), shadowOf(startImport()).getMessage());
        assertEquals(MORNING_DRUG, read(medicine));
    }

    @Test
    public void cancelledPickerOrFolderWithoutBackupKeepsAlarms() throws Exception {
        OtherFeaturesActivity activity = open();
        write(medicine, MORNING_DRUG.replace("自動，1，1，1，1", "自動，1，1，1，1，1，0"));
        // One alarm is set before the import attempts, so the counts below show that neither path
        // drops it.
        new AlarmScheduler().setAlarms(medicine, activity.myReminder, USER, ctx);
        activity.findViewById(R.id.Import_btn).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Delivering RESULT_CANCELED for the picker request is the same as backing out of the
        // picker.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, scheduledRequestCodes().size());

        activity.findViewById(R.id.Import_btn).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // picked is still empty at this point, so the folder holds no backup and the NoImportData
        // message is shown.
        pick(activity, 2, picked);
        assertEquals(ctx.getString(R.string.NoImportData), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(1, scheduledRequestCodes().size());
    }

    /**
     * Writes u.zip in picked from alternating name and text arguments, storing each name exactly
     * as given. An odd number of arguments makes the last read of i + 1 go out of bounds.
     */
    private void zip(String... namesAndTexts) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(picked, "u.zip")))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes("UTF-8"));
            }
        }
    }

    @Test
    public void badReadingRowStillEndsTheImport() throws Exception {
        // the bad file is not left behind to stop the readings that come after it
        zip("/u/u的血壓資料.csv", "TIME,SYS,DIA,UNIT,PUL\r\n2024/01/02 08:00,x,80,mmHg,70\r\n",
                "/u/u的血糖資料.csv", "TIME,GLS,UNIT\r\n2024/01/02 08:00,120.0,mg/dL\r\n");
        // The x in SYS makes the blood-pressure row unparseable. Import still reports success,
        // loads the later glucose row and leaves no blood-pressure CSV in the user folder.
        assertEquals(ctx.getString(R.string.ImportSuccessMessage), shadowOf(startImport()).getMessage());
        assertEquals(1, new GlucoseDatabase(ctx, USER).queryAll().size());
        assertFalse(new File(user, "u的血壓資料.csv").exists());
    }

    @Test
    public void failedImportPutsOldDataBack() throws Exception {
        write(medicine, MORNING_DRUG);
        // The second entry name climbs out of the user folder with ../.. and makes the import
        // fail, after the first entry has already supplied new medicine text.
        zip("/u/u的藥物提醒.txt", "new", "/u/../../outside.txt", "");
        AlertDialog result = startImport();
        assertEquals(ctx.getString(R.string.ImportFailMessage), shadowOf(result).getMessage());
        click(result, DialogInterface.BUTTON_POSITIVE);
        // After confirming the failure dialog, the medicine file holds its content from before the
        // import.
        assertEquals(MORNING_DRUG, read(medicine));
    }
}
