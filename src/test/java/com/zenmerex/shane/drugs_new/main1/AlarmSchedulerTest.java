package com.zenmerex.shane.drugs_new.main1;

import static com.zenmerex.shane.drugs_new.main1.ReminderFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.zenmerex.shane.drugs_new.main1.alert.AlertActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {
    @Test
    public void setAlarmsArmsOneExactAlarmPerDueMinuteAndCancelAlarmsCancelsThem() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        write(c);
        new AlarmScheduler().setAlarms(medicineFile(c), timeFile(c), USER, c);

        // 早上 (Warfarin) and the manual Aspirin reminder share 23:59: one alarm carries both
        List<ScheduledAlarm> alarms = alarmsFor(c, AlertActivity.class);
        assertEquals(1, alarms.size());
        ScheduledAlarm a = alarms.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, a.getType());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, a.getWindowLengthMs());
        assertTrue(a.getTriggerAtMs() > System.currentTimeMillis());
        assertTrue(when(a).endsWith(" 23:59"));
        Intent i = intentOf(a);
        assertEquals(USER, i.getStringExtra("UserName"));
        assertEquals(WARFARIN + NEXT + ASPIRIN + NEXT, i.getStringExtra("AlarmData"));

        new AlarmScheduler().cancelAlarms(timeFile(c), USER, c);
        assertTrue(alarmsFor(c, AlertActivity.class).isEmpty());
    }
}
