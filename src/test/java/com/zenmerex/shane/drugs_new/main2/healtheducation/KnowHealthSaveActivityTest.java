/*
 * Robolectric tests of the health saving pages. Each of five buttons on KnowHealthSaveActivity
 * must start its page class with an Action number; the third button uses HealthSaveImage3 and the
 * rest HealthSaveImage. The page for Action 1 is then opened to check its image, and a click on
 * that image must start a view intent to a video link. Without a network the image click shows a
 * dialog titled with the network error string instead. The page for Action 3 sets no click
 * listener on its image at all.
 */
package com.zenmerex.shane.drugs_new.main2.healtheducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ImageView;


import com.zenmerex.shane.drugs_new.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class KnowHealthSaveActivityTest {

    @Test
    public void eachButtonOpensItsPageAndTheImageOpensItsLink() {
        KnowHealthSaveActivity activity = Robolectric.buildActivity(KnowHealthSaveActivity.class,
                new Intent().putExtra("UserName", "Amy")).setup().get();
        int[] buttons = {R.id.healthsave1, R.id.healthsave2, R.id.healthsave3, R.id.healthsave4, R.id.healthsave5};
        Class<?>[] pages = {HealthSaveImage.class, HealthSaveImage.class, HealthSaveImage3.class, HealthSaveImage.class, HealthSaveImage.class};
        // Action per button in button order; the -1 default in the check below fails any button
        // that leaves the extra out.
        int[] actions = {0, 1, 0, 2, 3};
        // Keeps the second button's intent, with Action 1, to open that page afterwards.
        Intent second = null;
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(pages[i].getName(), started.getComponent().getClassName());
            assertEquals(actions[i], started.getIntExtra("Action", -1));
            if (i == 1) second = started;
        }

        HealthSaveImage page = Robolectric.buildActivity(HealthSaveImage.class, second).setup().get();
        ImageView image = page.findViewById(R.id.introduce_imageView);
        // Action 1 shows the second introduction drawable.
        assertEquals(R.drawable.introduce_health_save02, shadowOf(image.getDrawable()).getCreatedFromResId());
        image.performClick();
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // startsWith() allows further query parameters after the video id.
        assertTrue(view.getDataString().startsWith("https://www.youtube.com/watch?v=XGfW8aspgKo"));
    }

    @Test
    public void withoutNetworkTheImageShowsTheErrorAndTheLastPageHasNoLink() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the page learns there is no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        HealthSaveImage page = Robolectric.buildActivity(HealthSaveImage.class,
                new Intent().putExtra("Action", 0)).setup().get();
        page.findViewById(R.id.introduce_imageView).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
        // getLatestDialog returns a plain Dialog, hence the cast.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(page.getString(R.string.NetWorkError), shadowOf(dialog).getTitle().toString());

        HealthSaveImage last = Robolectric.buildActivity(HealthSaveImage.class,
                new Intent().putExtra("Action", 3)).setup().get();
        // No listener at all, so a click on the last page's image does nothing.
        assertFalse(last.findViewById(R.id.introduce_imageView).hasOnClickListeners());
    }
}
