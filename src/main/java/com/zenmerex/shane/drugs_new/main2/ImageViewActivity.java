/*
 * Shows one drawable resource whose id arrives in the "ImageName" extra. The email and font images
 * are decoded as bitmaps scaled to the content area, with the hint hidden. Any other image is
 * shown with PhotoViewAttacher, and its hint is hidden after three seconds. On the font image,
 * five taps, each within a second of the previous one, open AlarmLogActivity for the user in the
 * "UserName" extra.
 */
package com.zenmerex.shane.drugs_new.main2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenmerex.shane.drugs_new.R;
import com.google.android.material.snackbar.Snackbar;

import app.ads.BitmapUtils;

import java.util.Locale;

public class ImageViewActivity extends AppCompatActivity {

  private CountDownTimer clickResetTimer;
  /**
   * Package-private so ClickCountDownTimer can reset it after a second without taps.
   */
  int clickCount = 0;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_image_view);
    Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setIcon(R.mipmap.ic_launcher);
    actionBar.setDisplayHomeAsUpEnabled(true);

    Intent intent = getIntent();
    int image_id = intent.getIntExtra("ImageName", 0);

    ConstraintLayout layout = findViewById(R.id.mainlayout);

    // Posted so the layout has been measured and the content view's width and height are real when
    // the bitmap is scaled.
    layout.post(() -> {
      View content = getWindow().findViewById(android.R.id.content);
      ImageView displayImg = findViewById(R.id.DisplayImageView);
      View hint = findViewById(R.id.hint);

      if (image_id == R.drawable.email || image_id == R.drawable.font) {
        Bitmap bitmap = BitmapUtils.decodeScaledResource(getResources(), image_id, content.getWidth(), content.getHeight());
        displayImg.setImageBitmap(bitmap);
        hint.setVisibility(View.GONE);
        if (image_id == R.drawable.font) {

          clickResetTimer = new ClickCountDownTimer(this, 1000, 1000);

          // Five quick taps open the alarm log
          displayImg.setOnClickListener(view -> {
            clickCount += 1;
            // Each tap cancels and then restarts the one-second timer, so the count resets only
            // after a one-second pause.
            clickResetTimer.cancel();

            // Taps 3 and 4 show how many remain ("再按下2次", then 1). Tap 5 resets the count and
            // opens the log.
            if (clickCount > 4) {
              clickCount = 0;
              String userName = intent.getStringExtra("UserName");
              Intent intent1 = new Intent(this, AlarmLogActivity.class);
              // SINGLE_TOP reuses the log screen if it is already on top instead of stacking
              // another.
              intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

              intent1.putExtra("UserName", userName);
              startActivity(intent1);
            } else if (clickCount > 2) {
              Snackbar snackbar = Snackbar.make(this,
                  displayImg,
                  String.format(Locale.getDefault(), "再按下%d次可查看提醒設定記錄", 5 - clickCount),
                  Snackbar.LENGTH_SHORT);
              snackbar.setBackgroundTint(Color.WHITE);
              snackbar.setTextColor(Color.BLACK);
              snackbar.show();
            }
            clickResetTimer.start();
          });
        }

      } else {
        // Attach the image view helper
        new uk.co.senab.photoview.PhotoViewAttacher(displayImg);
        displayImg.setImageResource(image_id);
        // Hides the hint after 3000 ms; its one-second ticks do nothing.
        new HintHideTimer(this, 3000, 1000, hint).start();
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home)
      onBackPressed();
    return super.onOptionsItemSelected(item);
  }

}
