/*
 * onCreate resolves the user's medicine and time files and seeds the time file if it is missing.
 * showTimes() parses the time file into list rows and records in rowLines the file line behind
 * each row. A tap goes through editLine(int), an optional time picker, then pickDate(int), and
 * ends in save(int). save writes the whole lines array back, patches the matching medicine record,
 * re-arms the alarms and rebuilds the list. The picker callbacks edit lines in place, so it must
 * still hold the file as last read when they fire.
 */
package com.zenmerex.shane.drugs_new.main1.alarm;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main1.DrugAlarmScheduler;
import com.zenmerex.shane.drugs_new.main1.TimeSlotAdapter;
import com.zenmerex.shane.drugs_new.main1.home.MainActivity;

import app.ads.DataBackup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Reminder times of one user (extra "UserName"), read from the time file: the ten default slots
 * under the headers 早上, 中午, 晚上 and 睡前, then the manual reminders. Tapping a row that has its
 * own time changes it; a manual reminder that runs by date (every N days, every N weeks, or a slot
 * reminder with either) then takes its day and month from a date picker. Each change rewrites the
 * time file and re-arms the user's alarms through rewriteAlarmFile.
 */
public class AlarmActivity extends AppCompatActivity {
    private static final String[] HEADERS = {"早上", "中午", "晚上", "睡前及自訂提醒"};
    private String userName;
    private File medicineFile;
    private File timeFile;
    private String[] lines;
    // time-file line shown at each list position, -1 for a header row
    private final ArrayList<Integer> rowLines = new ArrayList<>();
    private ListView timeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        userName = getIntent().getStringExtra("UserName");
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? getExternalFilesDir(null) : getFilesDir();
        // Overwrites the static DataBackup.basePath, which the other screens also read to build
        // their paths.
        DataBackup.basePath = dir.getAbsolutePath();
        String userDir = DataBackup.basePath + getString(R.string.DataDirectory) + "/" + userName + "/";
        medicineFile = new File(userDir + String.format(getString(R.string.AlarmFile), userName));
        timeFile = new File(userDir + String.format(getString(R.string.TimeSetFile), userName));
        // 尚無提醒時間檔時寫入預設的十個時段
        if (!timeFile.exists())
            DataBackup.writeText(timeFile, "未使用旗標， \n旗標位置，11\n自動，早上，08，00，1\n自動，早飯前使用，07，30，2\n自動，早飯後使用，08，30，3\n自動，中午，12，00，4\n自動，午飯前使用，11，30，5\n自動，午飯後使用，12，30，6\n自動，晚上，18，00，7\n自動，晚飯前使用，17，30，8\n自動，晚飯後使用，18，30，9\n自動，睡前，22，30，10\n", false);
        timeList = findViewById(R.id.AlarmTimeList);
        timeList.setOnItemClickListener((parent, view, position, id) -> editLine(rowLines.get(position)));
        showTimes();
    }

    private void showTimes() {
        lines = DataBackup.readFileText(timeFile).split("\n");
        ArrayList<String> items = new ArrayList<>();
        rowLines.clear();
        for (int n = 2; n < lines.length; n++) {
            // lines 2-4, 5-7, 8-10 are the three slots of morning, noon and evening; line 11 is
            // bedtime, followed by the manual reminders
            if (n == 2 || n == 5 || n == 8 || n == 11) {
                items.add(HEADERS[(n - 2) / 3]);
                rowLines.add(-1);
            }
            // Fields are split on the full-width comma. For example, a 手動 row with code AB12, time
            // 09:05, field 6 = 6 and field 16 = 3 reads as the code, then the use text, then
            // "09:05  起始日 3/6".
            String[] f = lines[n].split("，");
            String text = f[1];
            if (hasOwnTime(n))
                text += String.format(Locale.US, "  %02d:%02d", Integer.parseInt(f[2]), Integer.parseInt(f[3]));
            if (f[0].equals("手動")) {
                text = f[5] + "  " + text;
                if (isDated(f))
                    text += "  起始日 " + (f.length > 16 ? f[16] : "-") + "/" + f[6];
            }
            items.add(text);
            rowLines.add(n);
        }
        timeList.setAdapter(new TimeSlotAdapter(this, items));
    }

    // Slot-marker rows take their time from the default slots, not from fields 2 and 3.
    private boolean hasOwnTime(int n) {
        return lines[n].startsWith("自動") || !DrugAlarmScheduler.hasTimeSlotMarker(lines[n]);
    }

    private boolean isDated(String[] f) {
        // A row counts as dated when field 12 (every N days) or field 8 (every N weeks) is not a
        // single space, which is the file's empty value; manual rows therefore need at least 13
        // fields.
        return f[0].equals("手動") && (!f[12].equals(" ") || !f[8].equals(" "));
    }

    private void editLine(int n) {
        if (n < 0) return;
        String[] f = lines[n].split("，");
        if (!hasOwnTime(n)) {
            // Slot-marker rows have no time of their own, so only their date can change, and only
            // when they are dated.
            if (isDated(f)) pickDate(n);
            return;
        }
        new TimePickerDialog(this, (view, hourOfDay, minute) -> {
            f[2] = String.format(Locale.US, "%02d", hourOfDay);
            f[3] = String.format(Locale.US, "%02d", minute);
            // The new time is written into lines first, so pickDate(int), which splits lines[n]
            // again, starts from it.
            lines[n] = TextUtils.join("，", f);
            if (isDated(f)) pickDate(n);
            else save(n);
        }, Integer.parseInt(f[2]), Integer.parseInt(f[3]), true).show();
    }

    // Field 6 holds the day of month and field 16 the month (1-12) of the next reminder.
    private void pickDate(int n) {
        String[] f = lines[n].split("，");
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // When the row has no field 16, the current month is used instead. The picker expects a
        // zero-based month, so a stored 3 becomes 2.
        int month = f.length > 16 ? Integer.parseInt(f[16]) - 1 : now.get(Calendar.MONTH);
        int day = Integer.parseInt(f[6]);
        DatePickerDialog.OnDateSetListener listener = (view, y, monthOfYear, dayOfMonth) -> {
            f[6] = String.valueOf(dayOfMonth);
            // The row is rebuilt from its first 16 fields plus the month, so field 16 always
            // exists afterwards. For example, picking the 6th of March sets field 6 to 6 and field
            // 16 to 3.
            lines[n] = TextUtils.join("，", Arrays.copyOf(f, 16)) + "，" + (monthOfYear + 1);
            save(n);
        };
        // Slot-marker rows get AlarmDatePickerThree; other dated rows choose a picker by field 12
        // versus field 8, the same test isDated uses.
        if (DrugAlarmScheduler.hasTimeSlotMarker(lines[n]))
            new AlarmDatePickerThree(this, this, listener, year, month, day).show();
        else if (!f[12].equals(" "))   // every N days
            new AlarmDatePickerOne(this, this, listener, year, month, day).show();
        else                           // every N weeks
            new AlarmDatePickerTwo(this, this, listener, year, month, day).show();
    }

    private void save(int n) {
        // The whole file is rewritten from lines, with a trailing newline, before the alarms are
        // rebuilt from both files.
        DataBackup.writeText(timeFile, TextUtils.join("\n", lines) + "\n", false);
        if (lines[n].startsWith("手動")) updateNextText(lines[n].split("，"));
        new DrugAlarmScheduler().rewriteAlarmFile(medicineFile, timeFile, userName, this);
        showTimes();
    }

    // A manual row's medicine entry (MainActivity.matchesRow) shows its next reminder as
    // "下次:HH:MM進行提醒" or "下次:D日的HH:MM進行提醒", one time a dose where field 15 counts the
    // doses and field 13 the hours between them; it takes the row's new day and time.
    private void updateNextText(String[] f) {
        String text = DataBackup.readFileText(medicineFile);
        // If the file has no 下次: text at all, nothing is changed and the file is not rewritten.
        if (!text.contains("下次:")) return;
        StringBuilder times = new StringBuilder();
        int doses = f[15].equals(" ") ? 1 : Integer.parseInt(f[15]);
        for (int s = 0; s < doses; s++) {
            // Example: field 2 = 22, field 3 = 30, field 13 = 4 and field 15 = 3 give
            // 22:30、02:30、06:30, because % 24 wraps the hour past midnight.
            int hour = (Integer.parseInt(f[2]) + (s == 0 ? 0 : s * Integer.parseInt(f[13]))) % 24;
            times.append(s == 0 ? "" : "、").append(String.format(Locale.US, "%02d:%s", hour, f[3]));
        }
        String[] entries = text.split("\nNextItem\n");
        for (int k = 0; k < entries.length; k++) {
            if (MainActivity.matchesRow(entries[k], f))
                entries[k] = entries[k].replaceAll("下次:\\d+日的", "下次:" + f[6] + "日的")
                        .replaceAll("(下次:(\\d+日的)?)[^，\n]*進行提醒", "$1" + times + "進行提醒");
        }
        DataBackup.writeText(medicineFile, TextUtils.join("\nNextItem\n", entries) + "\nNextItem\n", false);
    }
}
