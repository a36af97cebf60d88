/*
 * initDataDirectories() chooses external or internal storage, sets DataBackup.basePath and
 * prefills the first stored name. onclick(View) registers the typed name, creates its folder and
 * starts the screen for the tapped button, passing the name as the "UserName" extra. The static
 * dialogs finish an import: they build one row per record with recordRow, and closures over
 * per-record arrays let the user adjust dates or times. Only on confirm are the time and medicine
 * files rewritten and AlarmScheduler.setAlarms called. Records are linked to time rows through
 * matchesRow, which compares the drug code and the use text.
 */
package com.zenmerex.shane.drugs_new.main1.home;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main1.AlarmScheduler;
import com.zenmerex.shane.drugs_new.main1.alarm.AlarmActivity;
import com.zenmerex.shane.drugs_new.main1.info.InfoActivity;
import com.zenmerex.shane.drugs_new.main2.healtheducation.KnowHealthSaveActivity;
import com.zenmerex.shane.drugs_new.main2.home.Main2Activity;

import app.ads.DataBackup;

import java.io.File;
import java.util.Calendar;

/**
 * Launcher: shows the logo, sets up the data folders once it fades, and opens the other screens
 * for the patient named here (kept one name a line in the DataDirectory's User.txt).
 */
public class MainActivity extends AppCompatActivity {
    ImageView logoImage;
    private EditText userNameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        logoImage = findViewById(R.id.logoImage);
        userNameText = findViewById(R.id.UserNameText);
        Animation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(1000);
        fade.setAnimationListener(new ImageClearAnimationListener(this));
        logoImage.startAnimation(fade);
    }

    void initDataDirectories() {
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? getExternalFilesDir(null) : getFilesDir();
        DataBackup.basePath = dir.getAbsolutePath();
        // mkdirs also creates the DataDirectory itself, so User.txt can later be written into it.
        new File(DataBackup.basePath + getString(R.string.DataDirectory) + "/.Health").mkdirs();
        // trim() makes an empty or whitespace-only file count as having no users; otherwise the
        // first listed name is prefilled.
        String users = DataBackup.readFileText(userFile()).trim();
        if (!users.isEmpty())
            userNameText.setText(users.split("\n")[0]);
    }

    private File userFile() {
        return new File(DataBackup.basePath + getString(R.string.DataDirectory) + "/User.txt");
    }

    public void onclick(View view) {
        String userName = userNameText.getText().toString().trim();
        if (userName.isEmpty()) {
            Toast.makeText(this, R.string.EnterUserName, Toast.LENGTH_SHORT).show();
            return;
        }
        // Wrapping both sides in newlines makes this a whole-line match, so "ab" is not found
        // inside a stored "abc\n". Each name is therefore appended only once.
        if (!("\n" + DataBackup.readFileText(userFile())).contains("\n" + userName + "\n"))
            DataBackup.appendText(userFile(), userName + "\n");
        new File(DataBackup.basePath + getString(R.string.DataDirectory) + "/" + userName).mkdirs();
        Class<?> screen;
        int id = view.getId();
        if (id == R.id.Health_menu_btn)
            screen = Main2Activity.class;
        else if (id == R.id.Drug_info_btn)
            screen = InfoActivity.class;
        else if (id == R.id.Alarm_time_btn)
            screen = AlarmActivity.class;
        else
            screen = KnowHealthSaveActivity.class;
        startActivity(new Intent(this, screen).putExtra("UserName", userName));
    }

    /**
     * Shown after an import for the manual records (with their image ids, one a line) whose cycle
     * runs from a start day: the user confirms them, picking the start date where a time row
     * repeats every N days (field 12) or every N weeks (field 8). The chosen day and month go into
     * those rows (fields 6 and 16, slot counter 14 back to 0, field 7 = 1 when the start is a week
     * or more away) and into the record's "下次:D日的" text; then the alarms are set.
     */
    public static void showResetRemainDialog(String imageIds, String records, String userName, String dataRoot, Context context) {
        String userDir = dataRoot + context.getString(R.string.DataDirectory) + "/" + userName + "/";
        File medFile = new File(userDir + String.format(context.getString(R.string.AlarmFile), userName));
        File timeFile = new File(userDir + String.format(context.getString(R.string.TimeSetFile), userName));
        // records and imageIds run in parallel: the i-th image id belongs to the i-th record, and
        // a missing id leaves that row without an image.
        String[] items = records.split("\nNextItem\n");
        String[] images = imageIds.split("\n");
        String[] rows = DataBackup.readFileText(timeFile).split("\n");
        Calendar[] starts = new Calendar[items.length];
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.length; i++) {
            LinearLayout row = recordRow(context, items[i], i < images.length ? userDir + ".ALARMSmallImages/" + images[i] + ".jpg" : null, null);
            for (int j = 12; j < rows.length; j++) {
                String[] f = rows[j].split("，");
                if (f.length > 12 && matchesRow(items[i], f) && (!f[8].equals(" ") || !f[12].equals(" "))) {
                    // The date defaults to now, so confirming without picking starts the cycle
                    // today.
                    Calendar start = starts[i] = Calendar.getInstance();
                    TextView dateText = new TextView(context);
                    dateText.setText(dateLabel(start));
                    // The picker edits the Calendar captured for this record, and the confirm step
                    // reads that Calendar back.
                    dateText.setOnClickListener(v -> new StoplessDatePickerDialog(null, context, (picker, y, m, d) -> {
                        start.set(y, m, d);
                        dateText.setText(dateLabel(start));
                    }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH)).show());
                    row.addView(dateText);
                    break;
                }
            }
            list.addView(row);
        }
        confirmDialog(context, "請確認匯入的提醒", list, () -> {
            // Both files are read again at confirm time instead of reusing rows, so changes made
            // while the dialog was open are kept.
            String[] lines = DataBackup.readFileText(timeFile).split("\n");
            String[] entries = DataBackup.readFileText(medFile).split("\nNextItem\n");
            long today = Calendar.getInstance().getTimeInMillis();
            for (int i = 0; i < items.length; i++) {
                if (starts[i] == null) continue;
                int day = starts[i].get(Calendar.DAY_OF_MONTH);
                int month = starts[i].get(Calendar.MONTH) + 1;
                // Example: a start ten days away gives 10 days / 7 days = 1 > 0, so field 7
                // becomes 1; a start six days away, or any past date, gives 0.
                int weeksAway = (starts[i].getTimeInMillis() - today) / (7L * 24 * 3600 * 1000) > 0 ? 1 : 0;
                for (int j = 12; j < lines.length; j++) {
                    String[] f = lines[j].split("，");
                    // Every matching row with at least 15 fields is updated, not only the dated
                    // row that was shown in the dialog.
                    if (f.length > 14 && matchesRow(items[i], f)) {
                        f[6] = String.valueOf(day);
                        f[7] = String.valueOf(weeksAway);
                        f[14] = "0";
                        if (f.length > 16) f[16] = String.valueOf(month);
                        // Rows without a field 16 get the month appended as a new last field.
                        lines[j] = String.join("，", f) + (f.length > 16 ? "" : "，" + month);
                    }
                }
                for (int k = 0; k < entries.length; k++) {
                    // Only entries identical to the imported record text are patched. Because \\d*
                    // also matches an empty day, 下次:日的 becomes 下次:6日的.
                    if (entries[k].equals(items[i])) entries[k] = entries[k].replaceAll("下次:\\d*日的", "下次:" + day + "日的");
                }
            }
            // Each file is deleted before the append, so the append writes its whole new content.
            timeFile.delete();
            DataBackup.appendText(timeFile, String.join("\n", lines) + "\n");
            medFile.delete();
            DataBackup.appendText(medFile, String.join("\nNextItem\n", entries) + "\nNextItem\n");
            new AlarmScheduler().setAlarms(medFile, timeFile, userName, context);
        });
    }

    /**
     * Shown after an import for the automatic records taken out of the medicine file because their
     * use (e.g. "每天一次空腹使用") fits no default slot. The user sets a time for each of a record's
     * daily doses (line 2 field 5); on confirm each record goes back into the medicine file as a
     * manual entry (line 2 "手動，HH，MM， ， ，doses，0") with one manual time row per dose under a
     * new alarm index, and the alarms are set.
     */
    public static void showManualAlarmDialog(Context context, String userName, String records, String smallImgDir, String largeImgDir) {
        // The user folder is taken as the parent of the small-image directory, so smallImgDir must
        // sit directly inside it.
        File userDir = new File(smallImgDir).getParentFile();
        File medFile = new File(userDir, String.format(context.getString(R.string.AlarmFile), userName));
        File timeFile = new File(userDir, String.format(context.getString(R.string.TimeSetFile), userName));
        String[] items = records.split("\nNextItem\n");
        String[] slots = DataBackup.readFileText(timeFile).split("\n");
        // Default dose times: 早上, then 晚上, 中午 and 睡前 from the slot rows, in clock order.
        int[][] defaults = {{2}, {2, 8}, {2, 5, 8}, {2, 5, 8, 11}};
        int[][][] times = new int[items.length][][];
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.length; i++) {
            String line0 = items[i].split("\n")[0];
            // The image name is whatever follows the last ')' on the first line, with any .jpg
            // removed.
            String image = line0.substring(line0.lastIndexOf(')') + 1).replace(".jpg", "");
            LinearLayout row = recordRow(context, items[i], smallImgDir + image + ".jpg", largeImgDir + "/" + image + ".jpg");
            int doses = Math.max(1, Math.min(4, Integer.parseInt(items[i].split("\n")[2].split("，")[5])));
            times[i] = new int[doses][];
            for (int k = 0; k < doses; k++) {
                String[] slot = slots[defaults[doses - 1][k]].split("，");
                // Each time array is shared by its label's picker and by times, so picked values
                // reach the confirm step without extra bookkeeping.
                int[] time = times[i][k] = new int[]{Integer.parseInt(slot[2]), Integer.parseInt(slot[3])};
                TextView timeText = new TextView(context);
                timeText.setText(timeLabel(k, time));
                // A final copy of k is needed because the lambda cannot capture the changing loop
                // variable.
                final int dose = k;
                timeText.setOnClickListener(v -> new TimePickerDialog(context, (picker, h, m) -> {
                    time[0] = h;
                    time[1] = m;
                    timeText.setText(timeLabel(dose, time));
                }, time[0], time[1], true).show());
                row.addView(timeText);
            }
            list.addView(row);
        }
        confirmDialog(context, "請設定下列藥物的提醒時間", list, () -> {
            String[] lines = DataBackup.readFileText(timeFile).split("\n");
            int index = Integer.parseInt(lines[1].split("，")[1]);
            Calendar now = Calendar.getInstance();
            StringBuilder newRows = new StringBuilder();
            StringBuilder newEntries = new StringBuilder();
            for (int i = 0; i < items.length; i++) {
                String[] l = items[i].split("\n");
                String freq = l[1].split("，")[0];
                l[2] = "手動，" + two(times[i][0][0]) + "，" + two(times[i][0][1]) + "， ， ，" + times[i].length + "，0";
                newEntries.append(String.join("\n", l)).append("\nNextItem\n");
                for (int[] t : times[i]) {
                    // Each dose row has 17 fields: use text, time, alarm index, drug code, today's
                    // day as field 6 and the month (1-12) as field 16. Fields 8 and 12 are a
                    // single space, so the row is not dated.
                    newRows.append("手動，").append(freq).append("，").append(two(t[0])).append("，").append(two(t[1]))
                            .append("，").append(index++).append("，").append(code(items[i]))
                            .append("，").append(now.get(Calendar.DAY_OF_MONTH)).append("，0， ，0， ，0， ， ，0， ，")
                            .append(now.get(Calendar.MONTH) + 1).append("\n");
                }
            }
            lines[1] = "旗標位置，" + index;
            timeFile.delete();
            // New rows follow the existing lines, and the converted entries are added at the end
            // of the medicine file.
            DataBackup.appendText(timeFile, String.join("\n", lines) + "\n" + newRows);
            DataBackup.appendText(medFile, newEntries.toString());
            new AlarmScheduler().setAlarms(medFile, timeFile, userName, context);
        });
    }

    /** The drug code: the text inside the last "(...)" of the record's first line. */
    private static String code(String record) {
        // Example: the first line "Pill (x)(AB12)img" gives AB12; a line without '(' returns its
        // text up to the first ')'.
        String[] parts = record.split("\n")[0].split("\\(");
        return parts[parts.length - 1].split("\\)")[0];
    }

    /** A manual time row (fields split) belongs to a record with its code and use text. */
    public static boolean matchesRow(String record, String[] f) {
        return f[0].equals("手動") && f[5].equals(code(record)) && f[1].equals(record.split("\n")[1].split("，")[0]);
    }

    private static String two(int n) {
        // Zero-pads to two digits, so 7 gives 07; values of 10 or more are unchanged.
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    private static String dateLabel(Calendar c) {
        return "開始日期：" + c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH);
    }

    private static String timeLabel(int dose, int[] time) {
        return "第" + (dose + 1) + "次：" + two(time[0]) + ":" + two(time[1]);
    }

    /** A record's row: its small image (tap shows the large one) and its first two lines. */
    private static LinearLayout recordRow(Context context, String record, String smallImage, String largeImage) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(16, 16, 16, 16);
        // A null or missing small image leaves the row text-only, and the large view is attached
        // only when that file exists too.
        if (smallImage != null && new File(smallImage).exists()) {
            ImageView image = new ImageView(context);
            image.setImageBitmap(BitmapFactory.decodeFile(smallImage));
            if (largeImage != null && new File(largeImage).exists()) {
                image.setOnClickListener(v -> {
                    ImageView large = new ImageView(context);
                    large.setImageBitmap(BitmapFactory.decodeFile(largeImage));
                    new AlertDialog.Builder(context).setView(large).setPositiveButton(R.string.Confirm, null).show();
                });
            }
            row.addView(image);
        }
        TextView text = new TextView(context);
        String[] lines = record.split("\n");
        text.setText(lines[0] + "\n" + lines[1]);
        row.addView(text);
        return row;
    }

    private static void confirmDialog(Context context, String title, LinearLayout list, Runnable onConfirm) {
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(title)
                .setView(scroll)
                .setPositiveButton(R.string.Confirm, (d, w) -> onConfirm.run())
                .create();
        // The dialog cannot be cancelled, so back presses and outside taps do not close it; only
        // the confirm button does.
        dialog.setCancelable(false);
        dialog.show();
    }
}
