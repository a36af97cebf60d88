/*
 * Robolectric tests for the medicine alarm screens. setUp writes the fixture's medicine and time
 * files for USER and arms alarms from them through AlarmScheduler. Each test then takes an armed
 * AlertActivity or ReAlertActivity alarm, starts that activity with the alarm's own intent and
 * inspects the dialog it shows. The helpers read rows of the newest dialog's list, check whether
 * the newest MediaPlayer is playing and looping, and read the keyguard lock's state. Together they
 * let a test assert sound and unlock before OK is pressed and their reversal after it. Ticking
 * rows and pressing OK arms the snooze alarm that later steps fire.
 */
package com.zenmerex.shane.drugs_new.main1.alert;

import static com.zenmerex.shane.drugs_new.main1.ReminderFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main1.AlarmScheduler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {
    /**
     * The application context shared by the fixture calls, the scheduler and the system service
     * lookups.
     */
    private final Context c = RuntimeEnvironment.getApplication();
    /**
     * Every MediaPlayer the activities create, in creation order, filled by the create listener
     * set in setUp; playing() looks only at the last one.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Every data source reports a 1000 ms duration and no preparation delay, so whatever sound
        // the activity picks can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        write(c);
        // Arms the alarms the tests fire; fire() and alarmsFor need at least one armed
        // AlertActivity alarm from this call.
        new AlarmScheduler().setAlarms(medicineFile(c), timeFile(c), USER, c);
        forgetFileProviderRoots();
    }

    /** Starts the activity the armed 23:59 alarm opens, with that alarm's intent. */
    private <T extends android.app.Activity> T fire(ScheduledAlarm alarm, Class<T> activity) {
        // setup() drives create, start and resume, so the activity's dialog is already showing
        // when this returns.
        return Robolectric.buildActivity(activity, intentOf(alarm)).setup().get();
    }

    private static ListView list() {
        // Always reads the most recent dialog, so after a second activity starts it reads that
        // activity's list, not the first one's.
        return ShadowDialog.getLatestDialog().findViewById(R.id.ShowList);
    }

    private static String rowText(int position) {
        ListView list = list();
        // Builds a fresh row with no recycled view, so the text comes only from the adapter's data
        // at that position.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.MulTxt)).getText().toString();
    }

    private boolean playing() {
        // False when no player was created yet; otherwise the newest player must be both playing
        // and looping, so a stopped player makes this false.
        return players.size() > 0 && players.get(players.size() - 1).isPlaying() && players.get(players.size() - 1).isLooping();
    }

    /** The device reports no restricted input while its keyguard is disabled, so only the lock tells. */
    private boolean keyguardEnabled() {
        return shadowOf(((KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test")).isEnabled();
    }

    @Test
    public void alertListsDrugsAdvancesBothFilesAndSnoozesTickedDrugs() throws Exception {
        // Index 0 is the alarm the javadoc of fire() calls the armed 23:59 alarm; firing it must
        // list both drugs.
        fire(alarmsFor(c, AlertActivity.class).get(0), AlertActivity.class);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(2, list().getAdapter().getCount());
        // Drug line, dosing line and remaining days must come in this order, joined by newlines.
        assertTrue(rowText(0).startsWith("台大醫，華法林(Warfarin)\n每日早上，1粒，口服\n剩餘4天份"));
        assertTrue(rowText(0).contains("Warfarin 與阿斯匹靈併用會增加出血風險。"));   // InteractionData.txt
        assertTrue(rowText(1).startsWith("自行輸入，阿斯匹靈(Aspirin)\n每3天"));
        assertTrue(playing());
        // The alert turns the keyguard lock off while it is showing; OK turns it back on.
        assertTrue(!keyguardEnabled());
        TextView low = dialog.findViewById(R.id.ChronicText);
        assertEquals(View.VISIBLE, low.getVisibility());
        assertEquals("藥快吃完了，請記得回診拿藥!", low.getText().toString());

        // last dose of the day: one day less, counter back to 0; the manual entry moves 3 days on
        Calendar next = Calendar.getInstance();
        // Three days ahead matches the manual entry's every-3-days interval; for example, a test
        // run on the 30th of a 31-day month gives day 2 of the next month.
        next.add(Calendar.DAY_OF_MONTH, 3);
        // Calendar months count from 0, so the +1 gives the 1-based month the time file stores.
        int day = next.get(Calendar.DAY_OF_MONTH), month = next.get(Calendar.MONTH) + 1;
        // The whole medicine file is compared. Warfarin's remaining days drop from 4 to 3, and
        // Aspirin's drop from 10 to 9. Aspirin's next day changes from 0 to the computed day, and
        // each entry keeps its NEXT separator.
        assertEquals(WARFARIN.replace("4天份", "3天份") + NEXT
                + ASPIRIN.replace("10天份", "9天份").replace("下次:0日的", "下次:" + day + "日的") + NEXT, read(medicineFile(c)));
        // Only the tail is checked: the manual Aspirin line must end with the new day and month.
        assertTrue(read(timeFile(c)).endsWith("手動，每3天，23，59，11，Aspirin，" + day + "，0， ，0， ，0，3， ，0， ，" + month + "\n"));

        // Ticks row 0, Warfarin; position and id are both 0.
        list().performItemClick(list().getAdapter().getView(0, null, list()), 0, 0);
        dialog.findViewById(R.id.OK_btn).performClick();

        List<ScheduledAlarm> snooze = alarmsFor(c, ReAlertActivity.class);
        assertEquals(1, snooze.size());
        // The snooze carries the ticked entry's text as it was before the update, not the 3-day
        // version now in the file.
        assertEquals(WARFARIN + NEXT, intentOf(snooze.get(0)).getStringExtra("AlarmData"));
        // 15 minutes is 900000 ms; the trigger may be off by up to a minute, so a slow test run
        // still passes.
        long in15 = System.currentTimeMillis() + 15 * 60 * 1000;
        assertTrue(Math.abs(snooze.get(0).getTriggerAtMs() - in15) < 60 * 1000);
        // re-armed from the new files: Warfarin tonight, Aspirin in three days
        assertEquals(2, alarmsFor(c, AlertActivity.class).size());
        // Pressing OK appends the click event to the user's log file.
        assertTrue(read(new File(userDir(c), "提醒設定記錄.txt")).contains(":AlarmClick, 點選提醒確認\n"));
        // OK stops the sound and enables the keyguard again.
        assertTrue(!playing());
        assertTrue(keyguardEnabled());
    }

    @Test
    public void alertKeepsEachAutoEntrysOwnSuffixAfterTheDays() throws Exception {
        // An auto entry without the suffix Warfarin's entry carries, starting at 20 days.
        String plain = "維他命(VitC)VitC.jpg\n每日早上，1粒，口服，20天份\n自動， ， ， ， ，1，0\n \n ";
        // Replaces the medicine file and re-arms, so the fired alarm reads these two entries.
        write(medicineFile(c), WARFARIN + NEXT + plain + NEXT);
        new AlarmScheduler().setAlarms(medicineFile(c), timeFile(c), USER, c);
        fire(alarmsFor(c, AlertActivity.class).get(0), AlertActivity.class);

        // VitC loses a day and gets no Chronic from the entry before it
        assertEquals(WARFARIN.replace("4天份", "3天份") + NEXT + plain.replace("20天份", "19天份") + NEXT, read(medicineFile(c)));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theOkButtonStaysReachableWithFourDrugsInLargeText() throws Exception {
        // Four copies of the Warfarin entry under different names fill the list.
        StringBuilder four = new StringBuilder();
        for (String name : new String[]{"A1", "B2", "C3", "D4"})
            four.append(WARFARIN.replace("Warfarin", name)).append(NEXT);
        write(medicineFile(c), four.toString());
        // The text size is stored under the user name plus "TextSize" in the "Alarm" preferences;
        // commit() writes it before the activity reads it.
        c.getSharedPreferences("Alarm", Context.MODE_PRIVATE).edit().putString(USER + "TextSize", "18").commit();
        new AlarmScheduler().setAlarms(medicineFile(c), timeFile(c), USER, c);
        fire(alarmsFor(c, AlertActivity.class).get(0), AlertActivity.class);
        // Runs pending layout so the views have real sizes.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, list().getAdapter().getCount());
        View ok = ShadowDialog.getLatestDialog().findViewById(R.id.OK_btn);
        // A positive height shows the button was laid out at all.
        assertTrue(ok.getHeight() > 0);
        // Asks any scrolling parent to bring the whole button into view at once, without
        // animation.
        ok.requestRectangleOnScreen(new Rect(0, 0, ok.getWidth(), ok.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect shown = new Rect();
        // The visible part must span the button's full height, so the 640dp-high screen does not
        // clip it.
        assertTrue(ok.getGlobalVisibleRect(shown) && shown.height() == ok.getHeight());
    }

    @Test
    public void snoozeShowsTheTickedDrugsAndSoundWithoutTouchingTheFiles() throws Exception {
        fire(alarmsFor(c, AlertActivity.class).get(0), AlertActivity.class);
        // Ticks only row 1, Aspirin.
        list().performItemClick(list().getAdapter().getView(1, null, list()), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.OK_btn).performClick();
        // Snapshots both files so the snooze can be shown to leave them unchanged.
        String medicine = read(medicineFile(c)), times = read(timeFile(c));

        // Fires the snooze alarm that the OK press just armed.
        fire(alarmsFor(c, ReAlertActivity.class).get(0), ReAlertActivity.class);
        assertEquals(1, list().getAdapter().getCount());
        assertTrue(rowText(0).startsWith("自行輸入，阿斯匹靈(Aspirin)\n每3天"));
        assertTrue(playing());
        assertTrue(!keyguardEnabled());
        list().performItemClick(list().getAdapter().getView(0, null, list()), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.OK_btn).performClick();

        // The second OK arms a snooze again with only the ticked Aspirin entry.
        assertEquals(ASPIRIN + NEXT, intentOf(alarmsFor(c, ReAlertActivity.class).get(0)).getStringExtra("AlarmData"));
        // Still one snooze alarm, so the new one replaces the old rather than adding to it.
        assertEquals(1, alarmsFor(c, ReAlertActivity.class).size());
        assertEquals(medicine, read(medicineFile(c)));
        assertEquals(times, read(timeFile(c)));
        assertTrue(!playing());
        assertTrue(keyguardEnabled());
    }

    @Test
    public void snoozeWithAnUnreadableRecordingPlaysTheDefaultSound() throws Exception {
        // Set before the activity is built, so it is read during create.
        c.getSharedPreferences("Alarm", Context.MODE_PRIVATE).edit().putInt("language", 4).commit();
        File recording = new File(userDir(c), "record.3gpp");
        write(recording, "not audio");
        // Any player given this path throws IOException, so the activity has to fall back to
        // another sound.
        ShadowMediaPlayer.addException(DataSource.toDataSource(recording.getAbsolutePath()), new IOException("unreadable"));
        // Started straight from an intent with the user and the Aspirin entry, with no alarm
        // involved.
        ReAlertActivity snooze = Robolectric.buildActivity(ReAlertActivity.class,
                new Intent().putExtra("UserName", USER).putExtra("AlarmData", ASPIRIN + NEXT)).setup().get();

        // Reads the activity's own player field, which must be playing and looping despite the
        // failed recording.
        assertTrue(snooze.player.isPlaying() && snooze.player.isLooping());
    }

    @Test
    public void rowImageOpensFullSizeThroughTheFileProvider() {
        AlertActivity activity = fire(alarmsFor(c, AlertActivity.class).get(0), AlertActivity.class);
        // Clicks the picture of row 0, Warfarin.
        list().getAdapter().getView(0, null, list()).findViewById(R.id.MulImg).performClick();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        // Either data root is accepted, since the images may land under external or internal
        // storage; the path must end in the user's .ALARMImages folder.
        assertTrue(view.getData().toString().matches(
                "content://com\\.zenmerex\\.shane\\.drugs_new\\.fileProvider/(external|internal)_data/Amy/\\.ALARMImages/Warfarin\\.jpg"));
        // The flags must be exactly the read grant and nothing more.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags());
    }
}
