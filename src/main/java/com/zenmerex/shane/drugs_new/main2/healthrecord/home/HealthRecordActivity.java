/*
 * Hub screen that opens three measurement screens and a data-view screen. onCreate stores the
 * incoming "UserName" extra in a public static field, so any class can read it after this screen
 * has started. It then pairs four buttons with launch listeners by array index. Each listener
 * starts its destination with its own request code, 31 to 34. onActivityResult only hands those
 * codes to super, and the "left" view finishes the screen. An ad rotator is started on the ad view
 * in slot Ad2.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.multidex.MultiDex;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main2.healthrecord.ble.bpm.BPMActivity;
import com.zenmerex.shane.drugs_new.main2.healthrecord.ble.gls.GLSActivity;
import com.zenmerex.shane.drugs_new.main2.healthrecord.ble.po.POActivity;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.home.ShowInfoActivity;

import app.ads.AdRotator;

public class HealthRecordActivity extends AppCompatActivity implements View.OnCreateContextMenuListener {
	public static String userName;
	private ImageView adView;
	/**
	 * Pairs triggers[i] with listeners[i]. listeners must be at least as long as triggers or the
	 * loop throws ArrayIndexOutOfBoundsException, and a null view from findViewById throws a
	 * NullPointerException.
	 */
	private void bindClickListeners(View[] triggers, View.OnClickListener[] listeners) {
		for (int i = 0; i < triggers.length; i++) {
			triggers[i].setOnClickListener(listeners[i]);
		}
	}


	/**
	 * Captures the destination and request code once, but builds a fresh explicit Intent on every
	 * click.
	 */
	private View.OnClickListener createLaunchListener(Class<?> destination, int requestCode) {
		return v -> {
			Intent intent = new Intent();
			intent.setClass(HealthRecordActivity.this, destination);
			startActivityForResult(intent, requestCode);
		};
	}
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs after super.attachBaseContext, because the install needs the base context already
		// attached.
		MultiDex.install(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Overwritten every time this screen is created; it is null when the starting intent has
		// no "UserName" extra.
		userName = getIntent().getStringExtra("UserName");


		setContentView(R.layout.activity_bluetooth_health);

		Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
		setSupportActionBar(toolbar);
		// setSupportActionBar has just installed the toolbar, so getSupportActionBar is non-null
		// at this point.
		getSupportActionBar().setIcon(R.mipmap.ic_launcher_measurement);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Order links the two arrays, e.g. index 0 ties measure_bgm_btn to GLSActivity with
		// request code 31; reordering one array alone rewires the buttons.
		bindClickListeners(
				new View[]{
						findViewById(R.id.measure_bgm_btn),
						findViewById(R.id.measure_bpm_btn),
						findViewById(R.id.measure_po_btn),
						findViewById(R.id.showData_btn)
				},
				new View.OnClickListener[]{
						createLaunchListener(GLSActivity.class, 31),
						createLaunchListener(BPMActivity.class, 32),
						createLaunchListener(POActivity.class, 33),
						createLaunchListener(ShowInfoActivity.class, 34)
				}
		);
		findViewById(R.id.left)
				.setOnClickListener(v -> finish());

		adView =findViewById(R.id.yuntech_ad);
		AdRotator.startAdRotation(this,adView,AdRotator.AdSlot.Ad2);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			// Returns true so the home press counts as handled and is not passed to super.
			case android.R.id.home:
				this.onBackPressed();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		Log.d("HealthActivity", "onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
