package com.zenmerex.shane.drugs_new.main2;

import static com.zenmerex.shane.drugs_new.BackupTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenmerex.shane.drugs_new.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import app.ads.EventLogger;

@RunWith(RobolectricTestRunner.class)
public class AlarmLogActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void fiveTapsOpenLogThatShowsEventsExportsThemAndEmptiesAfterConfirmations() throws Exception {
        File log = new File(userDir(), "提醒設定記錄.txt");
        // Gives the log one known line to look for later.
        new EventLogger(ctx, USER).log("AlarmSet", ctx.getString(R.string.AlarmReset));
        ImageViewActivity copyright = Robolectric.buildActivity(ImageViewActivity.class, new Intent(ctx, ImageViewActivity.class)
                .putExtra("UserName", USER).putExtra("ImageName", R.drawable.font)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Five clicks with no idle in between, so they count as one quick run.
        for (int i = 0; i < 5; i++) copyright.findViewById(R.id.DisplayImageView).performClick();
        Intent opened = shadowOf(copyright).getNextStartedActivity();
        assertEquals(AlarmLogActivity.class.getName(), opened.getComponent().getClassName());

        // Built from the intent the image screen started, so it gets the same UserName.
        AlarmLogActivity activity = Robolectric.buildActivity(AlarmLogActivity.class, opened).setup().get();
        TextView shown = activity.findViewById(R.id.TextBox);
        assertTrue(shown.getText().toString().endsWith(":AlarmSet, " + ctx.getString(R.string.AlarmReset) + "\n"));
        File picked = newFolder("picked");
        activity.findViewById(R.id.export_btn).performClick();
        // -1 is Activity.RESULT_OK, so the chooser reports that the folder was picked.
        pick(activity, -1, picked);
        AlertDialog result = awaitResult();
        assertEquals("資料匯出成功!", shadowOf(result).getMessage());
        // The exported file, named with a u_ prefix, must hold exactly what the screen shows.
        assertEquals(shown.getText().toString(), read(new File(picked, "u_提醒設定記錄.txt")));
        click(result, DialogInterface.BUTTON_POSITIVE);
        // The second positive click goes to the dialog that appears after the result one; after
        // it, both the file and the screen are empty.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("", read(log));
        assertEquals("", shown.getText().toString());

        // exporting the emptied log again leaves no old text in the exported file
        activity.findViewById(R.id.export_btn).performClick();
        pick(activity, -1, picked);
        assertEquals("資料匯出成功!", shadowOf(awaitResult()).getMessage());
        assertEquals("", read(new File(picked, "u_提醒設定記錄.txt")));
    }
}
