/*
 * Robolectric tests of the second main menu. Each menu button must start its screen for a result
 * with a fixed request code and, for some buttons, pass the user name on. The left control must
 * finish the activity. The ad image must show one of the built-in ads and open that ad's link when
 * tapped. start() resets the ad rotation before building the activity so every test begins from
 * the same ad state, and the ad thread is stopped after each test.
 */
package com.zenmerex.shane.drugs_new.main2.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main2.ImageViewActivity;
import com.zenmerex.shane.drugs_new.main2.healtheducation.HealthEducationActivity;
import com.zenmerex.shane.drugs_new.main2.healthrecord.home.HealthRecordActivity;
import com.zenmerex.shane.drugs_new.main2.otherfeatures.OtherFeaturesActivity;
import com.zenmerex.shane.drugs_new.main2.userguide.UserGuideActivity;

import app.ads.AdRotator;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {

    /**
     * The rotation is reset through AdRotatorTest before the activity is built, so the ad chosen
     * does not depend on an earlier test.
     */
    private Main2Activity start() throws Exception {
        app.ads.AdRotatorTest.clearRotation();
        return Robolectric.buildActivity(Main2Activity.class,
                new Intent().putExtra("UserName", "Amy")).setup().get();
    }

    @After
    public void stopAds() {
        AdRotator.stopThread();
    }

    @Test
    public void eachButtonOpensItsScreenAndBackFinishes() throws Exception {
        Main2Activity activity = start();
        int[] buttons = {R.id.Measure_app_btn, R.id.Other_btn, R.id.Health_btn, R.id.HowToUse_btn, R.id.Copyright_btn};
        Class<?>[] screens = {HealthRecordActivity.class, OtherFeaturesActivity.class,
                HealthEducationActivity.class, UserGuideActivity.class, ImageViewActivity.class};
        // Parallel arrays by index: button, screen, request code, and whether UserName is passed
        // on; for example index 2 (Health_btn) expects HealthEducationActivity, code 23 and no
        // name.
        int[] codes = {21, 22, 23, 24, 35};
        boolean[] named = {true, true, false, false, true};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
            assertEquals(codes[i], started.requestCode);
            // getStringExtra returns null when the extra is absent, so each false entry asserts
            // that no name was sent.
            assertEquals(named[i] ? "Amy" : null, started.intent.getStringExtra("UserName"));
        }
        // The copyright screen is told which image to show.
        activity.findViewById(R.id.Copyright_btn).performClick();
        assertEquals(R.drawable.font, shadowOf(activity).getNextStartedActivity().getIntExtra("ImageName", 0));

        // Checked first so the assertTrue below shows that tapping the left control is what
        // finished the activity.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAdShowsABuiltInAdAndATapOpensItsLink() throws Exception {
        Main2Activity activity = start();
        ImageView ad = activity.findViewById(R.id.yuntech_ad);
        // images and links are parallel: the index of the shown drawable in images selects the
        // link that the tap must open.
        List<Integer> images = Arrays.asList(R.drawable.ad_yun_el, R.drawable.ad_ntuh_yl, R.drawable.ad_csh_cs, R.drawable.ad_qr_contact);
        String[] links = {"http://learning-center.example", "https://www.hospital-one.example/",
                "https://www.hospital-two.example/", "http://learning-center.example"};
        int shown = -1;
        // Polls up to 40 times at 50 ms, about two seconds, and idles the main looper each time so
        // work posted to it runs. indexOf gives -1 for a drawable that is not in the list, so
        // polling goes on until a listed ad appears.
        for (int i = 0; i < 40 && shown < 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (ad.getDrawable() != null)
                shown = images.indexOf(shadowOf(ad.getDrawable()).getCreatedFromResId());
        }
        // Fails if no listed ad appeared within the polling window.
        assertTrue(shown >= 0);
        ad.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(links[shown], view.getDataString());
    }
}
