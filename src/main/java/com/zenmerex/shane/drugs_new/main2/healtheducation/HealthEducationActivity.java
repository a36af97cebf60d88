/*
 * Builds the health-education menu. onCreate fixes the orientation, installs the toolbar with an
 * up arrow and gives two image buttons listeners from createListOpener, each opening
 * ListViewActivity with a different list name. It then starts ad rotation in the banner image. The
 * left text view, the toolbar home item and onclick each close this screen.
 */
package com.zenmerex.shane.drugs_new.main2.healtheducation;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.listviewactivity.ListViewActivity;

import app.ads.AdRotator;

public class HealthEducationActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthpage);
        // NOSENSOR ignores the orientation sensor, so turning the device does not rotate this
        // screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        //set|設定|Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setIcon(R.mipmap.ic_launcher);  //左上角小icon显示
        actionBar.setDisplayHomeAsUpEnabled(true);    //是否顯示小箭頭true:顯示

        //set|設定|組件
        ImageButton direction_for_use_of_medicine = findViewById(R.id.DIC), global_drug = findViewById(R.id.GOD);
        TextView left = findViewById(R.id.left);
        ImageView yuntech_ad = findViewById(R.id.yuntech_ad);
        //set|設定|事件
        left.setOnClickListener(v -> finish());

        ImageButton[] button = {direction_for_use_of_medicine, global_drug};

        // The first listener goes to the DIC button and the second to the GOD button; each string
        // is passed on as the "ListName" extra.
        View.OnClickListener[] directionClicks = {createListOpener("Drug_Information"), createListOpener("NHI")};
        bindClickListeners(button, directionClicks);

        //廣告
        AdRotator.startAdRotation(this, yuntech_ad, AdRotator.AdSlot.Ad2);
    }

    //開啟指定名稱的列表頁
    private View.OnClickListener createListOpener(String title){
        // Each call captures its own title, so every button gets a separate listener, and a fresh
        // intent is built on each tap.
        return v -> {
            Intent intent = new Intent();
            intent.setClass(this, ListViewActivity.class);
            intent.putExtra("ListName", title);
            startActivity(intent);
        };
    }

    private void bindClickListeners(View[] bindClickListenerButtons, View.OnClickListener[] onClickListeners){
        // Loops over the views, so the listener array needs at least as many entries or the loop
        // throws ArrayIndexOutOfBoundsException.
        for (int i=0;i<bindClickListenerButtons.length;i++){
            bindClickListenerButtons[i].setOnClickListener(onClickListeners[i]);
        }
    }

    //此方法為點選上方ActionBar返回鍵後的方法
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // onBackPressed closes this screen; the call still falls through to super, whose
            // result is returned for every item, including home.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Ends the activity; a public void method taking a single View is the shape a layout's
     * android:onClick attribute can call.
     */
    public void onclick(View v) {
        finish();
    }
}
