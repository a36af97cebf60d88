package com.zenmerex.shane.drugs_new.main1.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main1.alarm.AlarmActivity;
import com.zenmerex.shane.drugs_new.main1.info.InfoActivity;
import com.zenmerex.shane.drugs_new.main2.healtheducation.KnowHealthSaveActivity;
import com.zenmerex.shane.drugs_new.main2.home.Main2Activity;

import app.ads.DataBackup;

import java.io.File;

/**
 * Launcher: shows the logo, sets up the data folders once it fades, and opens the other screens
 * for the patient named here (kept one name a line in the DataDirectory's User.txt).
 */
public class MainActivity extends AppCompatActivity {
    ImageView logoImage;
    private EditText userNameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        logoImage = findViewById(R.id.logoImage);
        userNameText = findViewById(R.id.UserNameText);
        Animation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(1000);
        fade.setAnimationListener(new ImageClearAnimationListener(this));
        logoImage.startAnimation(fade);
    }

    void initDataDirectories() {
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? getExternalFilesDir(null) : getFilesDir();
        DataBackup.basePath = dir.getAbsolutePath();
        new File(DataBackup.basePath + getString(R.string.DataDirectory) + "/.Health").mkdirs();
        String users = DataBackup.readFileText(userFile()).trim();
        if (!users.isEmpty())
            userNameText.setText(users.split("\n")[0]);
    }

    private File userFile() {
        return new File(DataBackup.basePath + getString(R.string.DataDirectory) + "/User.txt");
    }

    public void onclick(View view) {
        String userName = userNameText.getText().toString().trim();
        if (userName.isEmpty()) {
            Toast.makeText(this, R.string.EnterUserName, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!("\n" + DataBackup.readFileText(userFile())).contains("\n" + userName + "\n"))
            DataBackup.appendText(userFile(), userName + "\n");
        new File(DataBackup.basePath + getString(R.string.DataDirectory) + "/" + userName).mkdirs();
        Class<?> screen;
        int id = view.getId();
        if (id == R.id.Health_menu_btn)
            screen = Main2Activity.class;
        else if (id == R.id.Drug_info_btn)
            screen = InfoActivity.class;
        else if (id == R.id.Alarm_time_btn)
            screen = AlarmActivity.class;
        else
            screen = KnowHealthSaveActivity.class;
        startActivity(new Intent(this, screen).putExtra("UserName", userName));
    }
}
