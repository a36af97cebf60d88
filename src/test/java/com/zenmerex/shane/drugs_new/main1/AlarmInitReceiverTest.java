/*
 * Simulates a restart. The fixture user and a second user listed in the shared User.txt must both
 * be re-armed by the boot broadcast. The fixture user must get a reboot entry in its setting log
 * and its manual entry's next-day text rewritten. The second user, who has no files, must get a
 * default time file and a log entry.
 */
package com.zenmerex.shane.drugs_new.main1;

import static com.zenmerex.shane.drugs_new.main1.ReminderFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zenmerex.shane.drugs_new.main1.alert.AlertActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;

import app.ads.DataBackup;

@RunWith(RobolectricTestRunner.class)
public class AlarmInitReceiverTest {
    @Test
    public void bootReArmsEveryUserOfUserTxtAndLogsAlarmSet() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        write(c);
        // dataDir holds every user's folder, and User.txt there lists user names one per line.
        File dataDir = userDir(c).getParentFile();
        write(new File(dataDir, "User.txt"), USER + "\nBob\n");
        // With basePath null, the receiver must find the storage base on its own.
        DataBackup.basePath = null;   // a fresh process after boot

        c.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper, so the receiver runs only when the looper
        // idles.
        shadowOf(Looper.getMainLooper()).idle();

        // One alarm, because the fixture's auto and manual reminders share 23:59.
        assertEquals(1, alarmsFor(c, AlertActivity.class).size());
        assertTrue(read(new File(userDir(c), "提醒設定記錄.txt")).contains(":AlarmSet, 開機後重新設定提醒\n"));
        // the every-3-days entry shows its next day, taken from the time row
        assertTrue(read(medicineFile(c)).contains("下次:" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "日的23:59進行提醒"));
        // a user without files gets the default time file and a log entry too
        assertEquals(12, read(new File(dataDir, "Bob/Bob的提醒時間.txt")).split("\n").length);
        assertTrue(read(new File(dataDir, "Bob/提醒設定記錄.txt")).contains(":AlarmSet, "));
    }
}
