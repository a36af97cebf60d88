package com.zenmerex.shane.drugs_new.main2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.zenmerex.shane.drugs_new.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {

    private ImageViewActivity show(int image) {
        ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class,
                new Intent().putExtra("UserName", "Amy").putExtra("ImageName", image)).setup().get();
        // Runs work posted during setup, so the view state is settled before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void showsTheGivenImageZoomableAndHidesTheHint() {
        ImageViewActivity activity = show(R.drawable.teach_qr_1);
        ImageView image = activity.findViewById(R.id.DisplayImageView);
        // The drawable must be built from the id passed in the intent.
        assertEquals(R.drawable.teach_qr_1, shadowOf(image.getDrawable()).getCreatedFromResId());
        // PhotoView's attacher takes over the matrix to zoom.
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hint).getVisibility());
        // Four seconds of clock is enough for the hint's timer to hide it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, activity.findViewById(R.id.hint).getVisibility());
    }

    @Test
    public void fiveQuickTapsOnTheCopyrightImageOpenTheAlarmLog() {
        ImageViewActivity activity = show(R.drawable.font);
        ImageView image = activity.findViewById(R.id.DisplayImageView);
        // Four clicks, then a pause, then four more: neither run reaches five.
        for (int i = 0; i < 4; i++) image.performClick();
        // A pause of over a second starts the count again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (int i = 0; i < 4; i++) image.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The fifth click of the second run opens the log.
        image.performClick();
        Intent log = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmLogActivity.class.getName(), log.getComponent().getClassName());
        // The log screen gets the viewer's own user name.
        assertEquals("Amy", log.getStringExtra("UserName"));
    }
}
