/*
 * Shows a user guide screen with six image buttons, each of which opens either an image viewer for
 * a drawable resource or a list screen selected by name. onCreate loads the layout, fixes the
 * orientation, shows a hint toast, then pairs the buttons with click handlers by array position.
 */
package com.zenmerex.shane.drugs_new.main2.userguide;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.listviewactivity.ListViewActivity;
import com.zenmerex.shane.drugs_new.main2.ImageViewActivity;

/**
 * 使用说明界面
 */
public class UserGuideActivity extends Activity {

    // 创建ImageButton点击事件处理器，跳转到图片显示页面
    private View.OnClickListener makeImageClickListener(final int imageResId) {
        // Inside the lambda, this is the enclosing activity, so it serves as the Context; the
        // extra "ImageName" carries an int resource id.
        return v -> {
            Intent intent = new Intent();
            intent.setClass(this, ImageViewActivity.class);
            intent.putExtra("ImageName", imageResId);
            startActivity(intent);
        };
    }

    // 创建ImageButton点击事件处理器，跳转到作为列表显示的界面
    private View.OnClickListener makeListClickListener(final String listName) {
        // The extra "ListName" carries a string key that the list screen receives.
        return v -> {
            Intent intent = new Intent();
            intent.setClass(this, ListViewActivity.class);
            intent.putExtra("ListName", listName);
            startActivity(intent);
        };
    }

    // 批量绑定ImageButton与处理器
    private void bindClickListeners(View[] views, View.OnClickListener[] listeners) {
        // Buttons and handlers are paired by index, so listeners needs at least as many entries as
        // views.
        for (int i = 0; i < views.length; i++) {
            views[i].setOnClickListener(listeners[i]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_control_explain_page);
        // NOSENSOR makes the screen ignore the rotation sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        ImageButton VerIntroImageBut = this.findViewById(R.id.Version_intro_btn);
        ImageButton QrIntroImageBut = this.findViewById(R.id.Qr_intro_btn);
        ImageButton InfoIntroImageBut = this.findViewById(R.id.Info_intro_btn);
        ImageButton AlarmIntroImageBut = this.findViewById(R.id.Alarm_intro_btn);
        ImageButton HisIntroImageBut = this.findViewById(R.id.History_intro_btn);
        ImageButton RegisterIntroImageBut = this.findViewById(R.id.Register_intro_btn);
        // The hint toast shows on every onCreate, including when the activity is recreated.
        Toast.makeText(getApplicationContext(), R.string.ClickToSee, Toast.LENGTH_SHORT).show();
        View[] buttons = new View[]{VerIntroImageBut, QrIntroImageBut, InfoIntroImageBut, AlarmIntroImageBut, HisIntroImageBut, RegisterIntroImageBut};
        // Order must match buttons: the Info and History buttons open images, and the other four
        // open lists.
        View.OnClickListener[] listeners = new View.OnClickListener[]{makeListClickListener("VersionIntroduce"), makeListClickListener("QrIntroduce"), makeImageClickListener(R.drawable.teach_info_1),
                makeListClickListener("AlarmIntroduce"), makeImageClickListener(R.drawable.teach_history_1), makeListClickListener("RegisterIntroduce")};
        bindClickListeners(buttons, listeners);
    }
} // UserGuideActivity Class的結束
