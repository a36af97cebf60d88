/*
 * Shows a repeat medication reminder. It wakes the screen, lifts the keyguard, vibrates if enabled
 * and loops a sound picked by the saved language setting or the user's recording. It then lists
 * the items from the "AlarmData" extra in a dialog that cannot be cancelled, adding matching
 * drug-interaction text and a refill hint for chronic items running low. On OK, the ticked items
 * are sent back to this same activity through an exact alarm after the user's re-alert delay, and
 * alarm images no longer referenced by the reminder file are deleted. Sound, volume, vibration and
 * keyguard are then restored.
 */
package com.zenmerex.shane.drugs_new.main1.alert;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main1.AlarmItemAdapter;

import app.ads.AdRotator;
import app.ads.DataBackup;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class ReAlertActivity extends AppCompatActivity {

	public Vibrator vibrator;
	SharedPreferences prefs;
	public MediaPlayer player;
	public PowerManager.WakeLock wakeLock;
	/**
	 * Per-user reminder file; on OK it is read again to see which alarm images other reminders
	 * still use.
	 */
	public File reminderFile;
	String userName;
	/**
	 * Items are joined by "\nNextItem\n". Each item's first line ends either in an image name or
	 * in a code inside parentheses.
	 */
	String alarmData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		userName = intent.getStringExtra("UserName");
		prefs = getSharedPreferences("Alarm", MODE_PRIVATE);
		File root;
		// The base directory is app-specific external storage when it is mounted, otherwise the
		// internal files dir. Every later path is built from it through DataBackup.basePath.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			root = getExternalFilesDir(null);
		}else{
			root = getFilesDir();
		}

		DataBackup.basePath = root.getAbsolutePath();
		reminderFile = new File(DataBackup.basePath+"/data/Drugs_Info/"+ userName +"/"+ userName +"的藥物提醒.txt");
		final String alarmSmallImagePath = DataBackup.basePath+"/data/Drugs_Info/"+ userName +"/.ALARMSmallImages";
		File aSIP = new File(alarmSmallImagePath);
		// This is mkdir rather than mkdirs, so the user's data folder must already exist for the
		// directory to be created.
		if(!aSIP.exists()) aSIP.mkdir();
		final String alarmImagePath = DataBackup.basePath+"/data/Drugs_Info/"+ userName +"/.ALARMImages";
		File aIP = new File(alarmImagePath);
		if(!aIP.exists()) aIP.mkdir();

		String allInteractions = DataBackup.readAssetText(this, "InteractionData.txt");
		String[] oIDs = allInteractions.split("\r\nNextItem\r\n");
		// Becomes 1 when any chronic item is at or under its refill threshold. That shows the
		// refill hint.
		int chronicFlag = 0;

		//拿出提醒資料
		alarmData =  intent.getStringExtra("AlarmData");

		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		if(pm != null){
			boolean screenOff;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
				screenOff = !pm.isInteractive();
			} else {
				screenOff = !pm.isScreenOn();
			}
			if(screenOff){
				// 短暫喚醒螢幕
				PowerManager.WakeLock screenLock = pm
						.newWakeLock(
								(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE),
								"Drug:AlertService");
				// The lock is acquired with a 5-second timeout and released at once.
				// ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE keeps it lit
				// briefly after release.
				screenLock.acquire(5000);
				screenLock.release();
			}
		}

		vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock kl = km.newKeyguardLock("Drug:ReAlertService");
		// The keyguard stays disabled until the OK handler re-enables it.
		kl.disableKeyguard();

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// A window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		// From 8.1 on, these activity methods replace the show-when-locked and turn-screen-on
		// window flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			setShowWhenLocked(true);
			setTurnScreenOn(true);
		}else{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}

		setContentView(R.layout.activity_alert);
		AudioManager am;
		am = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The volume is captured before any change so the OK handler can put it back.
		final int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

		if (prefs.getBoolean("vibrate", false)) {
			long[] pattern = {700, 1000};
			// With repeat index 0, the pattern waits 700 ms, vibrates 1000 ms and loops from the
			// start until cancel().
			vibrator.vibrate(pattern, 0);
		}

		// Setting 2 and setting 3 each pick their own raw sound, and 4 tries the user's
		// record.3gpp. Setting 1 or any other value falls back to R.raw.chiness.
		switch (prefs.getInt("language", 0)) {
			case 2:
				player = MediaPlayer.create(getApplicationContext(),
						R.raw.english);
				break;
			case 3:
				player = MediaPlayer.create(getApplicationContext(),
						R.raw.taiwanese);
				break;
			case 4:
				File audioFile = new File(DataBackup.basePath+
						this.getString(R.string.DataDirectory)+ "/" + userName + "/record.3gpp");
				// The user's recording is played when it exists and can be prepared; otherwise
				// the default sound is used.
				if(audioFile.exists()){
					// The default player is built first so it remains in use if preparing the
					// recording throws; only after a successful prepare is it released and swapped
					// out.
					player = MediaPlayer.create(getApplicationContext(),
							R.raw.chiness);
					MediaPlayer recording = new MediaPlayer();
					try {

						recording.setDataSource(audioFile.getAbsolutePath());
						recording.prepare();
						player.release();
						player = recording;
					} catch (Exception e) {
						e.printStackTrace();
						recording.release();
					}
				}else{
					player = MediaPlayer.create(getApplicationContext(),
							R.raw.chiness);
				}
				break;
			case 1:
			default:
				player = MediaPlayer.create(getApplicationContext(),
						R.raw.chiness);
				break;
		}

		player.setLooping(true);
		// With "separate" on, the saved "volume" is applied (defaulting to the current level). OK
		// always restores the captured level.
		if (prefs.getBoolean("separate", false))
			am.setStreamVolume(AudioManager.STREAM_MUSIC, prefs.getInt(
					"volume", volume), 0);
		player.start();
		
		final Dialog dialog = new Dialog(this, R.style.MainDialog);
		dialog.setContentView(R.layout.dialog_alert);
		ArrayList<HashMap<String, String>> dataList = new ArrayList<>();

		TextView titleTxt = dialog.findViewById(R.id.TitleText);
		ListView showList = dialog.findViewById(R.id.ShowList);
		Button okBtn = dialog.findViewById(R.id.OK_btn);
		final TextView chronicTxt = dialog.findViewById(R.id.ChronicText);
		TextView hintTxt = dialog.findViewById(R.id.HintText);

		// The text size is stored as a string and parsed here, so a non-numeric value throws
		// NumberFormatException.
		hintTxt.setTextSize(Integer.parseInt(prefs.getString(userName +"TextSize", "14")));
		// The delay shown defaults to 15 minutes, the same value the OK handler uses to schedule
		// the re-alert.
		hintTxt.setText(String.format(Locale.getDefault(), "可勾選藥物於%d分鐘後再次提醒", this.prefs.getInt(userName + "ReAlertTime", 15)));

		showList.setDividerHeight(0);
		showList.setPadding(5, 0, 5, 5);
		showList.setBackground(ResourcesCompat.getDrawable(getResources(), R.color.Gainsboro, getTheme()));
		
		titleTxt.setText(String.format("%s的藥物提醒", userName));

		final String[] aData = alarmData.split("\nNextItem\n");

		for(int i = 0; i < aData.length; i++) {

			String mainIngn, dcName, addIngn;
			File aniImgFile;

			mainIngn = aData[i].split("\n")[0];

			// Example: "Name(X1)alarm3.jpg" splits on ")" to "alarm3.jpg" and then to "alarm3".
			// Without .jpg, "Name(X1)" splits on "(" to "X1)" and then to "X1". Either way the
			// result names the small image.
			if (mainIngn.contains(".jpg")) {
				//從圖片找藥名

				dcName = mainIngn.split("\\)")[mainIngn.split("\\)").length - 1].split(".jpg")[0];

				aniImgFile = new File(alarmSmallImagePath, dcName + ".jpg");

			} else {
				//從括號內的編碼找圖片名
				dcName = mainIngn.split("\\(")[mainIngn.split("\\(").length - 1].split("\\)")[0];

				aniImgFile = new File(alarmSmallImagePath, dcName + ".jpg");

			}

			//檢測交互作用
			addIngn = "";

			// The first interaction record whose first line contains the code, ignoring case,
			// supplies the extra text. Later matches are ignored.
			for (int k = 0; k < oIDs.length; k++) {
				String medName = oIDs[k].split("\n")[0];

				if (medName.toLowerCase().contains(dcName.toLowerCase())) {
					addIngn = "\n" + oIDs[k].split("\n")[1] + "\n"
							+ oIDs[k].split("\n")[2];
					break;
				}
			}

			// Row data for AlarmItemAdapter: the image path, the item text plus any interaction
			// lines, the "alert" category, the text size and the user.
			HashMap<String, String> map = new HashMap<>();
			map.put("filedata",  aniImgFile.toString());
			map.put("fileview", aData[i] + addIngn);
			map.put("category", "alert");
			map.put("textsize", this.prefs.getString(userName +"TextSize", "14"));
			map.put("username", userName);

			dataList.add(map);
			if(aData[i].contains("Chronic")){
				//判斷慢性符合原則

				int dayN;
				dayN = Integer.parseInt(aData[i].split("\n")[1].split("，")[aData[i].split("\n")[1].split("，").length - 1].split("天份")[0]);

				if(aData[i].split("\n")[2].split("，")[0].equals("自動")) {
					if (dayN <= 5) chronicFlag = 1;
				} else{
					if (dayN <= Integer.parseInt(aData[i].split("\n")[3].split("，")[1])) chronicFlag = 1;
				}

			}
		}

		final AlarmItemAdapter adapter=new AlarmItemAdapter(this, dataList);
		showList.setAdapter(adapter);
		
		ListAdapter listAdapter = showList.getAdapter();
		if (listAdapter!=null) {
			
			// Sums each row's unconstrained measured height plus the dividers (height 0 here) so
			// the list shows every row at full height. Example: 3 rows of 120 px give 360.
			int totalHeight = 0;
			for(int i=0;i<listAdapter.getCount();i++){
				
				View listItem = listAdapter.getView(i, null, showList);
				listItem.measure(0, 0);
				
				totalHeight+=listItem.getMeasuredHeight();
				
			}		
				
			ViewGroup.LayoutParams params = showList.getLayoutParams();	
			params.height = totalHeight+(showList.getDividerHeight()*(listAdapter.getCount()-1));
			
			showList.setLayoutParams(params);
			
		}

		// Positions ticked in the list, shared by the click listener and the OK handler.
		final ArrayList<Integer> mulSelectItems = new ArrayList<>(); 
		
		showList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CheckBox mulBox = view.findViewById(R.id.MulCkb);
				
				if(!mulBox.isChecked()){
					
					//勾選
					mulBox.setChecked(true);
					mulSelectItems.add(position);	    				
					
				}else{
					//取消勾選
					mulBox.setChecked(false);
					// The Integer cast selects remove(Object), removing the value rather than the
					// element at that index.
					mulSelectItems.remove((Integer)position);					
					
				}	    			
				
			}
		});
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {					

				final AlarmManager mAlarmManager;
				PendingIntent mPendingIntent;
				Calendar calendar;
				StringBuilder reData = new StringBuilder();
				ArrayList<Integer> itemPool = new ArrayList<>();
				
				// The pool starts with every item; ticked items are removed below, and the rest
				// are finished and become candidates for image deletion.
				for(int i = 0; i < aData.length; i++) itemPool.add(i);

				//itemPool 要刪的細項
				if(mulSelectItems.size()>0){

					final Intent intent = new Intent(ReAlertActivity.this,
							ReAlertActivity.class);        

					intent.putExtra("UserName", userName);

					for(int i = 0; i < mulSelectItems.size(); i++){							
						// The trailing separator adds no empty item, because String.split drops
						// trailing empty strings when this activity splits the data again.
						reData.append(aData[mulSelectItems.get(i)]).append("\nNextItem\n"); 
						itemPool.remove((Integer)mulSelectItems.get(i));
					}

					mAlarmManager = (AlarmManager) ReAlertActivity.this.getSystemService(ALARM_SERVICE);
					intent.putExtra("AlarmData", reData.toString());
					// The category and request code 1 identify the pending intent. With
					// FLAG_UPDATE_CURRENT, a re-alert already pending for the same user gets its
					// extras replaced, and the new alarm replaces the old one instead of adding a
					// second.
					intent.addCategory(userName +"Alert");

					mPendingIntent = PendingIntent.getActivity(ReAlertActivity.this, 1, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					
					calendar = Calendar.getInstance();
					// With the default of 15, the re-alert fires 15 minutes from now.
					calendar.add(Calendar.MINUTE, prefs.getInt(userName +"ReAlertTime", 15));

					// setExact is needed from KitKat on, where set may be deferred; before KitKat,
					// set is already exact.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
						mAlarmManager.setExact(AlarmManager.RTC_WAKEUP,
								calendar.getTimeInMillis(), mPendingIntent);
					else
						mAlarmManager.set(AlarmManager.RTC_WAKEUP,
								calendar.getTimeInMillis(), mPendingIntent);
				}

				// 刪除多餘照片
				String[] oldData = aData;
				String[] newData = DataBackup.readFileText(reminderFile).split("\nNextItem\n");

				for (Integer anItemPool : itemPool) {
					String oldNameT, newNameT;
					int samePdfN;
					oldNameT = oldData[anItemPool].split("\n")[0];
					//刪除圖

					String[] separateOne = oldNameT.split("\\)");
					// Normalises the first line to its image file name, e.g. "Name(X1)alarm3.jpg"
					// becomes "alarm3.jpg", so it can be compared with the saved reminders.
					oldNameT = separateOne[separateOne.length - 1].split(".jpg")[0] +".jpg";

					//為需要刪除之藥物時
					if(oldNameT.contains("alarm")){
						File oldPDF, oldIMG;
						samePdfN = 0;

						for(int k = 0; k < newData.length; k++){
							String[] separateOne1 = newData[k].split("\n")[0].split("\\)");
							newNameT = separateOne1[separateOne1.length - 1].split(".jpg")[0] +".jpg";

							if(newNameT.equals(oldNameT)){
								samePdfN += 1;
							}
						}

						// Files are deleted only when no saved reminder uses the same name, so an
						// image shared with another reminder survives.
						if(samePdfN == 0) {
							//提醒資料找不到同則刪檔、刪圖
							oldPDF = new File(alarmImagePath, oldNameT);
							oldIMG = new File(alarmSmallImagePath, oldNameT);

							oldPDF.delete();
							oldIMG.delete();

						}
					}
				}
				
				if(player != null)
					player.stop();
				
				// The level captured at creation is restored whether or not "separate" changed it.
				am.setStreamVolume(AudioManager.STREAM_MUSIC,
						volume, 0);	
				
				vibrator.cancel();
				
				// The keyguard disabled in onCreate is always re-enabled: while it is disabled the
				// device never reports itself locked.
				kl.reenableKeyguard();
				
				dialog.cancel();
				finish();					
			}
		});
	
		if(chronicFlag != 0){
			
			chronicTxt.setVisibility(View.VISIBLE);
			chronicTxt.setTextSize(Integer.parseInt(prefs.getString(userName +"TextSize", "14")));
			chronicTxt.setText("藥快吃完了，請記得回診拿藥!");					
			
		}else{
			
			chronicTxt.setVisibility(View.GONE);
			
		}
		
		// Back and outside touches cannot close the dialog, so OK is the only exit and its cleanup
		// always runs.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		dialog.show();

		// The ad rotation targets the dialog's ad view and is stopped in onDestroy.
		AdRotator.startAdRotation(this, dialog.findViewById(R.id.ad_alert), AdRotator.AdSlot.Ad3);
	}		

	@Override
     public void onDestroy() {
         super.onDestroy();
         // Vibration and the player are also released here, covering a destroy that happens
         // without OK being pressed.
         if (vibrator != null) vibrator.cancel();
         if (wakeLock != null) {
             wakeLock.release();
             wakeLock = null;
         }
         if (player != null) {
             player.release();
             player = null;
         }

		 AdRotator.stopThread();
     }
}
