package com.zenmerex.shane.drugs_new.main2.userguide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.listviewactivity.ListViewActivity;
import com.zenmerex.shane.drugs_new.main2.ImageViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserGuideActivityTest {

    @Test
    public void eachButtonOpensItsTutorialAndARowOpensItsImage() {
        UserGuideActivity activity = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        int[] buttons = {R.id.Version_intro_btn, R.id.Qr_intro_btn, R.id.Info_intro_btn,
                R.id.Alarm_intro_btn, R.id.History_intro_btn, R.id.Register_intro_btn};
        Object[] opens = {"VersionIntroduce", "QrIntroduce", R.drawable.teach_info_1,
                "AlarmIntroduce", R.drawable.teach_history_1, "RegisterIntroduce"};
        Intent qr = null;
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (opens[i] instanceof String) {
                assertEquals(ListViewActivity.class.getName(), started.getComponent().getClassName());
                assertEquals(opens[i], started.getStringExtra("ListName"));
            } else {
                assertEquals(ImageViewActivity.class.getName(), started.getComponent().getClassName());
                assertEquals(opens[i], started.getIntExtra("ImageName", 0));
            }
            if (i == 1) qr = started;
        }

        Activity list = Robolectric.buildActivity(ListViewActivity.class, qr).setup().get();
        ListView listView = list.findViewById(R.id.ListView);
        assertEquals(list.getResources().getStringArray(R.array.QrIntroduce).length, listView.getAdapter().getCount());
        shadowOf(listView).performItemClick(2);
        Intent image = shadowOf(list).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(R.drawable.teach_qr_3, image.getIntExtra("ImageName", 0));
    }
}
