/*
 * Main menu that routes the user to five feature screens. onCreate reads the "UserName" extra and
 * pairs five image buttons with launch listeners by array index. Each listener optionally carries
 * a LaunchExtras value that becomes intent extras. The user name is forwarded to the
 * health-record, other-features and image screens, and the image screen also gets a drawable id
 * under "ImageName". The "left" text view finishes the screen, and an ad rotator runs in slot Ad2.
 */
package com.zenmerex.shane.drugs_new.main2.home;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main2.ImageViewActivity;
import com.zenmerex.shane.drugs_new.main2.healtheducation.HealthEducationActivity;
import com.zenmerex.shane.drugs_new.main2.healthrecord.home.HealthRecordActivity;
import com.zenmerex.shane.drugs_new.main2.otherfeatures.OtherFeaturesActivity;
import com.zenmerex.shane.drugs_new.main2.userguide.UserGuideActivity;

import app.ads.AdRotator;

public class Main2Activity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setIcon(R.mipmap.ic_launcher);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// NOSENSOR keeps the screen in the device's natural orientation and ignores rotation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		Intent in = this.getIntent();
		// May be null; it is forwarded unchecked, so the launched screens receive a null
		// "UserName" too.
		String name = in.getStringExtra("UserName");

		ImageButton measure_app_btn = findViewById(R.id.Measure_app_btn);
		ImageButton Other_btn = findViewById(R.id.Other_btn);
		ImageButton Health_btn = findViewById(R.id.Health_btn);
		ImageButton HowToUse_btn = findViewById(R.id.HowToUse_btn);
		ImageButton Copyright_btn = findViewById(R.id.Copyright_btn);
		TextView backimg = findViewById(R.id.left);
		ImageView adView =findViewById(R.id.yuntech_ad);
		bindClickListeners(new View[]{ measure_app_btn,
				Other_btn,
				Health_btn,
				HowToUse_btn,
				Copyright_btn
				},
				new View.OnClickListener[]{
						createLaunchListener(HealthRecordActivity.class, new LaunchExtras(name, 0),21),
						createLaunchListener(OtherFeaturesActivity.class, new LaunchExtras(name, 0),22),
						createLaunchListener(HealthEducationActivity.class, null,23),
						createLaunchListener(UserGuideActivity.class, null,24),
						createLaunchListener(ImageViewActivity.class, new LaunchExtras(name, R.drawable.font),35)
						}



		);

		backimg.setOnClickListener(v -> finish());
		AdRotator.startAdRotation(this,adView,AdRotator.AdSlot.Ad2);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void bindClickListeners(View[] triggers, View.OnClickListener[] listeners) {
		for (int i = 0; i < triggers.length; i++) {
			triggers[i].setOnClickListener(listeners[i]);
		}
	}


	/**
	 * The extras object is fixed when the listener is built, so the user name read in onCreate is
	 * what every later click sends.
	 */
	private View.OnClickListener createLaunchListener(Class<?> destination,LaunchExtras extras,int requestCode) {
		return v -> {
			Intent intent = new Intent();
			intent.setClass(Main2Activity.this, destination);
			if (extras != null) {
				intent.putExtra("UserName", extras.getUserName());
				// An imageId of 0 means no image, so the first two buttons, which pass 0, only
				// send "UserName".
				if (extras.getImageId() != 0) {
					intent.putExtra("ImageName", extras.getImageId());
				}
			}
			startActivityForResult(intent, requestCode);
		};
	}
	/**
	 * Immutable pair of user name and drawable id; the id doubles as an on/off flag for the
	 * "ImageName" extra.
	 */
	private static class LaunchExtras {
		private final String userName;
		private final int imageId;

		LaunchExtras(String userName, int imageId) {
			this.userName = userName;
			this.imageId = imageId;
		}

		public int getImageId() {
			return imageId;
		}

		public String getUserName() {
			return userName;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.onBackPressed();
				break;
			default:
				break;
		}
		// For the home item both onBackPressed and super run, because the switch only breaks and
		// never returns early.
		return super.onOptionsItemSelected(item);
	}
}
