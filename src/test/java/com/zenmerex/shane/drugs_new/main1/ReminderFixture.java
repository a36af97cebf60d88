/*
 * Builds one user's reminder data in the formats the reminder code reads and checks what that code
 * armed. write(Context) sets up a medicine file with two entries separated by NEXT, a time file
 * and the auto entry's images. Tests then overwrite single files before calling the code under
 * test. The alarm helpers read armed alarms back from the shadow AlarmManager and describe their
 * intents and trigger times in local time. pinClock shifts that local time, and the caller must
 * reset the default zone afterwards.
 */
package com.zenmerex.shane.drugs_new.main1;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import androidx.core.content.FileProvider;

import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** A user folder in the formats the reminder code reads: medicine file, time file, images. */
public final class ReminderFixture {
    public static final String USER = "Amy";
    // auto, 每日早上 = slot 1, last dose of the day, chronic with 4 days left
    public static final String WARFARIN = "華法林(Warfarin)Warfarin.jpg\n每日早上，1粒，口服，4天份Chronic\n自動， ， ， ， ，1，0\nntuh\n ";
    // manual, every 3 days at 23:59 (time row below)
    public static final String ASPIRIN = "阿斯匹靈(Aspirin)Aspirin.jpg\n每3天，1粒，口服，10天份\n手動，23，59， ，3天重複一次，下次:0日的23:59進行提醒\n手動，3\n ";
    public static final String NEXT = "\nNextItem\n";

    public static File userDir(Context c) {
        File base = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? c.getExternalFilesDir(null) : c.getFilesDir();
        // Same storage base rule as BackupTestSupport.userDir, but this one does not create the
        // folder or set DataBackup.basePath.
        return new File(base, "data/Drugs_Info/" + USER);
    }

    public static File medicineFile(Context c) {
        return new File(userDir(c), USER + "的藥物提醒.txt");
    }

    public static File timeFile(Context c) {
        return new File(userDir(c), USER + "的提醒時間.txt");
    }

    /** The 早上 slot is set to 23:59, the minute of the manual reminder, which is due today. */
    public static void write(Context c) throws IOException {
        userDir(c).mkdirs();
        Calendar now = Calendar.getInstance();
        write(medicineFile(c), WARFARIN + NEXT + ASPIRIN + NEXT);
        // The header counter 12 is one past the number 11 that the manual row carries in its fifth
        // field. An appended row gets the next number.
        write(timeFile(c), "未使用旗標， \n旗標位置，12\n自動，早上，23，59，1\n自動，早飯前使用，07，30，2\n"
                + "自動，早飯後使用，08，30，3\n自動，中午，12，00，4\n自動，午飯前使用，11，30，5\n"
                + "自動，午飯後使用，12，30，6\n自動，晚上，18，00，7\n自動，晚飯前使用，17，30，8\n"
                + "自動，晚飯後使用，18，30，9\n自動，睡前，22，30，10\n"
                + "手動，每3天，23，59，11，Aspirin，" + now.get(Calendar.DAY_OF_MONTH) + "，0， ，0， ，0，3， ，0， ，"
                + (now.get(Calendar.MONTH) + 1) + "\n");
        writeImages(c, "Warfarin");
    }

    /** A small picture and its large copy, as the import keeps them. */
    public static void writeImages(Context c, String name) throws IOException {
        for (String dir : new String[]{".ALARMImages", ".ALARMSmallImages"}) {
            new File(userDir(c), dir).mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(userDir(c), dir + "/" + name + ".jpg"))) {
                // An 8x8 image compressed as JPEG gives each folder a valid picture file.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }

    /** FileProvider keeps the folders of the first test that used it; each test has folders of its own. */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // sCache is private and static, so it is reached by reflection, and getDeclaredField
        // throws NoSuchFieldException if the library names it differently.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Pins the local time that Calendar.getInstance() gives to the fields of {@code at}, a UTC calendar
     * at most 24 days from now, through a default time zone that far from UTC. TimeZone.setDefault(null)
     * unpins it.
     */
    public static void pinClock(Calendar at) {
        // Example: if at is 3 hours ahead of now, the zone offset is +3 h and local time now reads
        // at's UTC fields. The offset is an int of milliseconds, at most about 24.8 days. The
        // clock keeps running after pinning.
        TimeZone.setDefault(new SimpleTimeZone((int) (at.getTimeInMillis() - System.currentTimeMillis()), "Pinned"));
    }

    public static void write(File f, String text) throws IOException {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Armed alarms whose PendingIntent opens the given activity. */
    public static List<ScheduledAlarm> alarmsFor(Context c, Class<?> activity) {
        List<ScheduledAlarm> found = new ArrayList<>();
        // Keeps only alarms whose saved intent targets the given activity class and drops every
        // other alarm.
        for (ScheduledAlarm a : shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (activity.getName().equals(intentOf(a).getComponent().getClassName()))
                found.add(a);
        return found;
    }

    public static Intent intentOf(ScheduledAlarm a) {
        return shadowOf(a.operation).getSavedIntent();
    }

    /** "d HH:mm" of the alarm's trigger time. */
    public static String when(ScheduledAlarm a) {
        Calendar t = Calendar.getInstance();
        t.setTimeInMillis(a.getTriggerAtMs());
        // Shows the day of the month without the month, in the default zone, so it reflects a
        // pinned clock.
        return String.format("%d %02d:%02d", t.get(Calendar.DAY_OF_MONTH), t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE));
    }
}
