package com.zenmerex.shane.drugs_new.main1.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void aNamedUserReachesTheHealthMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The logo fades for 1 s; its end sets up the data folders.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, activity.findViewById(R.id.logoImage).getVisibility());

        ((EditText) activity.findViewById(R.id.UserNameText)).setText("Amy");
        activity.findViewById(R.id.Health_menu_btn).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("Amy", next.getStringExtra("UserName"));
        File data = new File(DataBackup.basePath + activity.getString(R.string.DataDirectory));
        assertEquals("Amy\n", DataBackup.readFileText(new File(data, "User.txt")));
        assertEquals(true, new File(data, "Amy").isDirectory());
    }
}
