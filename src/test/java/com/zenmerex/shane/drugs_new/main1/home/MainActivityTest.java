/*
 * Robolectric tests of the start screen's route to the health menu. Once the logo's fade has
 * ended, a typed user name and a click on the health menu button start Main2Activity with that
 * name. The same click records the name in User.txt under DataBackup.basePath plus the data
 * directory and creates a folder for the user. The second test pauses the choreographer so the
 * fade cannot end, and shows that a real touch before then starts nothing. It also shows that a
 * later tap works once the folders exist. tap() dispatches touch events through the window instead
 * of calling performClick.
 */
package com.zenmerex.shane.drugs_new.main1.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main2.home.Main2Activity;

import app.ads.DataBackup;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void aNamedUserReachesTheHealthMenu() {
        // setup() runs create, start and resume, which begins the logo fade.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The logo fades for 1 s; its end sets up the data folders.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The logo being gone shows that the fade's end handler ran.
        assertEquals(View.GONE, activity.findViewById(R.id.logoImage).getVisibility());

        ((EditText) activity.findViewById(R.id.UserNameText)).setText("Amy");
        activity.findViewById(R.id.Health_menu_btn).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("Amy", next.getStringExtra("UserName"));
        // The test expects the activity to have left basePath set, so the folder is basePath
        // joined with the DataDirectory string.
        File data = new File(DataBackup.basePath + activity.getString(R.string.DataDirectory));
        // Exactly the name and a newline: the only user in this store.
        assertEquals("Amy\n", DataBackup.readFileText(new File(data, "User.txt")));
        assertEquals(true, new File(data, "Amy").isDirectory());
    }

    /** Taps the button as a finger does, at its middle, through the window. */
    private static void tap(MainActivity activity, int id) {
        View button = activity.findViewById(id);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // Middle of the button in window coordinates; for example, a 200 by 60 button at (40, 100)
        // is tapped at (140, 130).
        float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
        // A down and an up at the same point, with no move in between, which a view handles as a
        // tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        // Runs the click work the touch posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPressBeforeTheLogoHasFadedWaitsForTheDataFolders() {
        DataBackup.basePath = null;   // as when the app's process starts
        // the choreographer holds its frames: the logo is still fading at the first tap
        ShadowChoreographer.setPaused(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The clock moves 100 ms but the paused choreographer holds the animation frames, so the
        // fade has not ended at the first tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((EditText) activity.findViewById(R.id.UserNameText)).setText("Bo");
        tap(activity, R.id.Health_menu_btn);
        ShadowChoreographer.setPaused(false);
        // Unpausing and running two seconds lets the fade finish and set up the data folders.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The early tap started nothing, even after the folders appeared.
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(activity, R.id.Health_menu_btn);
        assertEquals("Bo", shadowOf(activity).getNextStartedActivity().getStringExtra("UserName"));
        File data = new File(DataBackup.basePath + activity.getString(R.string.DataDirectory));
        // contains() rather than equality, since User.txt may already hold names written earlier
        // in the same process.
        assertTrue(DataBackup.readFileText(new File(data, "User.txt")).contains("Bo\n"));
    }
}
