/*
 * Tests scheduling at two levels: AlarmScheduler end to end against the fixture files and the
 * shadow AlarmManager, and DrugAlarmScheduler's date arithmetic on hand-built time rows. Tests
 * that depend on the weekday or the day of the month pin the clock through pinClock. unpinClock
 * resets the default time zone after every test.
 */
package com.zenmerex.shane.drugs_new.main1;

import static com.zenmerex.shane.drugs_new.main1.ReminderFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.zenmerex.shane.drugs_new.main1.alert.AlertActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {
    @After
    public void unpinClock() {
        // Without this reset a pinned zone would stay the JVM default for tests that run later.
        TimeZone.setDefault(null);
    }

    private static Calendar utcNow() {
        // The pinned calendars are built in UTC because pinClock maps their UTC fields onto local
        // time.
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }

    /** A manual time row: slot names, day (field 6), weekdays (field 10), period in days (field 12), month. */
    private static String[] row(String slots, int day, String weekdays, String period, int month) {
        // Example: row("早上、", 27, " ", "5", 3) splits into 17 fields, with 27 at index 6, " " at
        // 10, "5" at 12 and 3 at 16. Blank fields are a single space so split keeps them as
        // fields.
        return ("手動，" + slots + "，08，00，11，X，" + day + "，0， ，0，" + weekdays + "， ，" + period + "， ，0， ，" + month).split("，");
    }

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
        // The trigger time is later than now, so today's 23:59 has not passed when the test runs.
        assertTrue(a.getTriggerAtMs() > System.currentTimeMillis());
        assertTrue(when(a).endsWith(" 23:59"));
        Intent i = intentOf(a);
        assertEquals(USER, i.getStringExtra("UserName"));
        // AlarmData carries each due entry of the medicine file, with its NEXT separator, in file
        // order.
        assertEquals(WARFARIN + NEXT + ASPIRIN + NEXT, i.getStringExtra("AlarmData"));

        // Cancelling takes the time file, not the medicine file.
        new AlarmScheduler().cancelAlarms(timeFile(c), USER, c);
        assertTrue(alarmsFor(c, AlertActivity.class).isEmpty());
    }

    @Test
    public void anEmptyEntryFileCancelsTheAlarms() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        write(c);
        new AlarmScheduler().setAlarms(medicineFile(c), timeFile(c), USER, c);
        // With no entries left, a second setAlarms removes the alarm the first call armed rather
        // than leaving it in place.
        write(medicineFile(c), "");
        new AlarmScheduler().setAlarms(medicineFile(c), timeFile(c), USER, c);
        assertTrue(alarmsFor(c, AlertActivity.class).isEmpty());
    }

    @Test
    public void aPassedTimeOnTheOnlyWeekdayRingsAWeekLater() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Calendar at = utcNow();
        at.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
        at.set(Calendar.HOUR_OF_DAY, 10);
        at.set(Calendar.MINUTE, 0);
        // Pinned to Wednesday 10:00, after the row's 08:00 slot on its only weekday.
        pinClock(at);
        write(c);
        write(medicineFile(c), "週藥(Wk)Wk.jpg\n每週三，1粒，口服，10天份\n手動，08，00， ，每週三\n手動，1\n " + NEXT);
        // Replaces the fixture's every-3-days row with one whose weekday field is 4, the Calendar
        // number for Wednesday.
        write(timeFile(c), read(timeFile(c)).replaceAll("手動，每3天.*\n", "手動，每週三，08，00，11，Wk，1，0， ，0，4， ， ， ，0， ，1\n"));

        new AlarmScheduler().setAlarms(medicineFile(c), timeFile(c), USER, c);

        List<ScheduledAlarm> alarms = alarmsFor(c, AlertActivity.class);
        assertEquals(1, alarms.size());
        // Expected: the same weekday one week later, at 08:00.
        at.add(Calendar.DAY_OF_MONTH, 7);
        assertEquals(at.get(Calendar.DAY_OF_MONTH) + " 08:00", when(alarms.get(0)));
    }

    @Test
    public void aMonthlyRowTakesTheMonthOfItsNextDay() throws Exception {
        DrugAlarmScheduler scheduler = new DrugAlarmScheduler();
        // stored two months back, its steps crossing two month ends: the 10th at noon
        Calendar at = utcNow();
        at.set(Calendar.DAY_OF_MONTH, 10);
        at.set(Calendar.HOUR_OF_DAY, 12);
        pinClock(at);
        int month = at.get(Calendar.MONTH) + 1;
        // Example: month 3 gives (3+9)%12+1 = 1, and month 1 gives 11, wrapping across the year
        // end.
        int twoBack = (month + 9) % 12 + 1;
        // on a thread of its own, so that steps that never end fail the test instead of hanging it
        FutureTask<int[]> task = new FutureTask<>(() ->
                scheduler.buildScheduleState(row("早上、", 27, " ", "5", twoBack), new int[]{1380}));
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        // get throws TimeoutException after ten seconds, which fails the test; as a daemon, the
        // stuck thread does not keep the JVM alive.
        int[] next = task.get(10, TimeUnit.SECONDS);
        assertEquals(month, next[2]);
        // The first 5-day step that is still open from the pinned 10th at noon falls within five
        // days, so the day lies between 10 and 14.
        assertTrue(next[1] + "", next[1] >= 10 && next[1] < 15);

        // the dose day is the month's last, its only slot has passed: the next one is early next month
        at = utcNow();
        // Before the 16th, the end of last month is used so the pinned time stays within the 24
        // days pinClock allows.
        if (at.get(Calendar.DAY_OF_MONTH) < 16) at.add(Calendar.MONTH, -1);
        at.set(Calendar.DAY_OF_MONTH, at.getActualMaximum(Calendar.DAY_OF_MONTH));
        at.set(Calendar.HOUR_OF_DAY, 23);
        pinClock(at);
        month = at.get(Calendar.MONTH) + 1;
        // Example: in a 31-day month the dose day is the 28th, then the 31st, whose 08:00 has
        // passed at 23:00. Three days on is the 3rd of next month, and any month length gives the
        // 3rd.
        next = scheduler.buildScheduleState(row("早上、", at.get(Calendar.DAY_OF_MONTH) - 3, " ", "3", month), new int[]{480});
        assertEquals(3, next[1]);
        // month % 12 + 1 wraps December to 1.
        assertEquals(month % 12 + 1, next[2]);

        // slots 22:30 and 08:00: at 00:30 on the 2nd the dose of the 1st of this month is still open
        at = utcNow();
        // After the 16th, the 2nd of next month is used so the pinned time stays within the 24-day
        // limit.
        if (at.get(Calendar.DAY_OF_MONTH) > 16) at.add(Calendar.MONTH, 1);
        at.set(Calendar.DAY_OF_MONTH, 2);
        at.set(Calendar.HOUR_OF_DAY, 0);
        at.set(Calendar.MINUTE, 30);
        pinClock(at);
        month = at.get(Calendar.MONTH) + 1;
        // Slots are 22:30 (1350) and 08:00 (480), so index 1 is the 08:00 slot.
        next = scheduler.buildScheduleState(row("睡前、早上、", 1, " ", "3", month), new int[]{1350, 480});
        assertEquals(1, next[0]);
        assertEquals(1, next[1]);
        assertEquals(month, next[2]);
    }

    @Test
    public void aWeeklyRowIsDueFromItsDayToTheNextListedDay() {
        Calendar at = utcNow();
        at.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
        pinClock(at);
        DrugAlarmScheduler scheduler = new DrugAlarmScheduler();
        // Pinned to Wednesday, Calendar number 4: "2 3" lacks 4, while "4 2" and "4" start on it.
        assertFalse(scheduler.isAlarmDueToday(row("早上、", 1, "2 3", " ", 1)));
        assertTrue(scheduler.isAlarmDueToday(row("早上、", 1, "4 2", " ", 1)));
        assertTrue(scheduler.isAlarmDueToday(row("早上、", 1, "4", " ", 1)));
    }
}
