/*
 * Robolectric test that builds the health-record home screen with a UserName extra and checks that
 * the name reaches the static userName field. It then checks that each of the four buttons starts
 * its screen for a result with the expected request code. AdRotator's thread is stopped after
 * every test.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main2.healthrecord.ble.bpm.BPMActivity;
import com.zenmerex.shane.drugs_new.main2.healthrecord.ble.gls.GLSActivity;
import com.zenmerex.shane.drugs_new.main2.healthrecord.ble.po.POActivity;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.home.ShowInfoActivity;

import app.ads.AdRotator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HealthRecordActivityTest {

    @After
    public void stopAds() {
        // Runs after each test so the ad thread does not keep going into the next test.
        AdRotator.stopThread();
    }

    @Test
    public void theFourButtonsOpenTheMeasuringAndStoredDataScreensForTheUser() {
        HealthRecordActivity activity = Robolectric.buildActivity(HealthRecordActivity.class,
                new Intent().putExtra("UserName", "Amy")).setup().get();
        assertEquals("Amy", HealthRecordActivity.userName);
        // The three arrays are parallel by index: button, screen it must start, and request code;
        // for example index 1 expects GLSActivity with code 31.
        int[] buttons = {R.id.measure_bpm_btn, R.id.measure_bgm_btn, R.id.measure_po_btn, R.id.showData_btn};
        Class<?>[] screens = {BPMActivity.class, GLSActivity.class, POActivity.class, ShowInfoActivity.class};
        int[] codes = {32, 31, 33, 34};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // Each click queues one started intent, so taking the next one inside the loop pairs
            // it with the button just clicked.
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
            assertEquals(codes[i], started.requestCode);
        }
    }
}
