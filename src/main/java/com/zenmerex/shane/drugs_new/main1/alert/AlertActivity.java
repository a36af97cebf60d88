/*
 * Handles a fired medication reminder. It advances the user's stored dose counters, wakes and
 * unlocks the screen, plays a looping voice clip with optional vibration, and shows a
 * non-cancelable dialog that lists each due drug with any interaction warning. onCreate reads the
 * "UserName" and "AlarmData" extras and calls updateAlarmFile to rewrite the per-user
 * medicine-reminder file and reminder-time file. Only then does it build the dialog. Pressing OK
 * does several things: it schedules a ReAlertActivity alarm for the ticked entries, deletes custom
 * images that no entry uses any more, reschedules the remaining reminders through AlarmScheduler,
 * and undoes the sound, vibration, volume and keyguard changes. onDestroy releases the player and
 * stops the vibrator and the ad thread.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import app.ads.AdRotator;
import app.ads.DataBackup;
import app.ads.EventLogger;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main1.AlarmItemAdapter;
import com.zenmerex.shane.drugs_new.main1.AlarmScheduler;
import com.zenmerex.shane.drugs_new.main1.DrugAlarmScheduler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The fields are shared across the class. onCreate fills them, updateAlarmFile reads the two File
 * fields and alarmData, and both the OK handler and onDestroy reach mediaPlayer and vibrator. The
 * two File fields must therefore be set before updateAlarmFile runs.
 */
public class AlertActivity extends AppCompatActivity {

    /**
     * Created in onCreate from one of several sources chosen by the "language" preference. The OK
     * handler stops it, and onDestroy releases it and sets it to null so it is not released twice.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Per-user medicine-reminder file. Entries are separated by "\nNextItem\n", and each entry is
     * a block of lines whose line index 1 ends in a "N天份" day count. updateAlarmFile deletes and
     * rewrites it, and a missing file is treated as having no reminders left.
     */
    private File medicineFile;
    /**
     * Per-user reminder-time file with one "，"-separated record per line. Field 0 gives the record
     * kind: "手動", "自動", "旗標位置" or "未使用旗標". updateAlarmFile rebuilds it completely on each pass.
     */
    private File reminderTimeFile;
    /**
     * The "Alarm" preferences hold global keys (vibrate, language, separate, volume) and per-user
     * keys prefixed by userName (TextSize, ReAlertTime). Both kinds are read throughout onCreate
     * and the OK handler.
     */
    private SharedPreferences prefs;
    private Vibrator vibrator;
    private String userName="";
    /**
     * Raw "AlarmData" extra holding the alerted entries in the same "\nNextItem\n" format as the
     * medicine file. updateAlarmFile matches these entries against the file by exact string
     * equality, so they must arrive exactly as stored.
     */
    private String alarmData="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        Intent newintent = getIntent();
        // The user name is part of every file and folder path and of every per-user preference key
        // used below. It also forms the category of the re-alert intent.
        userName=newintent.getStringExtra("UserName");
        int language = 0;
        prefs = getSharedPreferences("Alarm", Context.MODE_PRIVATE);
        String basepath;
        // Uses the app's external files directory when external storage is mounted and the
        // internal files directory otherwise. Every data path below is built from this base, then
        // the DataDirectory string, then the user name.
        File dir;
        //   定義基礎資料夾路徑
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Path to external storage
            dir = getExternalFilesDir(null);
            basepath= dir.getAbsolutePath();
        }else
        {
            dir=getFilesDir();//giving internal storage path
            basepath= dir.getAbsolutePath();
        }
        // Stored in a static field so that other code, including the recording lookup for language
        // 4 below, builds paths from the same base.
        DataBackup.basePath=basepath;
        // Both per-user files live at <base><DataDirectory>/<user>/ with the user name as a
        // file-name prefix. Only their File objects are made here; reading them is left to
        // updateAlarmFile and the OK handler.
        medicineFile = new File(basepath+getString(R.string.DataDirectory)+"/"+userName+"/"+userName+"的藥物提醒.txt");
        reminderTimeFile=new File(basepath+getString(R.string.DataDirectory)+"/"+userName+"/"+userName+"的提醒時間.txt");
        // Folder for thumbnails, which are looked up by drug image name for each dialog row. The
        // OK handler also deletes unused thumbnails from this folder.
        String ALARMDirectory=basepath+getString(R.string.DataDirectory)+"/"+userName+"/.ALARMSmallImages/";
        File folder1 = new File(ALARMDirectory);
        // mkdir creates only the last path level. The user's folder under DataDirectory must
        // already exist for this folder to be created.
        if (!folder1.exists()) {
            folder1.mkdir();
        }
        // Folder for full-size custom images. Files here are deleted alongside their thumbnails
        // once no medicine entry refers to them.
        String ALARMImageDirectory=basepath+getString(R.string.DataDirectory)+"/"+userName+"/.ALARMImages";
        File folder2 = new File(ALARMImageDirectory);
        if (!folder2.exists()) {
            folder2.mkdir();
        }
        // The asset is split on "\r\nNextItem\r\n" (CRLF), unlike the "\n" separators used in the
        // user files. The first line of each block is searched for the drug name, and the next two
        // lines are shown as that drug's warning.
        String explainfile = DataBackup.readAssetText(this,"InteractionData.txt");
        //把資料拆解為:藥物名稱+說明內容
        String[] explaintemp=explainfile.split("\r\nNextItem\r\n");

        //儲存警示資料用
        String tempstring="";
        //取得警示資料
        Intent intent = getIntent();
        tempstring = intent.getStringExtra("AlarmData");
        // Kept in a field because updateAlarmFile and the OK handler each split it again on
        // "\nNextItem\n".
        alarmData = tempstring;

        //若藥物提醒檔已不存在則結束，不進行警示
        if(!medicineFile.exists()) {
            // With no medicine file there is nothing to update or show, so the activity ends
            // before any sound, vibration or keyguard change. Past this point the counter update
            // runs as soon as the alert appears, whether or not OK is pressed later.
            finish();
            return;
        }
        //更新藥物提醒檔
        updateAlarmFile();
    //  螢幕覺醒
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            // isInteractive exists only from API 20 (KITKAT_WATCH), so older devices fall back to
            // isScreenOn. Both calls answer whether the screen is currently off.
            boolean isScreenOff = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) ? !pm.isInteractive() : !pm.isScreenOn();
            if (isScreenOff) {
                // ACQUIRE_CAUSES_WAKEUP turns the screen on at the moment of acquire.
                // ON_AFTER_RELEASE keeps it lit a little after the immediate release. The window
                // flags set below then keep the screen on while the activity is shown.
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "Drug:AlertService");
                // The 5000 ms timeout limits how long the lock can be held. The release on the
                // next line ends it immediately, once the wakeup has happened.
                wl.acquire(5000);
                wl.release();
            }
        }
        //  定義震動
        vibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        //  螢幕解鎖
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // The OK handler captures this lock object and re-enables the keyguard through it before
        // finishing.
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("Drug:AlertService");
        keyguardLock.disableKeyguard();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Passing the same value as both flags and mask switches these three flags on and leaves
        // every other window flag unchanged. Together they let the dialog appear over the lock
        // screen and turn the display on.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Despite its name, max holds the current music-stream volume, not the stream's maximum.
        // The OK handler restores this level through vol after the alarm may have overridden it.
        int max = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (prefs.getBoolean("vibrate", false)) {
            // The pattern {700, 1000} waits 700 ms and then vibrates for 1000 ms. Repeat index 0
            // loops the pattern until vibrator.cancel() runs in the OK handler or in onDestroy.
            long[] pattern = {700, 1000};
            vibrator.vibrate(pattern, 0);
        }

        //  設定鬧鈴語系
        language = prefs.getInt("language", 0);
        // Language 2 plays the English clip, 3 the Taiwanese clip and 4 the user's own recording.
        // Any other stored value, including the default 0 and the value 1, plays the Chinese clip.
        switch (language)
        {
            default:
                //未定義或其他狀況下預設為中文
                //設定鬧鈴語音檔
                mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.chiness);
                break;
            case 1:mediaPlayer= MediaPlayer.create(getApplicationContext(), R.raw.chiness);
                break;
            case 2:mediaPlayer= MediaPlayer.create(getApplicationContext(), R.raw.english);
                break;
            case 3:mediaPlayer= MediaPlayer.create(getApplicationContext(), R.raw.taiwanese);
                break;
            case 4:
                File recordingFile;
                // The recording is looked up at <base><DataDirectory>/<user>/record.3gpp. If the
                // file is missing, or preparing it throws IOException, the bundled Chinese clip is
                // used instead.
                recordingFile = new File(DataBackup.basePath+getString(R.string.DataDirectory)+"/"+userName+"/record.3gpp");
                if(recordingFile.exists())
                {
                    try {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(recordingFile.getAbsolutePath());
                        // prepare() is synchronous, so the start() call below can run without
                        // waiting for a prepared callback.
                        mediaPlayer.prepare();
                    }
                    catch (IOException e)
                    {
                        // The partly set-up player is released before the field is replaced by the
                        // bundled clip, so no second native player stays open.
                        mediaPlayer.release();
                        mediaPlayer= MediaPlayer.create(getApplicationContext(), R.raw.chiness);
                    }

                } else{
                    mediaPlayer= MediaPlayer.create(getApplicationContext(), R.raw.chiness);
                }
        }
        // Looping keeps the clip playing until the OK handler stops it or onDestroy releases it.
        mediaPlayer.setLooping(true);
        //  設定音量
        if (prefs.getBoolean("separate", false)) {
            // When "separate" is on, the music stream is set to the stored "volume", falling back
            // to the current level. Flag 0 changes the volume without showing the system volume
            // UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, prefs.getInt("volume", max), 0);
        }
        mediaPlayer.start();

        //顯示警示Dialog
        final Dialog dialog = new Dialog(AlertActivity.this, R.style.MainDialog);
        dialog.setContentView(R.layout.dialog_alert);
        ArrayList<HashMap<String, String>> list;
        list = new ArrayList<>();
        TextView TitleText = dialog.findViewById(R.id.TitleText);
        ListView ShowList = dialog.findViewById(R.id.ShowList);
        final Button btnOk = dialog.findViewById(R.id.OK_btn);
        TextView ChronicText = dialog.findViewById(R.id.ChronicText);
        TextView HintText = dialog.findViewById(R.id.HintText);
        // The per-user text size is stored as a string preference (default "14") and parsed here.
        // The same string is passed to each row and to the refill notice.
        HintText.setTextSize(Integer.parseInt(prefs.getString(userName+"TextSize","14")));
        // The hint shows the per-user ReAlertTime in minutes (default 15). The OK handler uses
        // that same value as the re-alert delay.
        HintText.setText(String.format(Locale.getDefault(),"可勾選藥物於%d分鐘後再次提醒",prefs.getInt(userName+"ReAlertTime",15)));
        ShowList.setDividerHeight(0);
        ShowList.setPadding(5,0,5,5);
        ShowList.setBackground(ResourcesCompat.getDrawable(this.getResources(), R.color.Gainsboro, this.getTheme()));
        String showtitle = String.format(Locale.getDefault(),"%s的藥物提醒",userName);
        TitleText.setText(showtitle);   //顯示提醒標題
        // Becomes 1 when any alerted chronic drug is at or below its refill threshold. Nothing
        // resets it to 0, so a single low entry is enough to show the notice.
        int Chronic=0;
        // Row i of the dialog corresponds to entry i of this split. selectedPositions and the OK
        // handler depend on that index match.
        String[] tempstr=alarmData.split("\nNextItem\n");
        //建立提醒清單內容
        for(int i=0;i<tempstr.length;i++) {
            HashMap<String, String> hash = new HashMap<>();
            //取得藥物圖檔名
            String targetstr=tempstr[i].split("\n")[0];
            // For custom images, the text after the last ")" up to ".jpg" is kept, so "X(Y)Z.jpg"
            // gives Z. Otherwise the text inside the last "(...)" is used, so "X(Y)" gives Y. In
            // both cases targetstr names the thumbnail in ALARMDirectory and is the key for the
            // warning lookup.
            String filename ="";
            File img;
            //若為自訂圖片則需取得縮圖
            if(targetstr.contains(".jpg"))
            {
                //取得暫存檔名
                targetstr=targetstr.split("\\)")[targetstr.split("\\)").length-1].split(".jpg")[0];
                //設定縮圖路徑
                img = new File(ALARMDirectory, targetstr+".jpg");
            }
            else
            {
                //若不為自定圖片則從括弧中取得藥物圖檔名再以此圖檔名取得縮圖
                targetstr=targetstr.split("\\(")[targetstr.split("\\(").length-1].split("\\)")[0];
                //設定縮圖路徑
                img = new File(ALARMDirectory, targetstr+".jpg");
            }
            //設定拆解後的藥物名稱和檔名
            filename=img.toString();
            //獲取藥物說明以擷取警語
            String DrugName="";
            for(int j=0;j<explaintemp.length;j++) {
                String[] explaintemp2=explaintemp[j].split("\n");
                if(explaintemp2[0].toLowerCase().contains(targetstr.toLowerCase())) {
                    DrugName="\n"+explaintemp2[1]+"\n"+explaintemp2[2];
                    break;
                }//返回警語
            }
            // These keys are what AlarmItemAdapter receives for each row: the thumbnail path, the
            // text to display, the "alert" category, the text size and the user name.
            hash.put("filedata",filename);
            hash.put("fileview",tempstr[i]+DrugName);
            hash.put("category","alert");
            hash.put("textsize",prefs.getString(userName+"TextSize","14"));
            hash.put("username",userName);
            list.add(hash); //更新listview內容
            // For chronic entries, the day count is the number before "天份" in the last "，" field
            // of line index 1. Entries whose line index 2 starts with "自動" use a fixed threshold
            // of 5 days. Other entries use field [1] of line index 3 as the threshold. For
            // example, "…，3天份" on an automatic entry gives 3 ≤ 5, so the refill notice shows.
            if(tempstr[i].contains("Chronic")) {
                String[] chronictemp = tempstr[i].split("\n");
                chronictemp = chronictemp[1].split("，");
                int ChronicDay = Integer.parseInt(chronictemp[chronictemp.length - 1].split("天份")[0]);
                String[] autotemp = tempstr[i].split("\n");
                autotemp = autotemp[2].split("，");
                if (autotemp[0].equals("自動")) {
                    if (ChronicDay <= 5) {
                        Chronic = 1;    //表示慢性藥少於等於五天份
                    }
                } else {
                    autotemp = tempstr[i].split("\n");
                    autotemp = autotemp[3].split("，");
                    if (ChronicDay <= Integer.parseInt(autotemp[1])) {
                        Chronic = 1;    //表示慢性藥少於手動設定的最低天份
                    }
                }
            }
        }
        // The current-volume level is copied into a final local so the OK listener can restore it
        // after closing.
        final int vol=max;
        ShowList.setAdapter(new AlarmItemAdapter(this, list));
        //依各項目高度設定清單高度
        ListAdapter listAdapter = ShowList.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, ShowList);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = ShowList.getLayoutParams();
            params.height = totalHeight + ShowList.getDividerHeight() * (listAdapter.getCount() - 1);
            ShowList.setLayoutParams(params);
        }
        //記錄要再次提醒的藥物
        final ArrayList<Integer> selectedPositions = new ArrayList<>();
        // Tapping a row toggles its checkbox and adds or drops its position.
        // remove(Integer.valueOf(...)) removes the position by value rather than by list index.
        ShowList.setOnItemClickListener((parent, view, position, id) -> {
            CheckBox tempcb= view.findViewById(R.id.MulCkb);
            if(!tempcb.isChecked()) {
                tempcb.setChecked(true);
                selectedPositions.add(position);
            }else
            {
                tempcb.setChecked(false);
                selectedPositions.remove(Integer.valueOf(position));
            }
        });
        //判斷要更新再次提醒的時間
        btnOk.setOnClickListener(new View.OnClickListener() {
            // Runs once, when the user confirms. It is the only way out of the dialog because both
            // cancel paths are disabled below.
            @Override
            public void onClick(View view)
            {
                StringBuilder result= new StringBuilder();
                // alertPosition starts with every entry index. Ticked indices are removed below,
                // which leaves the entries that will not ring again.
                ArrayList<Integer> alertPosition = new ArrayList<>();
                //判斷要再次提醒的藥物有幾個
                for(int j=0;j<alarmData.split("\nNextItem\n").length;j++)
                {
                    alertPosition.add(j);
                }
                //判斷再次提醒要回傳內容
                if(selectedPositions.size()>0)
                {
                    for(int j=0;j<selectedPositions.size();j++)
                    {
                        // Each ticked entry is copied unchanged, followed by "\nNextItem\n", so
                        // ReAlertActivity receives the same format as AlarmData. Because
                        // selectedPositions.get(j) is an Integer, the remove on the next line
                        // matches by value.
                        result.append(alarmData.split("\nNextItem\n")[selectedPositions.get(j)]).append("\nNextItem\n");
                        //從警報清單中取得不再提醒的藥物
                        alertPosition.remove(selectedPositions.get(j));
                    }
                    // The userName+"Alert" category is part of Intent equality. Each user
                    // therefore has one pending re-alert under request code 1. FLAG_UPDATE_CURRENT
                    // puts the new selection into its extras, and setting an alarm with the same
                    // PendingIntent replaces the earlier alarm.
                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    Intent newAlarmIntent = new Intent(AlertActivity.this, ReAlertActivity.class);
                    newAlarmIntent.putExtra("UserName",userName);
                    newAlarmIntent.putExtra("AlarmData",result.toString());
                    newAlarmIntent.addCategory(userName+"Alert");
                    PendingIntent PI = PendingIntent.getActivity(AlertActivity.this, 1, newAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);  //設定提醒Activity
                    Calendar cal = Calendar.getInstance();
                    // The re-alert fires ReAlertTime minutes from now, 15 by default. That matches
                    // the number shown in the dialog hint.
                    cal.add(Calendar.MINUTE, prefs.getInt(userName+"ReAlertTime", 15));
                    // Before KitKat, set() is already exact. From KitKat onward, setExact stops
                    // the system from shifting the alarm into a batch.
                    if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT) {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), PI);
                    }else {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), PI);
                    }

                }
                //alertPosition為要更新為不再次提醒的內容
                String[] selectedAlarm=alarmData.split("\nNextItem\n");
                // The medicine file is read as updateAlarmFile left it. Entries whose supply ran
                // out are already gone and are not counted as users of an image.
                String[] allAlarm= DataBackup.readFileText(medicineFile).split("\nNextItem\n");
                int check;
                //若圖檔已無其他藥物使用則刪除該圖檔與縮圖
                for(int m=0;m<alertPosition.size();m++) {
                    check=0;
                    // The image name is the text after the last ")" up to ".jpg", with ".jpg"
                    // added back. Only names containing "alarm" are candidates for deletion; any
                    // other image is left untouched.
                    String tempstring2=selectedAlarm[alertPosition.get(m)].split("\n")[0];
                    //將圖檔暫存名稱取出比對是否和藥物提醒檔中的圖檔名稱相同，若無則可以安心刪除，反之不刪除
                    String[] imgname2=tempstring2.split("\\)");
                    tempstring2=imgname2[imgname2.length-1].split(".jpg")[0]+".jpg";
                    if(tempstring2.contains("alarm")) {
                        for (int n = 0; n < allAlarm.length; n++) {
                            imgname2=allAlarm[n].split("\n")[0].split("\\)");
                            // check counts the remaining medicine entries that use the same image
                            // name. An image shared with another drug keeps a count above 0 and is
                            // kept.
                            if (tempstring2.equals((imgname2[imgname2.length-1].split(".jpg")[0]+".jpg"))) {
                                check=check+1;
                            }
                        }
                        // The full image and its thumbnail are deleted together so the two folders
                        // stay in step.
                        if (check==0) {
                            File file = new File(ALARMImageDirectory, tempstring2);
                            File file2 = new File(ALARMDirectory, tempstring2);
                            file.delete();
                            file2.delete();
                        }
                    }
                }
                //若藥物提醒檔尚在則重新設定各藥物提醒
                if(medicineFile.exists())
                {
                    // Alarms are rebuilt from both rewritten files only while reminders remain.
                    // With no medicine file, nothing new is scheduled.
                    AlarmScheduler alarmScheduler = new AlarmScheduler();
                    alarmScheduler.setAlarms(medicineFile,reminderTimeFile,userName,AlertActivity.this);
                }
                //紀錄"確認鈕"的使用次數
                EventLogger eventLogger = new EventLogger(AlertActivity.this, userName);
                // Counts presses of the OK button for the current user under the "AlarmClick"
                // event.
                eventLogger.log("AlarmClick", getString(R.string.AlarmClick));
                if (mediaPlayer != null)
                    mediaPlayer.stop();
                // Puts the music stream back to the level read in onCreate, which undoes any
                // "separate" volume override.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
                //  震動取消
                vibrator.cancel();
                // Re-enables the keyguard disabled in onCreate. While it is disabled the device
                // never reports itself locked, so no lock check can decide this.
                keyguardLock.reenableKeyguard();
                // Closes the dialog and ends the activity. onDestroy then releases the player and
                // stops the ad thread.
                dialog.cancel();
                finish();
            }
        });
        //判斷慢性藥是否不足
        if(Chronic==1)
        {
            // The refill notice uses the same per-user text size as the hint.
            ChronicText.setVisibility(View.VISIBLE);
            ChronicText.setTextSize(Integer.parseInt(prefs.getString(userName+"TextSize","14")));
            ChronicText.setText("藥快吃完了，請記得回診拿藥!");
        }
        else
        {
            ChronicText.setVisibility(View.GONE);
        }
        dialog.setCanceledOnTouchOutside(false);    //不可點擊窗外空間結束
        dialog.setCancelable(false);      //不可點擊返回鍵
        dialog.show();
        // The ad slot is part of the dialog layout, so it is found through the dialog rather than
        // the activity.
        ImageView ivAd = dialog.findViewById(R.id.ad_alert);
        AdRotator.startAdRotation(this, ivAd, AdRotator.AdSlot.Ad3);
    }

    @Override
    public void onDestroy() {
        // This path runs after OK and also after the early finish in onCreate, where vibrator and
        // mediaPlayer are still null, hence the checks.
        super.onDestroy();
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Stops the ad thread started by the startAdRotation call at the end of onCreate.
        AdRotator.stopThread();
    }


    //  更新藥物提醒內容實作
    public void updateAlarmFile()

    {
        // Rewrites both files once for each alerted entry i. Each pass rereads what the previous
        // pass wrote, so the updates for several entries build on each other. Within a pass, the
        // "自動" medicine entries are handled first, then every "手動" reminder-time record, and each
        // manual record may rewrite the medicine file again.
        String[]newalarmData=alarmData.split("\nNextItem\n");
        // mCalendar is created once and shared by every pass. The N-week slot branch can move it
        // back one month, and that move stays in effect for later month-length checks in this
        // call.
        Calendar mCalendar = Calendar.getInstance();
        for (int i =0;i<newalarmData.length;i++)
        {
            //讀取藥物提醒檔和提醒時段檔資料內容
            String[] temp=DataBackup.readFileText(medicineFile).split("\nNextItem\n");
            String[] backtemp=DataBackup.readFileText(reminderTimeFile).split("\n");
            StringBuilder backstr= new StringBuilder();
            // Deleting before the rebuild means the file stays gone when no entry survives.
            // onCreate and the OK handler treat that as having no reminders left.
            medicineFile.delete();  //清空藥物提醒檔
            //更新藥物提醒各藥物內容
            for(int j=0;j<temp.length;j++) {
                String chronic="";
                //判斷天份欄位後是否有附加內容
                if(temp[j].contains("自動") && temp[j].split("\n")[1].split("，")[3].split("天份").length>1)
                {
                    chronic= temp[j].split("\n")[1].split("，")[3].split("天份")[1];
                }
                //只更新自動提醒的藥物
                if(temp[j].split("\n")[2].split("，")[0].equals("自動")) {
                    //若temp的第j筆藥物資料與newalarmData的第i筆相同則更新，反之則原樣保留
                    if(temp[j].equals(newalarmData[i])) {
                        //取得藥物剩餘天份
                        int totalday = Integer.parseInt(temp[j].split("\n")[1].split("，")[temp[j].split("\n")[1].split("，").length - 1].split("天份")[0]);
                        // Fields [5] and [6] of line index 2 are compared. When start equals
                        // end+1, this alert was the last dose of the day.
                        int start=Integer.parseInt(temp[j].split("\n")[2].split("，")[5]);
                        int end=Integer.parseInt(temp[j].split("\n")[2].split("，")[6]);
                        StringBuilder newbackstr= new StringBuilder();
                        //判斷當日是否已是最後一次提醒
                        if(start==(end+1))
                        {
                            totalday=totalday-1;
                            //天份用完則移除該筆藥物
                            if(totalday>0) {
                                backstr.append(temp[j].split("\n")[0]).append("\n");
                                for(int k=0;k<temp[j].split("\n")[1].split("，").length-1;k++) {
                                    backstr.append(temp[j].split("\n")[1].split("，")[k]).append("，");
                                }
                                for(int k=0;k<temp[j].split("\n")[2].split("，").length-1;k++) {
                                    newbackstr.append(temp[j].split("\n")[2].split("，")[k]).append("，");
                                }
                                backstr.append(totalday).append("天份").append(chronic).append("\n").append(newbackstr).append("0").append("\n")
                                        .append(temp[j].split("\n")[3]).append("\n").append(temp[j].split("\n")[4]).append("\nNextItem\n");
                            }
                        }
                        else
                        {
                            // Not the last dose of the day: the day count stays the same and the
                            // counter moves from end to end+1. With start 3 and end 0, the counter
                            // becomes 1.
                            backstr.append(temp[j].split("\n")[0]).append("\n");
                            for(int k=0;k<temp[j].split("\n")[1].split("，").length-1;k++) {
                                backstr.append(temp[j].split("\n")[1].split("，")[k]).append("，");
                            }
                            for(int k=0;k<temp[j].split("\n")[2].split("，").length-1;k++) {
                                newbackstr.append(temp[j].split("\n")[2].split("，")[k]).append("，");
                            }
                            backstr.append(totalday).append("天份").append(chronic).append("\n").append(newbackstr).append(end+1).append("\n")
                                    .append(temp[j].split("\n")[3]).append("\n").append(temp[j].split("\n")[4]).append("\nNextItem\n");
                        }
                    }
                    else {
                        backstr.append(temp[j]).append("\nNextItem\n");
                    }
                }
                else {
                    backstr.append(temp[j]).append("\nNextItem\n");
                }
            }
            //將尚未告警藥物儲存
            if(!backstr.toString().equals(""))DataBackup.appendText(medicineFile,backstr.toString());
            //未使用旗標內容
            StringBuilder backbacktext=new StringBuilder();
            //更新過的提醒時段內容
            StringBuilder newback=new StringBuilder();
            //刪除藥物提醒時段檔
            reminderTimeFile.delete();
            //逐一確認所有提醒時段
            for(int j=0;j<backtemp.length;j++)
            {


                if(backtemp[j].split("，")[0].equals("手動"))
                {
                    //拆解手動提醒時段的各欄位
                    String backstr1=backtemp[j].split("，")[1];
                    int backstr3=Integer.parseInt(backtemp[j].split("，")[4]);
                    String backstr4=backtemp[j].split("，")[5];
                    int backstr5=Integer.parseInt(backtemp[j].split("，")[6]);
                    int backstr6=Integer.parseInt(backtemp[j].split("，")[7]);
                    String backstr7=backtemp[j].split("，")[8];
                    int backstr8=Integer.parseInt(backtemp[j].split("，")[9]);
                    String backstr9=backtemp[j].split("，")[10];
                    int backstr10=Integer.parseInt(backtemp[j].split("，")[11]);
                    String backstr11=backtemp[j].split("，")[12];
                    String backstr12=backtemp[j].split("，")[13];
                    int backstr13=Integer.parseInt(backtemp[j].split("，")[14]);
                    String backstr14=backtemp[j].split("，")[15];
                    //取得月份，舊資料無此欄位時以本月代替
                    int piecemonth;
                    // Older records have only 16 fields. Their month defaults to the current
                    // month, adding 1 because Calendar.MONTH starts at 0. Every rewrite below
                    // stores the month as field 16.
                    if(backtemp[j].split("，").length>16) {
                        piecemonth = Integer.parseInt(backtemp[j].split("，")[16]);
                    }
                    else
                    {
                        piecemonth=mCalendar.get(Calendar.MONTH)+1;
                    }
                    int temprepeat=0;
                    int piecestart=0;
                    // Records tied to a named time slot take their field 2 and 3 values from the
                    // "自動" line of the matching slot. The current slot is the "、"-separated entry
                    // of field 1 picked by the repeat counter in field 14.
                    if(DrugAlarmScheduler.hasTimeSlotMarker(backtemp[j]))
                    {
                        //由自動時段中取得與目前時段對應的兩個設定值
                        for(int n=0;n<backtemp.length;n++)
                        {
                            if(backtemp[n].split("，")[0].equals("自動"))
                            {
                                // The slot names differ between the two line kinds. For example,
                                // "早飯後使用" on a 自動 line pairs with "早上飯後" on the manual record. If
                                // no 自動 line matches, both values stay 0.
                                if(backtemp[n].split("，")[1].equals("早上") && backtemp[j].split("，")[1].split("、")[Integer.parseInt(backtemp[j].split("，")[14])].equals("早上"))
                                {
                                    temprepeat= Integer.parseInt(backtemp[n].split("，")[2]);
                                    piecestart=Integer.parseInt(backtemp[n].split("，")[3]);
                                }
                                else if(backtemp[n].split("，")[1].equals("中午") && backtemp[j].split("，")[1].split("、")[Integer.parseInt(backtemp[j].split("，")[14])].equals("中午"))
                                {
                                    temprepeat= Integer.parseInt(backtemp[n].split("，")[2]);
                                    piecestart=Integer.parseInt(backtemp[n].split("，")[3]);
                                }
                                else if(backtemp[n].split("，")[1].equals("晚上") && backtemp[j].split("，")[1].split("、")[Integer.parseInt(backtemp[j].split("，")[14])].equals("晚上"))
                                {
                                    temprepeat= Integer.parseInt(backtemp[n].split("，")[2]);
                                    piecestart=Integer.parseInt(backtemp[n].split("，")[3]);
                                }
                                else if(backtemp[n].split("，")[1].equals("睡前") && backtemp[j].split("，")[1].split("、")[Integer.parseInt(backtemp[j].split("，")[14])].equals("睡前"))
                                {
                                    temprepeat= Integer.parseInt(backtemp[n].split("，")[2]);
                                    piecestart=Integer.parseInt(backtemp[n].split("，")[3]);
                                }
                                else if(backtemp[n].split("，")[1].equals("早飯後使用") && backtemp[j].split("，")[1].split("、")[Integer.parseInt(backtemp[j].split("，")[14])].equals("早上飯後"))
                                {
                                    temprepeat= Integer.parseInt(backtemp[n].split("，")[2]);
                                    piecestart=Integer.parseInt(backtemp[n].split("，")[3]);
                                }
                                else if(backtemp[n].split("，")[1].equals("午飯後使用") && backtemp[j].split("，")[1].split("、")[Integer.parseInt(backtemp[j].split("，")[14])].equals("中午飯後"))
                                {
                                    temprepeat= Integer.parseInt(backtemp[n].split("，")[2]);
                                    piecestart=Integer.parseInt(backtemp[n].split("，")[3]);
                                }
                                else if(backtemp[n].split("，")[1].equals("晚飯後使用") && backtemp[j].split("，")[1].split("、")[Integer.parseInt(backtemp[j].split("，")[14])].equals("晚上飯後"))
                                {
                                    temprepeat= Integer.parseInt(backtemp[n].split("，")[2]);
                                    piecestart=Integer.parseInt(backtemp[n].split("，")[3]);
                                }
                                else if(backtemp[n].split("，")[1].equals("早飯前使用") && backtemp[j].split("，")[1].split("、")[Integer.parseInt(backtemp[j].split("，")[14])].equals("早上飯前"))
                                {
                                    temprepeat= Integer.parseInt(backtemp[n].split("，")[2]);
                                    piecestart=Integer.parseInt(backtemp[n].split("，")[3]);
                                }
                                else if(backtemp[n].split("，")[1].equals("午飯前使用") && backtemp[j].split("，")[1].split("、")[Integer.parseInt(backtemp[j].split("，")[14])].equals("中午飯前"))
                                {
                                    temprepeat= Integer.parseInt(backtemp[n].split("，")[2]);
                                    piecestart=Integer.parseInt(backtemp[n].split("，")[3]);
                                }
                                else if(backtemp[n].split("，")[1].equals("晚飯前使用") && backtemp[j].split("，")[1].split("、")[Integer.parseInt(backtemp[j].split("，")[14])].equals("晚上飯前"))
                                {
                                    temprepeat= Integer.parseInt(backtemp[n].split("，")[2]);
                                    piecestart=Integer.parseInt(backtemp[n].split("，")[3]);
                                }
                            }
                        }
                        // There are four schedule kinds. No weekday list and no day interval means
                        // every day. A day interval means every N days. A weekday list with field
                        // 8 blank means weekly. Anything else means every N weeks.
                        if(backstr9.equals(" "))
                        {
                            if(backstr11.equals(" "))
                            {
                                //只有發出提醒的藥物才更新
                                if(newalarmData[i].split("\n")[0].split("\\(")[newalarmData[i].split("\n")[0].split("\\(").length-1].split("\\)")[0].equals(backstr4)
                                        && newalarmData[i].split("\n")[1].split("，")[0].equals(backstr1))
                                {
                                    // Rereads the medicine file as this pass has rewritten it so
                                    // far, then deletes it and rebuilds it with only the matching
                                    // entry changed.
                                    String[] tempdata=DataBackup.readFileText(medicineFile).split("\nNextItem\n");
                                    medicineFile.delete();
                                    StringBuilder builder= new StringBuilder();
                                    for (int n = 0; n < tempdata.length; n++) {
                                        if (tempdata[n].split("\n")[0].split("\\(")[tempdata[n].split("\n")[0].split("\\(").length - 1].split("\\)")[0].equals(backstr4)
                                                && tempdata[n].split("\n")[1].split("，")[0].equals(backstr1)) {
                                            int totalday = Integer.parseInt(tempdata[n].split("\n")[1].split("，")[tempdata[n].split("\n")[1].split("，").length - 1].split("天份")[0]);
                                            int start = Integer.parseInt(tempdata[n].split("\n")[2].split("，")[5]);
                                            int end = Integer.parseInt(tempdata[n].split("\n")[2].split("，")[6]);
                                            StringBuilder dosestr = new StringBuilder();
                                            int next = end + 1;
                                            int update;
                                            // Same day logic as the 自動 step. If end+1 equals start
                                            // the day closes: one day is subtracted and end goes
                                            // back to 0. If no day is left, the flag position
                                            // joins the unused list and neither the entry nor this
                                            // record is written back.
                                            if (start == next) {
                                                if (totalday - 1 > 0) {
                                                    totalday--;
                                                    update = 1;
                                                    end = 0;
                                                } else {
                                                    //天份用完則記為未使用旗標
                                                    backbacktext.append(backtemp[j].split("，")[4]).append("、");
                                                    update = 0;
                                                }
                                            } else {
                                                end = next;
                                                update = 1;
                                            }
                                            if (update != 0) {
                                                // After a dose is written, the slot counter advances
                                                // and wraps at field 15, so 3 slots cycle 0, 1, 2,
                                                // 0. The rewritten record carries the slot's values
                                                // in fields 2 and 3.
                                                backstr13++;
                                                if (backstr13 == Integer.parseInt(backstr14)) {
                                                    backstr13 = 0;
                                                }
                                                newback.append("手動，" + backstr1 + "，" + temprepeat + "，" + piecestart + "，" + backstr3 + "，" + backstr4 + "，"
                                                        + backstr5 + "，" + backstr6 + "，" + backstr7 + "，" + backstr8 + "，" + backstr9 + "，" + backstr10 + "，"
                                                        + backstr11 + "，" + backstr12 + "，" + backstr13 + "，" + backstr14 + "，" + piecemonth + "\n");
                                                for (int k = 0; k < tempdata[n].split("\n")[2].split("，").length - 1; k++) {
                                                    dosestr.append(tempdata[n].split("\n")[2].split("，")[k]).append("，");
                                                }
                                                // The rebuilt medicine entry keeps only fields 0–2
                                                // of line index 1 before the day count. Its line
                                                // index 2 gets end in place of its last field.
                                                builder.append(tempdata[n].split("\n")[0] + "\n"
                                                        + tempdata[n].split("\n")[1].split("，")[0] + "，"
                                                        + tempdata[n].split("\n")[1].split("，")[1] + "，"
                                                        + tempdata[n].split("\n")[1].split("，")[2] + "，"
                                                        + totalday + "天份\n" + dosestr.toString() + end + "\n"
                                                        + tempdata[n].split("\n")[3] + "\n" + tempdata[n].split("\n")[4] + "\nNextItem\n");
                                            }
                                        } else {
                                            builder.append(tempdata[n]).append("\nNextItem\n");
                                        }
                                    }
                                    if (!builder.toString().equals("")) {
                                        DataBackup.appendText(medicineFile, builder.toString());
                                    }
                                }
                                else
                                {
                                    newback.append(backtemp[j]).append("\n");
                                }
                            }
                            //每N天設定
                            else if(newalarmData[i].split("\n")[0].split("\\(")[newalarmData[i].split("\n")[0].split("\\(").length-1].split("\\)")[0].equals(backstr4)
                                    && newalarmData[i].split("\n")[1].split("，")[0].equals(backstr1))
                            {
                                // Same read, delete and rebuild as the daily slot case. The
                                // difference is that a full slot cycle also moves the day field N
                                // days ahead.
                                String[] tempdata=DataBackup.readFileText(medicineFile).split("\nNextItem\n");
                                medicineFile.delete();
                                StringBuilder builder= new StringBuilder();
                                for (int n = 0; n < tempdata.length; n++) {
                                    if (tempdata[n].split("\n")[0].split("\\(")[tempdata[n].split("\n")[0].split("\\(").length - 1].split("\\)")[0].equals(backstr4)
                                            && tempdata[n].split("\n")[1].split("，")[0].equals(backstr1)) {
                                        int totalday = Integer.parseInt(tempdata[n].split("\n")[1].split("，")[tempdata[n].split("\n")[1].split("，").length - 1].split("天份")[0]);
                                        int start = Integer.parseInt(tempdata[n].split("\n")[2].split("，")[5]);
                                        int end = Integer.parseInt(tempdata[n].split("\n")[2].split("，")[6]);
                                        StringBuilder dosestr = new StringBuilder();
                                        int next = end + 1;
                                        int update;
                                        if (start == next) {
                                            if (totalday - 1 <= 0) {
                                                backbacktext.append(backtemp[j].split("，")[4]).append("、");
                                                update = 0;
                                            } else {
                                                totalday--;
                                                end = 0;
                                                update = 1;
                                            }
                                        } else {
                                            end = next;
                                            update = 1;
                                        }
                                        if (update != 0) {
                                            backstr13++;
                                            //輪完一次則日期加N天，超過當月天數則換月
                                            if (backstr13 == Integer.parseInt(backstr14)) {
                                                // When the slot counter wraps, the next run moves N
                                                // days ahead and wraps into the next month past
                                                // mCalendar's month length. For example, day 29, N 3
                                                // and a 30-day month give 32, which becomes day 2 of
                                                // the next month. Month 12 wraps to 1.
                                                backstr5 += Integer.parseInt(backstr11);
                                                if (backstr5 > mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                                                    backstr5 -= mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                                                    piecemonth++;
                                                    if (piecemonth > 12) {
                                                        piecemonth = 1;
                                                    }
                                                }
                                                backstr13 = 0;
                                            }
                                            newback.append("手動，" + backstr1 + "，" + temprepeat + "，" + piecestart + "，" + backstr3 + "，" + backstr4 + "，"
                                                    + backstr5 + "，" + backstr6 + "，" + backstr7 + "，" + backstr8 + "，" + backstr9 + "，" + backstr10 + "，"
                                                    + backstr11 + "，" + backstr12 + "，" + backstr13 + "，" + backstr14 + "，" + piecemonth + "\n");
                                            for (int k = 0; k < tempdata[n].split("\n")[2].split("，").length - 1; k++) {
                                                dosestr.append(tempdata[n].split("\n")[2].split("，")[k]).append("，");
                                            }
                                            builder.append(tempdata[n].split("\n")[0] + "\n"
                                                    + tempdata[n].split("\n")[1].split("，")[0] + "，"
                                                    + tempdata[n].split("\n")[1].split("，")[1] + "，"
                                                    + tempdata[n].split("\n")[1].split("，")[2] + "，"
                                                    + totalday + "天份\n" + dosestr.toString() + end + "\n"
                                                    + tempdata[n].split("\n")[3] + "\n" + tempdata[n].split("\n")[4] + "\nNextItem\n");
                                        }
                                    } else {
                                        builder.append(tempdata[n]).append("\nNextItem\n");
                                    }
                                }
                                if (!builder.toString().equals("")) {
                                    DataBackup.appendText(medicineFile, builder.toString());
                                }
                            }
                            else
                            {
                                newback.append(backtemp[j]).append("\n");
                            }
                        }
                        //每周星期幾設定
                        else if(backstr7.equals(" "))
                        {
                            if(newalarmData[i].split("\n")[0].split("\\(")[newalarmData[i].split("\n")[0].split("\\(").length-1].split("\\)")[0].equals(backstr4)
                                    && newalarmData[i].split("\n")[1].split("，")[0].equals(backstr1))
                            {
                                String[] tempdata=DataBackup.readFileText(medicineFile).split("\nNextItem\n");
                                medicineFile.delete();
                                StringBuilder builder= new StringBuilder();
                                for (int n = 0; n < tempdata.length; n++) {
                                    if (tempdata[n].split("\n")[0].split("\\(")[tempdata[n].split("\n")[0].split("\\(").length - 1].split("\\)")[0].equals(backstr4)
                                            && tempdata[n].split("\n")[1].split("，")[0].equals(backstr1)) {
                                        int totalday = Integer.parseInt(tempdata[n].split("\n")[1].split("，")[tempdata[n].split("\n")[1].split("，").length - 1].split("天份")[0]);
                                        int start = Integer.parseInt(tempdata[n].split("\n")[2].split("，")[5]);
                                        int end = Integer.parseInt(tempdata[n].split("\n")[2].split("，")[6]);
                                        StringBuilder dosestr = new StringBuilder();
                                        int next = end + 1;
                                        int update;
                                        if (start == next) {
                                            if (totalday - 1 > 0) {
                                                totalday--;
                                                update = 1;
                                                end = 0;
                                            } else {
                                                backbacktext.append(backtemp[j].split("，")[4]).append("、");
                                                update = 0;
                                            }
                                        } else {
                                            end = next;
                                            update = 1;
                                        }
                                        if (update != 0) {
                                            backstr13++;
                                            //輪完一次則換到下一個星期幾
                                            if (backstr13 == Integer.parseInt(backstr14)) {
                                                // When the slot counter wraps, the index moves to
                                                // the next weekday in field 10's space-separated
                                                // list and cycles back to the first weekday after
                                                // the last one.
                                                backstr8++;
                                                if (backstr8 == backstr9.split(" ").length) {
                                                    backstr8 = 0;
                                                }
                                                backstr13 = 0;
                                            }
                                            newback.append("手動，" + backstr1 + "，" + temprepeat + "，" + piecestart + "，" + backstr3 + "，" + backstr4 + "，"
                                                    + backstr5 + "，" + backstr6 + "，" + backstr7 + "，" + backstr8 + "，" + backstr9 + "，" + backstr10 + "，"
                                                    + backstr11 + "，" + backstr12 + "，" + backstr13 + "，" + backstr14 + "，" + piecemonth + "\n");
                                            for (int k = 0; k < tempdata[n].split("\n")[2].split("，").length - 1; k++) {
                                                dosestr.append(tempdata[n].split("\n")[2].split("，")[k]).append("，");
                                            }
                                            builder.append(tempdata[n].split("\n")[0] + "\n"
                                                    + tempdata[n].split("\n")[1].split("，")[0] + "，"
                                                    + tempdata[n].split("\n")[1].split("，")[1] + "，"
                                                    + tempdata[n].split("\n")[1].split("，")[2] + "，"
                                                    + totalday + "天份\n" + dosestr.toString() + end + "\n"
                                                    + tempdata[n].split("\n")[3] + "\n" + tempdata[n].split("\n")[4] + "\nNextItem\n");
                                        }
                                    } else {
                                        builder.append(tempdata[n]).append("\nNextItem\n");
                                    }
                                }
                                if (!builder.toString().equals("")) {
                                    DataBackup.appendText(medicineFile, builder.toString());
                                }
                            }
                            else
                            {
                                newback.append(backtemp[j]).append("\n");
                            }
                        }
                        //每N週的星期幾設定
                        else if(newalarmData[i].split("\n")[0].split("\\(")[newalarmData[i].split("\n")[0].split("\\(").length-1].split("\\)")[0].equals(backstr4)
                                && newalarmData[i].split("\n")[1].split("，")[0].equals(backstr1))
                        {
                            String[] tempdata=DataBackup.readFileText(medicineFile).split("\nNextItem\n");
                            medicineFile.delete();
                            StringBuilder builder= new StringBuilder();
                            for (int n = 0; n < tempdata.length; n++) {
                                if (tempdata[n].split("\n")[0].split("\\(")[tempdata[n].split("\n")[0].split("\\(").length - 1].split("\\)")[0].equals(backstr4)
                                        && tempdata[n].split("\n")[1].split("，")[0].equals(backstr1)) {
                                    int totalday = Integer.parseInt(tempdata[n].split("\n")[1].split("，")[tempdata[n].split("\n")[1].split("，").length - 1].split("天份")[0]);
                                    int start = Integer.parseInt(tempdata[n].split("\n")[2].split("，")[5]);
                                    int end = Integer.parseInt(tempdata[n].split("\n")[2].split("，")[6]);
                                    StringBuilder dosestr = new StringBuilder();
                                    int next = end + 1;
                                    int update;
                                    if (start == next) {
                                        if (totalday - 1 <= 0) {
                                            backbacktext.append(backtemp[j].split("，")[4]).append("、");
                                            update = 0;
                                        } else {
                                            totalday--;
                                            end = 0;
                                            update = 1;
                                        }
                                    } else {
                                        end = next;
                                        update = 1;
                                    }
                                    if (update != 0) {
                                        backstr13++;
                                        int weekreset;
                                        //輪完一次則日期移到下一個星期幾，整週輪完再加N週
                                        if (backstr13 == Integer.parseInt(backstr14)) {
                                            // For example, take weekdays "1 3 5", currently on 5
                                            // (index 2), with N 2. The index wraps and diff is 1−5
                                            // = −4, so 7 is added and then −4 + 14, which is 17
                                            // days in all, and weekreset becomes 1. Moving to 3
                                            // instead would add 3−1 = 2 days.
                                            int thisday = Integer.parseInt(backstr9.split(" ")[backstr8]);
                                            backstr8++;
                                            if (backstr8 == backstr9.split(" ").length) {
                                                int diff = Integer.parseInt(backstr9.split(" ")[0]) - thisday;
                                                if (backstr9.split(" ").length == 1 || diff < 0) {
                                                    backstr5 += 7;
                                                }
                                                backstr5 += diff + Integer.parseInt(backstr7) * 7;
                                                weekreset = 1;
                                                backstr8 = 0;
                                            } else {
                                                int diff = Integer.parseInt(backstr9.split(" ")[backstr8]) - thisday;
                                                backstr5 += diff;
                                                if (diff < 0) {
                                                    backstr5 += 7;
                                                }
                                                weekreset = 0;
                                            }
                                            // When the stored month differs from mCalendar's
                                            // month, mCalendar is stepped back one month so the
                                            // overflow check uses that month's length. The change
                                            // stays on the shared calendar.
                                            if (mCalendar.get(Calendar.MONTH) + 1 != piecemonth) {
                                                mCalendar.add(Calendar.MONTH, -1);
                                            }
                                            if (backstr5 > mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                                                backstr5 -= mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                                                if (++piecemonth > 12) {
                                                    piecemonth = 1;
                                                }
                                            }
                                            backstr13 = 0;
                                        } else {
                                            weekreset = 0;
                                        }
                                        // Field 7 receives weekreset. It is 1 only when the
                                        // weekday list has just wrapped into a new run of weeks.
                                        newback.append("手動，" + backstr1 + "，" + temprepeat + "，" + piecestart + "，" + backstr3 + "，" + backstr4 + "，"
                                                + backstr5 + "，" + weekreset + "，" + backstr7 + "，" + backstr8 + "，" + backstr9 + "，" + backstr10 + "，"
                                                + backstr11 + "，" + backstr12 + "，" + backstr13 + "，" + backstr14 + "，" + piecemonth + "\n");
                                        for (int k = 0; k < tempdata[n].split("\n")[2].split("，").length - 1; k++) {
                                            dosestr.append(tempdata[n].split("\n")[2].split("，")[k]).append("，");
                                        }
                                        builder.append(tempdata[n].split("\n")[0] + "\n"
                                                + tempdata[n].split("\n")[1].split("，")[0] + "，"
                                                + tempdata[n].split("\n")[1].split("，")[1] + "，"
                                                + tempdata[n].split("\n")[1].split("，")[2] + "，"
                                                + totalday + "天份\n" + dosestr.toString() + end + "\n"
                                                + tempdata[n].split("\n")[3] + "\n" + tempdata[n].split("\n")[4] + "\nNextItem\n");
                                    }
                                } else {
                                    builder.append(tempdata[n]).append("\nNextItem\n");
                                }
                            }
                            if (!builder.toString().equals("")) {
                                DataBackup.appendText(medicineFile, builder.toString());
                            }
                        }
                        else
                        {
                            newback.append(backtemp[j]).append("\n");
                        }
                    }
                    else
                    {
                        // Records without a slot marker keep their own hour and minute from fields
                        // 2 and 3, and those values are written back unchanged.
                        int hour=Integer.parseInt(backtemp[j].split("，")[2]);
                        int minute=Integer.parseInt(backtemp[j].split("，")[3]);
                        if(backstr9.equals(" "))
                        {
                            if(backstr11.equals(" "))
                            {
                                // Daily, once a day: only the supply shrinks. Line index 2 of the
                                // entry and the record itself are kept exactly as they were.
                                if(backstr14.equals(" "))
                                {
                                    //只扣減天份
                                    if(newalarmData[i].split("\n")[0].split("\\(")[newalarmData[i].split("\n")[0].split("\\(").length-1].split("\\)")[0].equals(backstr4)
                                            && newalarmData[i].split("\n")[1].split("，")[0].equals(backstr1))
                                    {
                                        String[] tempdata=DataBackup.readFileText(medicineFile).split("\nNextItem\n");
                                        medicineFile.delete();
                                        StringBuilder builder= new StringBuilder();
                                        for (int n = 0; n < tempdata.length; n++) {
                                            if (tempdata[n].split("\n")[0].split("\\(")[tempdata[n].split("\n")[0].split("\\(").length - 1].split("\\)")[0].equals(backstr4)
                                                    && tempdata[n].split("\n")[1].split("，")[0].equals(backstr1)) {
                                                int totalday = Integer.parseInt(tempdata[n].split("\n")[1].split("，")[tempdata[n].split("\n")[1].split("，").length - 1].split("天份")[0]);
                                                int update;
                                                if (totalday - 1 > 0) {
                                                    totalday--;
                                                    update = 1;
                                                } else {
                                                    // When the last day is used, the record's flag
                                                    // position goes to the unused list. Neither the
                                                    // entry nor the record is written back, so that
                                                    // reminder disappears from both files.
                                                    backbacktext.append(backtemp[j].split("，")[4]).append("、");
                                                    update = 0;
                                                }
                                                if (update != 0) {
                                                    builder.append(tempdata[n].split("\n")[0] + "\n"
                                                            + tempdata[n].split("\n")[1].split("，")[0] + "，"
                                                            + tempdata[n].split("\n")[1].split("，")[1] + "，"
                                                            + tempdata[n].split("\n")[1].split("，")[2] + "，"
                                                            + totalday + "天份\n" + tempdata[n].split("\n")[2] + "\n"
                                                            + tempdata[n].split("\n")[3] + "\n" + tempdata[n].split("\n")[4] + "\nNextItem\n");
                                                    newback.append(backtemp[j]).append("\n");
                                                }
                                            } else {
                                                builder.append(tempdata[n]).append("\nNextItem\n");
                                            }
                                        }
                                        if (!builder.toString().equals("")) {
                                            DataBackup.appendText(medicineFile, builder.toString());
                                        }
                                    }
                                    else
                                    {
                                        newback.append(backtemp[j]).append("\n");
                                    }
                                }
                                //一天多次提醒
                                else if(newalarmData[i].split("\n")[0].split("\\(")[newalarmData[i].split("\n")[0].split("\\(").length-1].split("\\)")[0].equals(backstr4)
                                        && newalarmData[i].split("\n")[1].split("，")[0].equals(backstr1))
                                {
                                    String[] tempdata=DataBackup.readFileText(medicineFile).split("\nNextItem\n");
                                    medicineFile.delete();
                                    StringBuilder builder= new StringBuilder();
                                    for (int n = 0; n < tempdata.length; n++) {
                                        if (tempdata[n].split("\n")[0].split("\\(")[tempdata[n].split("\n")[0].split("\\(").length - 1].split("\\)")[0].equals(backstr4)
                                                && tempdata[n].split("\n")[1].split("，")[0].equals(backstr1)) {
                                            int totalday = Integer.parseInt(tempdata[n].split("\n")[1].split("，")[tempdata[n].split("\n")[1].split("，").length - 1].split("天份")[0]);
                                            int next = backstr13 + 1;
                                            int update;
                                            // The counter in field 14 counts the doses of the day,
                                            // and reaching field 15 closes the day: one day is
                                            // subtracted and the counter goes back to 0. With 3
                                            // doses a day the counter goes 0→1, 1→2, and the third
                                            // alert closes the day.
                                            if (next == Integer.parseInt(backstr14)) {
                                                if (totalday - 1 > 0) {
                                                    totalday--;
                                                    update = 1;
                                                    backstr13 = 0;
                                                } else {
                                                    backbacktext.append(backtemp[j].split("，")[4]).append("、");
                                                    update = 0;
                                                }
                                            } else {
                                                backstr13 = next;
                                                update = 1;
                                            }
                                            if (update != 0) {
                                                // Line index 2 is rebuilt from its fields 0, 3, 4
                                                // and 5, with the record's hour and minute placed in
                                                // fields 1 and 2.
                                                builder.append(tempdata[n].split("\n")[0] + "\n"
                                                        + tempdata[n].split("\n")[1].split("，")[0] + "，"
                                                        + tempdata[n].split("\n")[1].split("，")[1] + "，"
                                                        + tempdata[n].split("\n")[1].split("，")[2] + "，"
                                                        + totalday + "天份\n"
                                                        + tempdata[n].split("\n")[2].split("，")[0] + "，"
                                                        + hour + "，" + minute + "，"
                                                        + tempdata[n].split("\n")[2].split("，")[3] + "，"
                                                        + tempdata[n].split("\n")[2].split("，")[4] + "，"
                                                        + tempdata[n].split("\n")[2].split("，")[5] + "\n"
                                                        + tempdata[n].split("\n")[3] + "\n" + tempdata[n].split("\n")[4] + "\nNextItem\n");
                                                newback.append("手動，" + backstr1 + "，" + hour + "，" + minute + "，" + backstr3 + "，" + backstr4 + "，"
                                                        + backstr5 + "，" + backstr6 + "，" + backstr7 + "，" + backstr8 + "，" + backstr9 + "，" + backstr10 + "，"
                                                        + backstr11 + "，" + backstr12 + "，" + backstr13 + "，" + backstr14 + "，" + piecemonth + "\n");
                                            }
                                        } else {
                                            builder.append(tempdata[n]).append("\nNextItem\n");
                                        }
                                    }
                                    if (!builder.toString().equals("")) {
                                        DataBackup.appendText(medicineFile, builder.toString());
                                    }
                                }
                                else
                                {
                                    newback.append(backtemp[j]).append("\n");
                                }
                            }
                            //每N天一次提醒
                            else if(backstr14.equals(" "))
                            {
                                if(newalarmData[i].split("\n")[0].split("\\(")[newalarmData[i].split("\n")[0].split("\\(").length-1].split("\\)")[0].equals(backstr4)
                                        && newalarmData[i].split("\n")[1].split("，")[0].equals(backstr1))
                                {
                                    String[] tempdata=DataBackup.readFileText(medicineFile).split("\nNextItem\n");
                                    medicineFile.delete();
                                    StringBuilder builder= new StringBuilder();
                                    for (int n = 0; n < tempdata.length; n++) {
                                        if (tempdata[n].split("\n")[0].split("\\(")[tempdata[n].split("\n")[0].split("\\(").length - 1].split("\\)")[0].equals(backstr4)
                                                && tempdata[n].split("\n")[1].split("，")[0].equals(backstr1)) {
                                            int totalday = Integer.parseInt(tempdata[n].split("\n")[1].split("，")[tempdata[n].split("\n")[1].split("，").length - 1].split("天份")[0]);
                                            int update;
                                            // Every N days, once: each dose uses one day of supply
                                            // and moves the day field N ahead, wrapping into the
                                            // next month past mCalendar's month length.
                                            if (totalday - 1 > 0) {
                                                totalday--;
                                                backstr5 += Integer.parseInt(backstr11);
                                                if (backstr5 > mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                                                    backstr5 -= mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                                                    piecemonth++;
                                                    if (piecemonth > 12) {
                                                        piecemonth = 1;
                                                    }
                                                }
                                                update = 1;
                                            } else {
                                                backbacktext.append(backtemp[j].split("，")[4]).append("、");
                                                update = 0;
                                            }
                                            if (update != 0) {
                                                // The next-date text is patched. It keeps the part
                                                // before "下次:", then writes "下次:" with the new day,
                                                // then the text after "日的". For example, "…下次:12日的…"
                                                // with N 3 becomes "…下次:15日的…".
                                                builder.append(tempdata[n].split("\n")[0] + "\n"
                                                        + tempdata[n].split("\n")[1].split("，")[0] + "，"
                                                        + tempdata[n].split("\n")[1].split("，")[1] + "，"
                                                        + tempdata[n].split("\n")[1].split("，")[2] + "，"
                                                        + totalday + "天份\n"
                                                        + tempdata[n].split("\n")[2].split("下次:")[0]
                                                        + "下次:" + backstr5 + "日的"
                                                        + tempdata[n].split("\n")[2].split("日的")[1] + "\n"
                                                        + tempdata[n].split("\n")[3] + "\n" + tempdata[n].split("\n")[4] + "\nNextItem\n");
                                                newback.append("手動，" + backstr1 + "，" + hour + "，" + minute + "，" + backstr3 + "，" + backstr4 + "，"
                                                        + backstr5 + "，" + backstr6 + "，" + backstr7 + "，" + backstr8 + "，" + backstr9 + "，" + backstr10 + "，"
                                                        + backstr11 + "，" + backstr12 + "，" + backstr13 + "，" + backstr14 + "，" + piecemonth + "\n");
                                            }
                                        } else {
                                            builder.append(tempdata[n]).append("\nNextItem\n");
                                        }
                                    }
                                    if (!builder.toString().equals("")) {
                                        DataBackup.appendText(medicineFile, builder.toString());
                                    }
                                }
                                else
                                {
                                    newback.append(backtemp[j]).append("\n");
                                }
                            }
                            //每N天、一天多次提醒
                            else if(newalarmData[i].split("\n")[0].split("\\(")[newalarmData[i].split("\n")[0].split("\\(").length-1].split("\\)")[0].equals(backstr4)
                                    && newalarmData[i].split("\n")[1].split("，")[0].equals(backstr1))
                            {
                                String[] tempdata=DataBackup.readFileText(medicineFile).split("\nNextItem\n");
                                medicineFile.delete();
                                StringBuilder builder= new StringBuilder();
                                for (int n = 0; n < tempdata.length; n++) {
                                    if (tempdata[n].split("\n")[0].split("\\(")[tempdata[n].split("\n")[0].split("\\(").length - 1].split("\\)")[0].equals(backstr4)
                                            && tempdata[n].split("\n")[1].split("，")[0].equals(backstr1)) {
                                        int totalday = Integer.parseInt(tempdata[n].split("\n")[1].split("，")[tempdata[n].split("\n")[1].split("，").length - 1].split("天份")[0]);
                                        int next = backstr13 + 1;
                                        int update;
                                        // The day closes when the counter reaches field 15. If the
                                        // previous dose (hour + counter × field 13) was already
                                        // past midnight, the day field was moved forward at that
                                        // dose, so it is stepped back before adding N.
                                        if (next == Integer.parseInt(backstr14)) {
                                            if (totalday - 1 > 0) {
                                                totalday--;
                                                //若前一次提醒已跨日則先扣回一天
                                                if (hour + backstr13 * Integer.parseInt(backstr12) >= 24) {
                                                    backstr5--;
                                                }
                                                backstr5 += Integer.parseInt(backstr11);
                                                if (backstr5 > mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                                                    backstr5 -= mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                                                    piecemonth++;
                                                    if (piecemonth > 12) {
                                                        piecemonth = 1;
                                                    }
                                                }
                                                update = 1;
                                                backstr13 = 0;
                                            } else {
                                                backbacktext.append(backtemp[j].split("，")[4]).append("、");
                                                update = 0;
                                            }
                                        } else {
                                            //下次提醒跨過午夜則日期加一
                                            if (hour + backstr13 * Integer.parseInt(backstr12) < 24
                                                    && Integer.parseInt(backstr12) * next + hour >= 24) {
                                                backstr5++;
                                                if (backstr5 > mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                                                    backstr5 -= mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                                                    piecemonth++;
                                                    if (piecemonth > 12) {
                                                        piecemonth = 1;
                                                    }
                                                }
                                            }
                                            backstr13 = next;
                                            update = 1;
                                        }
                                        if (update != 0) {
                                            // Field 5 of line index 2 keeps its text after "日的",
                                            // while the day before it is replaced with the updated
                                            // day field.
                                            builder.append(tempdata[n].split("\n")[0] + "\n"
                                                    + tempdata[n].split("\n")[1].split("，")[0] + "，"
                                                    + tempdata[n].split("\n")[1].split("，")[1] + "，"
                                                    + tempdata[n].split("\n")[1].split("，")[2] + "，"
                                                    + totalday + "天份\n"
                                                    + tempdata[n].split("\n")[2].split("，")[0] + "，"
                                                    + hour + "，" + minute + "，"
                                                    + tempdata[n].split("\n")[2].split("，")[3] + "，"
                                                    + tempdata[n].split("\n")[2].split("，")[4] + "，下次:"
                                                    + backstr5 + "日的"
                                                    + tempdata[n].split("\n")[2].split("，")[5].split("日的")[1] + "\n"
                                                    + tempdata[n].split("\n")[3] + "\n" + tempdata[n].split("\n")[4] + "\nNextItem\n");
                                            newback.append("手動，" + backstr1 + "，" + hour + "，" + minute + "，" + backstr3 + "，" + backstr4 + "，"
                                                    + backstr5 + "，" + backstr6 + "，" + backstr7 + "，" + backstr8 + "，" + backstr9 + "，" + backstr10 + "，"
                                                    + backstr11 + "，" + backstr12 + "，" + backstr13 + "，" + backstr14 + "，" + piecemonth + "\n");
                                        }
                                    } else {
                                        builder.append(tempdata[n]).append("\nNextItem\n");
                                    }
                                }
                                if (!builder.toString().equals("")) {
                                    DataBackup.appendText(medicineFile, builder.toString());
                                }
                            }
                            else
                            {
                                newback.append(backtemp[j]).append("\n");
                            }
                        }
                        //每周星期幾提醒
                        else if(backstr7.equals(" "))
                        {
                            if(backstr14.equals(" "))
                            {
                                if(newalarmData[i].split("\n")[0].split("\\(")[newalarmData[i].split("\n")[0].split("\\(").length-1].split("\\)")[0].equals(backstr4)
                                        && newalarmData[i].split("\n")[1].split("，")[0].equals(backstr1))
                                {
                                    String[] tempdata=DataBackup.readFileText(medicineFile).split("\nNextItem\n");
                                    medicineFile.delete();
                                    StringBuilder builder= new StringBuilder();
                                    for (int n = 0; n < tempdata.length; n++) {
                                        if (tempdata[n].split("\n")[0].split("\\(")[tempdata[n].split("\n")[0].split("\\(").length - 1].split("\\)")[0].equals(backstr4)
                                                && tempdata[n].split("\n")[1].split("，")[0].equals(backstr1)) {
                                            int totalday = Integer.parseInt(tempdata[n].split("\n")[1].split("，")[tempdata[n].split("\n")[1].split("，").length - 1].split("天份")[0]);
                                            int update;
                                            // Weekly, once: each dose uses one day of supply and
                                            // moves the weekday index on, wrapping to 0 after the
                                            // last weekday. The day field is left unchanged here.
                                            if (totalday - 1 > 0) {
                                                totalday--;
                                                backstr8++;
                                                if (backstr8 == backstr9.split(" ").length) {
                                                    backstr8 = 0;
                                                }
                                                update = 1;
                                            } else {
                                                backbacktext.append(backtemp[j].split("，")[4]).append("、");
                                                update = 0;
                                            }
                                            if (update != 0) {
                                                builder.append(tempdata[n].split("\n")[0] + "\n"
                                                        + tempdata[n].split("\n")[1].split("，")[0] + "，"
                                                        + tempdata[n].split("\n")[1].split("，")[1] + "，"
                                                        + tempdata[n].split("\n")[1].split("，")[2] + "，"
                                                        + totalday + "天份\n" + tempdata[n].split("\n")[2] + "\n"
                                                        + tempdata[n].split("\n")[3] + "\n" + tempdata[n].split("\n")[4] + "\nNextItem\n");
                                                newback.append("手動，" + backstr1 + "，" + hour + "，" + minute + "，" + backstr3 + "，" + backstr4 + "，"
                                                        + backstr5 + "，" + backstr6 + "，" + backstr7 + "，" + backstr8 + "，" + backstr9 + "，" + backstr10 + "，"
                                                        + backstr11 + "，" + backstr12 + "，" + backstr13 + "，" + backstr14 + "，" + piecemonth + "\n");
                                            }
                                        } else {
                                            builder.append(tempdata[n]).append("\nNextItem\n");
                                        }
                                    }
                                    if (!builder.toString().equals("")) {
                                        DataBackup.appendText(medicineFile, builder.toString());
                                    }
                                }
                                else
                                {
                                    newback.append(backtemp[j]).append("\n");
                                }
                            }
                            else if(newalarmData[i].split("\n")[0].split("\\(")[newalarmData[i].split("\n")[0].split("\\(").length-1].split("\\)")[0].equals(backstr4)
                                    && newalarmData[i].split("\n")[1].split("，")[0].equals(backstr1))
                            {
                                String[] tempdata=DataBackup.readFileText(medicineFile).split("\nNextItem\n");
                                medicineFile.delete();
                                StringBuilder builder= new StringBuilder();
                                for (int n = 0; n < tempdata.length; n++) {
                                    if (tempdata[n].split("\n")[0].split("\\(")[tempdata[n].split("\n")[0].split("\\(").length - 1].split("\\)")[0].equals(backstr4)
                                            && tempdata[n].split("\n")[1].split("，")[0].equals(backstr1)) {
                                        int totalday = Integer.parseInt(tempdata[n].split("\n")[1].split("，")[tempdata[n].split("\n")[1].split("，").length - 1].split("天份")[0]);
                                        int next = backstr13 + 1;
                                        int update;
                                        // Weekly, several doses a day: only a closed day (counter
                                        // reaching field 15) subtracts supply and moves to the
                                        // next weekday. Mid-day doses only bump the counter.
                                        if (next == Integer.parseInt(backstr14)) {
                                            if (totalday - 1 <= 0) {
                                                backbacktext.append(backtemp[j].split("，")[4]).append("、");
                                                update = 0;
                                            } else {
                                                totalday--;
                                                backstr8++;
                                                if (backstr8 == backstr9.split(" ").length) {
                                                    backstr8 = 0;
                                                }
                                                backstr13 = 0;
                                                update = 1;
                                            }
                                        } else {
                                            backstr13 = next;
                                            update = 1;
                                        }
                                        if (update != 0) {
                                            builder.append(tempdata[n].split("\n")[0] + "\n"
                                                    + tempdata[n].split("\n")[1].split("，")[0] + "，"
                                                    + tempdata[n].split("\n")[1].split("，")[1] + "，"
                                                    + tempdata[n].split("\n")[1].split("，")[2] + "，"
                                                    + totalday + "天份\n"
                                                    + tempdata[n].split("\n")[2].split("，")[0] + "，"
                                                    + hour + "，" + minute + "，"
                                                    + tempdata[n].split("\n")[2].split("，")[3] + "，"
                                                    + tempdata[n].split("\n")[2].split("，")[4] + "，"
                                                    + tempdata[n].split("\n")[2].split("，")[5] + "\n"
                                                    + tempdata[n].split("\n")[3] + "\n" + tempdata[n].split("\n")[4] + "\nNextItem\n");
                                            newback.append("手動，" + backstr1 + "，" + hour + "，" + minute + "，" + backstr3 + "，" + backstr4 + "，"
                                                    + backstr5 + "，" + backstr6 + "，" + backstr7 + "，" + backstr8 + "，" + backstr9 + "，" + backstr10 + "，"
                                                    + backstr11 + "，" + backstr12 + "，" + backstr13 + "，" + backstr14 + "，" + piecemonth + "\n");
                                        }
                                    } else {
                                        builder.append(tempdata[n]).append("\nNextItem\n");
                                    }
                                }
                                if (!builder.toString().equals("")) {
                                    DataBackup.appendText(medicineFile, builder.toString());
                                }
                            }
                            else
                            {
                                newback.append(backtemp[j]).append("\n");
                            }
                        }
                        //每N週的星期幾提醒
                        else if(backstr14.equals(" "))
                        {
                            if(newalarmData[i].split("\n")[0].split("\\(")[newalarmData[i].split("\n")[0].split("\\(").length-1].split("\\)")[0].equals(backstr4)
                                    && newalarmData[i].split("\n")[1].split("，")[0].equals(backstr1))
                            {
                                String[] tempdata=DataBackup.readFileText(medicineFile).split("\nNextItem\n");
                                medicineFile.delete();
                                StringBuilder builder= new StringBuilder();
                                for (int n = 0; n < tempdata.length; n++) {
                                    if (tempdata[n].split("\n")[0].split("\\(")[tempdata[n].split("\n")[0].split("\\(").length - 1].split("\\)")[0].equals(backstr4)
                                            && tempdata[n].split("\n")[1].split("，")[0].equals(backstr1)) {
                                        int totalday = Integer.parseInt(tempdata[n].split("\n")[1].split("，")[tempdata[n].split("\n")[1].split("，").length - 1].split("天份")[0]);
                                        int update;
                                        if (totalday - 1 > 0) {
                                            totalday--;
                                            // Every N weeks, once. A single weekday adds N×7+7
                                            // days. Otherwise, take weekdays "2 4", currently on 4
                                            // (index 1), with N 1 and day 10: the index wraps, 7
                                            // is added, the next weekday is 2, and diff is −2+7 =
                                            // 5. That gives day 22, and field 7 becomes 1.
                                            if (backstr9.split(" ").length == 1) {
                                                backstr5 += Integer.parseInt(backstr7) * 7 + 7;
                                                backstr6 = 1;
                                            } else {
                                                int thisday = Integer.parseInt(backstr9.split(" ")[backstr8]);
                                                backstr8++;
                                                int nextday;
                                                if (backstr8 == backstr9.split(" ").length) {
                                                    backstr5 += Integer.parseInt(backstr7) * 7;
                                                    nextday = Integer.parseInt(backstr9.split(" ")[0]);
                                                    backstr6 = 1;
                                                    backstr8 = 0;
                                                } else {
                                                    nextday = Integer.parseInt(backstr9.split(" ")[backstr8]);
                                                    backstr6 = 0;
                                                }
                                                int diff = nextday - thisday;
                                                if (diff < 0) {
                                                    diff += 7;
                                                }
                                                backstr5 += diff;
                                            }
                                            if (backstr5 > mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                                                backstr5 -= mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                                                piecemonth++;
                                                if (piecemonth > 12) {
                                                    piecemonth = 1;
                                                }
                                            }
                                            update = 1;
                                        } else {
                                            backbacktext.append(backtemp[j].split("，")[4]).append("、");
                                            update = 0;
                                        }
                                        if (update != 0) {
                                            builder.append(tempdata[n].split("\n")[0] + "\n"
                                                    + tempdata[n].split("\n")[1].split("，")[0] + "，"
                                                    + tempdata[n].split("\n")[1].split("，")[1] + "，"
                                                    + tempdata[n].split("\n")[1].split("，")[2] + "，"
                                                    + totalday + "天份\n" + tempdata[n].split("\n")[2] + "\n"
                                                    + tempdata[n].split("\n")[3] + "\n" + tempdata[n].split("\n")[4] + "\nNextItem\n");
                                            newback.append("手動，" + backstr1 + "，" + hour + "，" + minute + "，" + backstr3 + "，" + backstr4 + "，"
                                                    + backstr5 + "，" + backstr6 + "，" + backstr7 + "，" + backstr8 + "，" + backstr9 + "，" + backstr10 + "，"
                                                    + backstr11 + "，" + backstr12 + "，" + backstr13 + "，" + backstr14 + "，" + piecemonth + "\n");
                                        }
                                    } else {
                                        builder.append(tempdata[n]).append("\nNextItem\n");
                                    }
                                }
                                if (!builder.toString().equals("")) {
                                    DataBackup.appendText(medicineFile, builder.toString());
                                }
                            }
                            else
                            {
                                newback.append(backtemp[j]).append("\n");
                            }
                        }
                        else if(newalarmData[i].split("\n")[0].split("\\(")[newalarmData[i].split("\n")[0].split("\\(").length-1].split("\\)")[0].equals(backstr4)
                                && newalarmData[i].split("\n")[1].split("，")[0].equals(backstr1))
                        {
                            String[] tempdata=DataBackup.readFileText(medicineFile).split("\nNextItem\n");
                            medicineFile.delete();
                            StringBuilder builder= new StringBuilder();
                            for (int n = 0; n < tempdata.length; n++) {
                                if (tempdata[n].split("\n")[0].split("\\(")[tempdata[n].split("\n")[0].split("\\(").length - 1].split("\\)")[0].equals(backstr4)
                                        && tempdata[n].split("\n")[1].split("，")[0].equals(backstr1)) {
                                    int totalday = Integer.parseInt(tempdata[n].split("\n")[1].split("，")[tempdata[n].split("\n")[1].split("，").length - 1].split("天份")[0]);
                                    int next = backstr13 + 1;
                                    int update;
                                    if (next == Integer.parseInt(backstr14)) {
                                        if (totalday - 1 > 0) {
                                            totalday--;
                                            // Every N weeks, several doses a day: when the day
                                            // closes, a date that was already moved past midnight
                                            // is stepped back first. Then the same weekday and
                                            // week move as in the single-dose case is applied.
                                            if (hour + backstr13 * Integer.parseInt(backstr12) >= 24) {
                                                backstr5--;
                                            }
                                            if (backstr9.split(" ").length == 1) {
                                                backstr5 += Integer.parseInt(backstr7) * 7 + 7;
                                                backstr6 = 1;
                                            } else {
                                                int thisday = Integer.parseInt(backstr9.split(" ")[backstr8]);
                                                backstr8++;
                                                int nextday;
                                                if (backstr8 == backstr9.split(" ").length) {
                                                    backstr5 += Integer.parseInt(backstr7) * 7;
                                                    nextday = Integer.parseInt(backstr9.split(" ")[0]);
                                                    backstr6 = 1;
                                                    backstr8 = 0;
                                                } else {
                                                    nextday = Integer.parseInt(backstr9.split(" ")[backstr8]);
                                                    backstr6 = 0;
                                                }
                                                int diff = nextday - thisday;
                                                if (diff < 0) {
                                                    diff += 7;
                                                }
                                                backstr5 += diff;
                                            }
                                            if (backstr5 > mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                                                backstr5 -= mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                                                piecemonth++;
                                                if (piecemonth > 12) {
                                                    piecemonth = 1;
                                                }
                                            }
                                            backstr13 = 0;
                                            update = 1;
                                        } else {
                                            backbacktext.append(backtemp[j].split("，")[4]).append("、");
                                            update = 0;
                                        }
                                    } else {
                                        // The mid-day midnight crossing is handled as in the
                                        // every-N-days case. Field 7 is set to 0 because no new
                                        // run of weeks has started.
                                        if (hour + backstr13 * Integer.parseInt(backstr12) < 24
                                                && Integer.parseInt(backstr12) * next + hour >= 24) {
                                            backstr5++;
                                            if (backstr5 > mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                                                backstr5 -= mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                                                piecemonth++;
                                                if (piecemonth > 12) {
                                                    piecemonth = 1;
                                                }
                                            }
                                        }
                                        backstr13 = next;
                                        backstr6 = 0;
                                        update = 1;
                                    }
                                    if (update != 0) {
                                        builder.append(tempdata[n].split("\n")[0] + "\n"
                                                + tempdata[n].split("\n")[1].split("，")[0] + "，"
                                                + tempdata[n].split("\n")[1].split("，")[1] + "，"
                                                + tempdata[n].split("\n")[1].split("，")[2] + "，"
                                                + totalday + "天份\n"
                                                + tempdata[n].split("\n")[2].split("，")[0] + "，"
                                                + hour + "，" + minute + "，"
                                                + tempdata[n].split("\n")[2].split("，")[3] + "，"
                                                + tempdata[n].split("\n")[2].split("，")[4] + "，"
                                                + tempdata[n].split("\n")[2].split("，")[5] + "\n"
                                                + tempdata[n].split("\n")[3] + "\n" + tempdata[n].split("\n")[4] + "\nNextItem\n");
                                        newback.append("手動，" + backstr1 + "，" + hour + "，" + minute + "，" + backstr3 + "，" + backstr4 + "，"
                                                + backstr5 + "，" + backstr6 + "，" + backstr7 + "，" + backstr8 + "，" + backstr9 + "，" + backstr10 + "，"
                                                + backstr11 + "，" + backstr12 + "，" + backstr13 + "，" + backstr14 + "，" + piecemonth + "\n");
                                    }
                                } else {
                                    builder.append(tempdata[n]).append("\nNextItem\n");
                                }
                            }
                            if (!builder.toString().equals("")) {
                                DataBackup.appendText(medicineFile, builder.toString());
                            }
                        }
                        else
                        {
                            newback.append(backtemp[j]).append("\n");
                        }
                    }
                }
                else
                {
                    //取得時段狀態
                    if(!backtemp[j].split("，")[0].equals("自動")&&!backtemp[j].split("，")[0].equals("旗標位置") )
                    {
                        if(backtemp[j].split("，")[0].equals("未使用旗標"))
                        {
                            // A lone space marks an empty list. Otherwise each of the
                            // "、"-separated positions is copied, followed by "、".
                            if(!backtemp[j].split("，")[1].equals(" ")) {
                                String[] temp2=backtemp[j].split("，")[1].split("、");
                                // The header is added to backbacktext at this line's place in the
                                // loop. Positions appended by manual records read earlier come
                                // before it.
                                backbacktext.append("未使用旗標，");
                                for (String s : temp2) {
                                    backbacktext.append(s).append("、");
                                }
                            }
                            else
                            {
                                backbacktext.append("未使用旗標，");
                            }
                        }
                    }
                    else
                    {
                        newback.append(backtemp[j]).append("\n");
                    }
                }
            }

            // With no positions, the header is followed by a lone space, which is the same empty
            // marker tested above. In both cases the flag line comes first and the rebuilt lines
            // follow.
            if(backbacktext.toString().equals("未使用旗標，"))
            {
                DataBackup.appendText(reminderTimeFile,backbacktext.toString()+" \n"+newback);
            }
            else
            {
                DataBackup.appendText(reminderTimeFile,backbacktext.toString()+"\n"+newback);
            }

        }
    }
}
