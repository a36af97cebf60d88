/*
 * Screen for exporting and importing a user's data and for opening the online hospital screen.
 * onCreate reads "UserName" and creates that user's data folders and a default reminder-times
 * file. onclick dispatches on view id. Export asks whether to include drug images and starts a
 * folder picker with request code 3 (images) or 4 (no images). Import asks for confirmation first
 * and uses code 2. onActivityResult maps each code to a DataBackup task, and an import cancels the
 * user's alarms before it starts.
 */
package com.zenmerex.shane.drugs_new.main2.otherfeatures;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main1.AlarmScheduler;

import app.ads.AdRotator;
import app.ads.DataBackup;

import java.io.File;

public class OtherFeaturesActivity extends AppCompatActivity {

	/**
	 * Reminder-times file for the current user, set by initDataFiles and later passed to
	 * cancelAlarms before an import.
	 */
	public File myReminder;
	public String UserName = "";
	String ImagePath = "", SmallImagePath = "";


	/**
	 * A null listener on the positive button means pressing it only dismisses the dialog.
	 */
	private void showMessageDialog(String dialogTitle, String dialogMessage, String positiveButtonText) {
		AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);
		errorBuilder.setIcon(R.mipmap.ic_launcher);
		errorBuilder.setTitle(dialogTitle);
		errorBuilder.setMessage(dialogMessage);
		errorBuilder.setPositiveButton(positiveButtonText, null);
		errorBuilder.create().show();
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void startDocumentPicker(boolean isImageExport) {
		Intent pickerIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		startActivityForResult(pickerIntent, isImageExport ? 3 : 4);
	}

	/**
	 * Every path is basePath + DataDirectory + "/" + UserName. mkdir creates only the last level
	 * and its result is ignored, and a null UserName is joined as the text "null".
	 */
	private void initDataFiles() {
		File folder_f = new File(DataBackup.basePath
				+ getString(R.string.DataDirectory)
				+ "/" + UserName);
		if (!folder_f.exists()) {
			folder_f.mkdir();
		}
		ImagePath = DataBackup.basePath
				+ getString(R.string.DataDirectory) + "/" + UserName
				+ "/.ALARMImages";
		File imageFolder = new File(ImagePath);
		if (!imageFolder.exists()) {
			imageFolder.mkdir();
		}
		SmallImagePath = DataBackup.basePath
				+ getString(R.string.DataDirectory) + "/" + UserName
				+ "/.ALARMSmallImages/";
		File smallimageFolder = new File(SmallImagePath);
		if (!smallimageFolder.exists()) {
			smallimageFolder.mkdir();
		}
		// 藥物歷程
		File recordFile = new File(DataBackup.basePath
				+ getString(R.string.DataDirectory) + "/"
				+ UserName + "/"
				+ UserName + "的藥物歷程.txt");

		// 藥物提醒
		File infoFile = new File(DataBackup.basePath
				+ getString(R.string.DataDirectory) + "/"
				+ UserName + "/"
				+ UserName + "的藥物提醒.txt");

		// 提醒時間
		myReminder = new File(DataBackup.basePath
				+ getString(R.string.DataDirectory) + "/"
				+ UserName + "/"
				+ UserName + "的提醒時間.txt");

		File rePage = new File(DataBackup.basePath
				+getString(R.string.DataDirectory) + "/"
				+ UserName + "/"
				+ UserName + "換頁.txt");
		// Written only when the file is absent, so existing reminder times survive a restart. The
		// default has two header lines and ten entries, each a label, hour, minute and sequence
		// number separated by full-width commas, e.g. 早上 at 08, 00 as entry 1.
		if (!myReminder.exists()) {
			String initText = "未使用旗標， \n旗標位置，11\n自動，早上，08，00，1\n自動，早飯前使用，07，30，2\n"
					+ "自動，早飯後使用，08，30，3\n自動，中午，12，00，4\n自動，午飯前使用，11，30，5\n"
					+ "自動，午飯後使用，12，30，6\n自動，晚上，18，00，7\n自動，晚飯前使用，17，30，8\n"
					+ "自動，晚飯後使用，18，30，9\n自動，睡前，22，30，10\n";


			DataBackup.appendText(myReminder, initText);
		}
	}

	/**
	 * Both buttons open the picker; only the request code differs, so the dialog chooses images
	 * versus no images, not whether to export.
	 */
	private void showExportDialog() {
		AlertDialog.Builder catBuilder = new AlertDialog.Builder(this);
		catBuilder.setIcon(R.mipmap.ic_launcher);
		catBuilder.setTitle("匯出圖片");
		catBuilder.setMessage("是否要匯出藥物圖片?");
		catBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startDocumentPicker(true);
			}
		});
		catBuilder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startDocumentPicker(false);
			}
		});
		catBuilder.create().show();
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void startImportPicker() {
		Intent importIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		startActivityForResult(importIntent, 2);
	}

	/**
	 * The dialog is made non-cancelable because the import overwrites all existing data, so the
	 * user must press confirm or cancel explicitly.
	 */
	private void showImportConfirm() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setIcon(R.mipmap.ic_launcher);
		alertBuilder.setTitle("提醒");
		alertBuilder.setMessage("匯入檔案會覆蓋現有所有資料，請確認是否要執行?");
		alertBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				startImportPicker();

			}
		});
		alertBuilder.setNegativeButton("取消", null);
		final AlertDialog alertDialog = alertBuilder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		alertDialog.show();
	}
	private void showUnsupportedDialog() {
		AlertDialog.Builder warnBuilder = new AlertDialog.Builder(this);
		warnBuilder.setIcon(R.mipmap.ic_launcher);
		warnBuilder.setTitle("提醒");
		warnBuilder.setMessage("因Android 4的限制，無法進行匯入/匯出功能");
		warnBuilder.setNegativeButton("確定", null);
		final AlertDialog warningDialog = warnBuilder.create();
		warningDialog.setCanceledOnTouchOutside(false);
		warningDialog.setCancelable(false);
		warningDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		// A cancelled picker returns a code other than RESULT_OK and is ignored, so nothing is
		// exported, imported or cancelled.
		if (resultCode == RESULT_OK) {
			Uri selectedUri;
			DocumentFile docFile;
			DataBackup.DataExportTask exporter;
			switch (requestCode) {
				case 3:
					selectedUri = returnedIntent.getData();
					docFile = DocumentFile.fromTreeUri(this, selectedUri);
					exporter = new DataBackup.DataExportTask(this, docFile, UserName, DataBackup.basePath, true);
					exporter.execute();
					break;
				case 4:
					selectedUri = returnedIntent.getData();
					docFile = DocumentFile.fromTreeUri(this, selectedUri);
					exporter = new DataBackup.DataExportTask(this, docFile, UserName, DataBackup.basePath, false);
					exporter.execute();
					break;
				case 2:
					selectedUri = returnedIntent.getData();
					docFile = DocumentFile.fromTreeUri(this, selectedUri);
					// When the chosen folder has no backup for this user, the error dialog is
					// shown, and alarms and data stay as they were.
					boolean hasBackup = DataBackup.hasBackupFiles(this, docFile, UserName);
					if (hasBackup) {
						// Alarms are cancelled before the import starts, while myReminder still
						// holds the current times that the import will overwrite.
						AlarmScheduler alarmUtil = new AlarmScheduler();
						alarmUtil.cancelAlarms(myReminder, UserName, OtherFeaturesActivity.this);
						DataBackup.DataImportTask importer = new DataBackup.DataImportTask(this, docFile, UserName, DataBackup.basePath);
						importer.execute();
					} else {
						showMessageDialog(getString(R.string.error), getString(R.string.NoImportData), getString(R.string.Confirm));
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secondpage_other);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setIcon(R.mipmap.ic_launcher);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSharedPreferences("Alarm", MODE_PRIVATE);
		Intent intent = this.getIntent();
		UserName = intent.getStringExtra("UserName");

		// Must follow reading UserName, because every path in initDataFiles is built from it.
		initDataFiles();
		ImageView adView = findViewById(R.id.yuntech_ad);
		AdRotator.startAdRotation(this,adView,AdRotator.AdSlot.Ad2);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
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
		// The home item calls onBackPressed and then still falls through to super.
		return super.onOptionsItemSelected(item);
	}

	public void onclick(final View v) {
		if (v.getId() == R.id.left) {
			finish();
		} else if (v.getId() == R.id.Export_btn) {
			// The check is strict, so devices on Lollipop (API 21) itself also get the unsupported
			// dialog.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
				showExportDialog();
			} else {
				showUnsupportedDialog();
			}
		} else if (v.getId() == R.id.Import_btn) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
				showImportConfirm();
			} else {
				showUnsupportedDialog();
			}

		} else if (v.getId() == R.id.online_hospital_connect) {
			Intent hospitalIntent = new Intent();
			hospitalIntent.setClass(OtherFeaturesActivity.this,
					OnlineHospitalConnectActivity.class);
			startActivity(hospitalIntent);
		}
	}
}
