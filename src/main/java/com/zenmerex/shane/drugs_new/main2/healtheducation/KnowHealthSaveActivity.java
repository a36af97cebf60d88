/*
 * Lays out a menu of five image buttons, each opening a detail screen with an "Action" number.
 * onCreate combines three parallel arrays by index through createLaunchListener: the buttons, the
 * target classes and the action numbers. bindClickListeners then attaches the resulting listeners.
 * The toolbar home item goes back the same way as the system back key.
 */
package com.zenmerex.shane.drugs_new.main2.healtheducation;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenmerex.shane.drugs_new.R;

/*
健保小常識-全部(圖片)
*/
public class KnowHealthSaveActivity extends AppCompatActivity {

        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_know_health_save);

        //set|設定|Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setIcon(R.mipmap.ic_launcher);  //左上角小icon显示
        actionBar.setDisplayHomeAsUpEnabled(true);    //是否顯示小箭頭true:顯示

        // Ignores the orientation sensor, so turning the device does not rotate this screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        //set|設定|組件
        ImageButton health_save_button1 = findViewById(R.id.healthsave1), health_save_button2 = findViewById(R.id.healthsave2),
                health_save_button3 = findViewById(R.id.healthsave3), health_save_button4 = findViewById(R.id.healthsave4),
                health_save_button5 = findViewById(R.id.healthsave5);

        ImageButton[] imageButton = {health_save_button1, health_save_button2,
                health_save_button3, health_save_button4, health_save_button5};

        // Button 3 goes to HealthSaveImage3; the others go to HealthSaveImage, whose "Action"
        // value indexes its image and URL arrays.
        Class[] toClasses = {HealthSaveImage.class, HealthSaveImage.class,
                HealthSaveImage3.class, HealthSaveImage.class, HealthSaveImage.class};

        // Example: button 4 sends Action 2, so HealthSaveImage shows its third image and link.
        // Buttons 1, 2, 4 and 5 cover indexes 0 to 3, and HealthSaveImage3 ignores the 0 sent by
        // button 3.
        int[] actionNumber = {0, 1, 0, 2, 3};

        View.OnClickListener[] listeners = new View.OnClickListener[imageButton.length];
        // The loop runs over the button count, so toClasses and actionNumber each need at least
        // five entries.
        for(int i=0;i<listeners.length;i++){
            listeners[i] = createLaunchListener(toClasses[i], actionNumber[i]);
        }

        bindClickListeners(imageButton, listeners);
    }

    private View.OnClickListener createLaunchListener(Class target,int actionNumber){
        // Each listener captures its own class and number, and a new intent is built on each tap.
        return v->{
            Intent action = new Intent();
            action.setClass(this, target);
            action.putExtra("Action", actionNumber);
            startActivity(action);
        };
    }

    private void bindClickListeners(View[] bindViewObjects, View.OnClickListener[] onClickListeners){
        for(int i=0;i<bindViewObjects.length;i++){
            bindViewObjects[i].setOnClickListener(onClickListeners[i]);
        }
    }

    //此方法為點選上方ActionBar返回健後的方法
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Closes the screen like the back key; super still runs for every item, and its result
            // is returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
