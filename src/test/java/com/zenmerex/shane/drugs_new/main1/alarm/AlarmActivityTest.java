/*
 * Drives the alarm-time screen as a user would. The launcher opens it for the fixture user. A tap
 * on an auto slot and a time pick rewrite that slot. A tap on the manual reminder then runs a time
 * picker followed by a date picker. Each confirmation must rewrite the time file and the
 * next-reminder text in the medicine file, re-arm the alarms, and log the update.
 */
package com.zenmerex.shane.drugs_new.main1.alarm;

import static com.zenmerex.shane.drugs_new.main1.ReminderFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main1.alert.AlertActivity;
import com.zenmerex.shane.drugs_new.main1.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {
    @Test
    public void changingTimesAndAManualDateRewritesTheTimeFileAndReArms() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        write(c);
        // the launcher opens the screen for the named user
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds of looper time let the launcher finish its startup work before its fields
        // are used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((EditText) main.findViewById(R.id.UserNameText)).setText(USER);
        main.findViewById(R.id.Alarm_time_btn).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), open.getComponent().getClassName());
        // Starting with the captured intent passes the launcher's extras, including the user name,
        // to the screen.
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, open).setup().get();
        ListView list = activity.findViewById(R.id.AlarmTimeList);
        // 4 headers, 10 default slots, 1 manual reminder
        assertEquals(15, list.getAdapter().getCount());
        assertEquals("早上  23:59", list.getAdapter().getItem(1));

        // Position 1 is the first slot row, just below the header at position 0.
        list.performItemClick(null, 1, 1);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 15);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(read(timeFile(c)).contains("\n自動，早上，09，15，1\n"));
        assertEquals("早上  09:15", list.getAdapter().getItem(1));

        // the manual reminder (last row): 21:30 instead of 23:59, its day moved to tomorrow
        list.performItemClick(null, 14, 14);
        time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(21, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Confirming the manual reminder's time opens a date picker next, so the latest dialog is
        // now a DatePickerDialog.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int day = tomorrow.get(Calendar.DAY_OF_MONTH);
        assertTrue(read(timeFile(c)).endsWith("手動，每3天，21，30，11，Aspirin，" + day + "，0， ，0， ，0，3， ，0， ，"
                + (tomorrow.get(Calendar.MONTH) + 1) + "\n"));
        assertEquals(WARFARIN + NEXT + ASPIRIN.replace("下次:0日的23:59", "下次:" + day + "日的21:30") + NEXT, read(medicineFile(c)));

        List<String> armed = new ArrayList<>();
        for (ScheduledAlarm a : alarmsFor(c, AlertActivity.class))
            armed.add(when(a).split(" ")[1] + (when(a).startsWith(day + " ") ? " tomorrow" : ""));
        // 09:15 lands today or tomorrow depending on whether it has already passed when the test
        // runs.
        assertTrue(armed.toString(), armed.contains("09:15") || armed.contains("09:15 tomorrow"));
        assertTrue(armed.toString(), armed.contains("21:30 tomorrow"));
        // Exactly two alarms, because the two reminders no longer share a minute.
        assertEquals(2, armed.size());
        assertTrue(read(new File(userDir(c), "提醒設定記錄.txt")).contains(":AlarmSet, 更新提醒設定\n"));
    }
}
