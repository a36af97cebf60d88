/*
 * Lets the user find a Bluetooth LE glucose meter, connect to it, pull its stored readings, show
 * them in a list, add readings by hand and save the listed readings to the per-user glucose
 * database. On create the activity binds to GLSService. Once bound, checkPermission checks the
 * prerequisites in turn: Bluetooth on, coarse location granted and location enabled. The
 * permission and activity-result handlers call it again after each step. Scan results and
 * connection changes arrive as broadcasts through bleReceiver, which moves the shared
 * ConnectionState and swaps the add-button menu, while transfer progress arrives through the
 * GlsCallback methods.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.ble.gls;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main2.ble.service.BleController;
import com.zenmerex.shane.drugs_new.main2.ble.service.BleDeviceService;
import com.zenmerex.shane.drugs_new.main2.health.db.glucose.GlucoseDatabase;
import com.zenmerex.shane.drugs_new.main2.healthrecord.home.HealthRecordActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Implements GlsCallback so the bound service can report transfer progress to it, and
 * PopupMenu.OnMenuItemClickListener so both add-button menus route their items to onMenuItemClick.
 */
public class GLSActivity extends AppCompatActivity
		implements View.OnCreateContextMenuListener,
		PopupMenu.OnMenuItemClickListener, GlsCallback {

	private static final String TAG = GLSActivity.class.getSimpleName();
	private TextView deviceNameText, unitText;
	private RecyclerView recyclerView;
	private BleController bleController;
	private GlucoseDatabase database;
	private String deviceAddress, deviceName;
	private GLSService service;
	/**
	 * Read and written by the lifecycle methods, both receivers, the menu handler and the scan and
	 * connect timeouts. The timeouts check it to decide whether to report a failure.
	 */
	ConnectionState state = ConnectionState.STARTING;
	/**
	 * Static, so it outlives one activity instance; onDestroy disconnects it and sets it to null,
	 * and checkPermission rebuilds it when it is null.
	 */
	private static GoogleApiClient apiClient;
	/**
	 * scanHandler holds the scan timeout, which is cancelled with removeCallbacksAndMessages(null)
	 * once a device matches or the dialog is cancelled. Nothing removes connectHandler's timeout,
	 * so its body checks state instead.
	 */
	private Handler scanHandler, connectHandler;
	/**
	 * Keeps startScan from starting a second scan; cleared by stopScan and by the scan-result
	 * branch once a device matches.
	 */
	private boolean scanning;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feature_gls);
		init(savedInstanceState);
		setupViews();
		// bleReceiver stays registered while paused, since the disconnect onPause starts and a
		// running transfer report through it.
		ContextCompat.registerReceiver(this, bleReceiver, createBleIntentFilter(),
				ContextCompat.RECEIVER_NOT_EXPORTED);
		Intent intent = new Intent(GLSActivity.this,GLSService.class);
		// BIND_AUTO_CREATE creates the service if it is not running. Until onServiceConnected sets
		// the service field it stays null, and the menu and save handlers use it.
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {
		// Called on the main thread, so runOnUiThread runs the block at once and super.onPause
		// still completes before onPause returns.
		runOnUiThread(() -> {
			super.onPause();
			Log.d(TAG,"onPause: " + state);
			if (locationReceiver != null) {
				unregisterReceiver(locationReceiver);
			}
			stopScan();
			if (state == ConnectionState.CONNECTED ||
					state == ConnectionState.CONNECTING) {
				// Moving off CONNECTING before disconnecting keeps a pending connect timeout from
				// reporting a failed connection.
				state = ConnectionState.STARTED;
				service.disconnect();
			}
		});
	}

	@Override
	protected void onResume(){
		super.onResume();
		Log.d(TAG,"onResume: " + state);
	    // The location receiver is registered on every resume and released on pause.
		registerReceiver(locationReceiver,
				new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        Log.d(TAG, "onDestroy: " + state);
        database.close();
		if(serviceConnection != null) {
			unbindService(serviceConnection);
		}
		if (bleReceiver != null) {
			unregisterReceiver(bleReceiver);
		}
		// Clearing the static client lets the next instance's checkPermission build a fresh one.
		if (apiClient != null) {
			apiClient.disconnect();
			apiClient = null;
		}
	}

	/**
	 * Hook for subclasses; returning false leaves the item to the default handling.
	 */
	protected boolean handleOptionsItem(int id) {return false;}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return handleOptionsItem(id);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			// The first, last, all and disconnect items exist only in the menu set after a
			// connection; the other items come from the default menu.
			case R.id.action_ble_first:
				service.requestFirstRecord();
				transferMode = MODE_TRANSFER_FIRST;
				break;
			case R.id.action_ble_last:
				service.requestLastRecord();
				transferMode = MODE_TRANSFER_LAST;
				break;
			case R.id.action_ble_all:
				bleController.showWaitDialog(getString(R.string.DataProcessing));
				// RECEIVING makes the later disconnect broadcast load the service's records into
				// the list and close the wait dialog.
				state = ConnectionState.RECEIVING;
				service.requestAllRecords();
				transferMode = MODE_TRANSFER_ALL;
				break;
			case R.id.action_ble_disconnect:
				service.disconnect();
				break;
			case R.id.action_ble_connect:
				// Scans only when every prerequisite already holds. Otherwise checkPermission has
				// started the next request, and the user taps connect again afterwards.
				if (checkPermission()) {
					resetDeviceName();
					startScan();
				}
				break;
			case R.id.action_manual:
				showManualEntryDialog();
				break;
        }
		return true;
	}

	private void init(Bundle savedInstanceState) {
		database = new GlucoseDatabase(this, HealthRecordActivity.userName);
		scanHandler = new Handler();
		connectHandler = new Handler();
		// Cancelling the scan dialog stops the scan, returns to ENABLING and drops the pending
		// scan timeout, so no "not found" toast follows.
		bleController = new BleController(this) {
			@Override
			public void onCancel() {
				stopScan();
				state = ConnectionState.ENABLING;
				scanHandler.removeCallbacksAndMessages(null);
			}
		};
		initLocationApi();
	}

	private void setupViews() {
		Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		deviceNameText = findViewById(R.id.gls_device_name);
		unitText = findViewById(R.id.bg_unit);
        recyclerView = findViewById(R.id.activity_gls_recyclerview);
        setupRecyclerView();
		// The default menu offers connect and manual entry. bleReceiver replaces this listener
		// with the connected menu on connect and restores it on disconnect.
		findViewById(R.id.data_action_add).setOnClickListener(view -> runOnUiThread(() -> {
			PopupMenu popup = new PopupMenu(GLSActivity.this, view);
			popup.setOnMenuItemClickListener(GLSActivity.this);
			popup.getMenuInflater().inflate(R.menu.add_ctr_default, popup.getMenu());
			popup.show();
		}));
		findViewById(R.id.data_action_save).setOnClickListener(view -> runOnUiThread(() -> {
			if(service != null) {
				GlsRecordAdapter adapter = (GlsRecordAdapter) recyclerView.getAdapter();
				if (adapter != null) {
					final SparseArray<GlsRecord> records = adapter.getRecords();
					// Records are taken from the adapter, so manual entries and transferred
					// records are saved together. The timestamp is formatted through the sql_times
					// resource before insertion.
					if(records.size() > 0) {
						int saved =0,failed=0;
						for(int i = 0; i < records.size(); i++) {
							GlsRecord r = records.valueAt(i);
							if(database.insertRecord(getString(R.string.sql_times,r.timestamp),r.concentration,r.unitType)) {
								saved += 1;
							} else {
								failed += 1;
							}
						}
						// Toast choice, e.g. five records with three inserted and two rejected
						// gives SaveDuplicate, and zero inserted gives SaveFailed. An empty list
						// shows no toast.
						if(saved > 0 && failed == 0) {
							Toast.makeText(this, R.string.SaveFinished, Toast.LENGTH_SHORT).show();
						} else if (saved > 0 && failed > 0) {
							Toast.makeText(this, R.string.SaveDuplicate, Toast.LENGTH_SHORT).show();
						} else if (saved == 0 && failed > 0) {
							Toast.makeText(this, R.string.SaveFailed, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}));
	}

	private void setupRecyclerView() {
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(new GlsRecordAdapter(this));
		recyclerView.setHasFixedSize(true);
	}

	private ServiceConnection serviceConnection = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "ServiceConnection: onServiceConnected");
			// STARTED marks the service as bound. The prerequisite chain then starts straight
			// away.
			state = ConnectionState.STARTED;
			GLSActivity.this.service =
					(GLSService) ((BleDeviceService.LocalBinder)service).getService();
            GLSActivity.this.service.setUserData(GLSActivity.this);
			checkPermission();
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			GLSActivity.this.service = null;
		}
	};

	/**
	 * Returns true only when Bluetooth is on and, on M and later, coarse location is granted and
	 * location is enabled. Each failing step launches its own request and returns false, and the
	 * handler for that request's result calls this method again, so the chain moves forward one
	 * step per round trip. Needs the service to be bound.
	 */
	private boolean checkPermission() {
		if(!service.isBluetoothEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_PERMISSION_BLUETOOTH);
			Log.d(TAG, "checkPermission: REQUEST_PERMISSION_BLUETOOTH");
			return false;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Android M Permission check
			if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat
						.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
							PERMISSIONS_REQUEST_COARSE_LOCATION);
				} else {
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
							PERMISSIONS_REQUEST_COARSE_LOCATION);
				}
				return false;
			} else if (!isLocationEnabled()) {
				// Rebuilds the static client if onDestroy cleared it.
				if(apiClient==null) {
					initLocationApi();
				}
				requestLocationSettings();
				return false;
			}
		}
		state = ConnectionState.ENABLING;
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// When permission is granted the chain continues. A denial that may still be asked again
		// shows a toast. A denial where the rationale check returns false, as after "don't ask
		// again", opens a dialog leading to the app's settings page.
		if (requestCode == PERMISSIONS_REQUEST_COARSE_LOCATION) {
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				checkPermission();
			} else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.ACCESS_COARSE_LOCATION)) {
				Toast.makeText(this, "Location Permission denied.",
						Toast.LENGTH_SHORT).show();
			} else {
				showLocationPermissionDialog();
			}
		}
	}

	private boolean isLocationEnabled() {
		// On M and later a missing LOCATION_MODE setting counts as off. Earlier releases count
		// location as enabled when the allowed-providers list is non-empty.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int locationMode;
			try {
				locationMode = Settings.Secure.getInt(this.getContentResolver(),
						Settings.Secure.LOCATION_MODE);
				return locationMode != Settings.Secure.LOCATION_MODE_OFF;
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			String locationProviders = Settings.Secure.getString(this.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			return !TextUtils.isEmpty(locationProviders);
		}
	}

	private void startScan() {
		runOnUiThread(() -> {
			// Rechecking sets state to ENABLING when everything holds. An existing link is then
			// dropped before a new scan begins.
			checkPermission();
			if (state == ConnectionState.CONNECTED
					|| state == ConnectionState.CONNECTING) {
				service.disconnect();
				state = ConnectionState.DISCONNECTING;
			}
			if (!scanning) {
				scanning = true;
				if(service.isBluetoothEnabled()) {
					state = ConnectionState.SCANNING;
					service.startScan();
					bleController.showCancelableDialog("尋找裝置中 ...");
					// After SCAN_PERIOD (10,000 ms) the scan is stopped. The failure toast appears
					// only if no match has moved state on from SCANNING.
					scanHandler.postDelayed(() -> {
						stopScan();
						if (state == ConnectionState.SCANNING) {
							state = ConnectionState.ENABLING;
							bleController.hideCancelableDialog();
							Toast.makeText(this,
									"未尋找到裝置...", Toast.LENGTH_SHORT).show();
						}
					}, SCAN_PERIOD);
				}
			}
		});
	}

	/**
	 * Does nothing when no scan is running. The flag is cleared inside the posted block, together
	 * with the service call.
	 */
	private void stopScan() {
		if(scanning) {
			runOnUiThread(() -> {
				service.stopScan();
				scanning = false;
			});
		}
	}

	private boolean connect(String address) {
		// Arms a CONNECT_PERIOD (10,000 ms) timeout that only closes the wait dialog and reports
		// failure if state is still CONNECTING. Connected, pause and disconnect paths all move
		// state off that value.
		connectHandler.postDelayed(() -> {
            if (state == ConnectionState.CONNECTING) {
	            bleController.hideWaitDialog();
	            Toast.makeText(GLSActivity.this,
	                    "未連線到裝置...", Toast.LENGTH_SHORT).show();
            }
		}, CONNECT_PERIOD);
		return service.connect(address);
	}

	private BroadcastReceiver bleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.d(TAG,"BroadcastReceiver: " + action);
			// Each scan result is checked against the GLS_BLE_NAMES resource array. Unnamed or
			// unlisted devices are ignored, so the scan keeps running until it matches or times
			// out.
			if ("ACTION_BLE_SCAN_RESULT".equals(action)) {
				Log.d(TAG,"ACTION_BLE_SCAN_RESULT");
				final String address =
						intent.getStringExtra("BLE_SERVICE_DEVICE_ADDRESS");
				final String name =
						intent.getStringExtra("BLE_SERVICE_DEVICE_NAME");
				runOnUiThread(() -> {
					List<String> arr = Arrays.asList(
							getResources().getStringArray(R.array.GLS_BLE_NAMES));
					final boolean matched = name != null && arr.contains(name);
					if (matched) {
						service.stopScan();
						scanning = false;
						deviceAddress = address;
						deviceName = name;
						if(deviceAddress != null) {
							// A match stops the scan, cancels the scan timeout, swaps the
							// cancelable dialog for a wait dialog and starts connecting.
							state = ConnectionState.CONNECTING;
							scanHandler.removeCallbacksAndMessages(null);
							bleController.hideCancelableDialog();
							bleController.showWaitDialog(getString(R.string.Connecting));
							connect(deviceAddress);
						}
                    }
				});
			}  else if("ACTION_BLE_CONNECTED".equals(action)) {
				// After a connection the add button opens the menu with the transfer and
				// disconnect actions.
				findViewById(R.id.data_action_add).setOnClickListener(view -> runOnUiThread(() -> {
					PopupMenu popup = new PopupMenu(GLSActivity.this, view);
					popup.setOnMenuItemClickListener(GLSActivity.this);
					popup.getMenuInflater().inflate(R.menu.add_ctr_connect, popup.getMenu());
					popup.show();
				}));
				Log.d(TAG,"ACTION_BLE_CONNECTED");
				deviceNameText.setText(deviceName);
				// The device name is shown for any connect broadcast, but only a connection this
				// activity started closes the wait dialog and sets CONNECTED.
				if(state != ConnectionState.CONNECTING) {
					return;
				}
				bleController.hideWaitDialog();
				state = ConnectionState.CONNECTED;
			} else if("ACTION_BLE_DISCONNECTED".equals(action)) {
				findViewById(R.id.data_action_add).setOnClickListener(view -> runOnUiThread(() -> {
					PopupMenu popup = new PopupMenu(GLSActivity.this, view);
					popup.setOnMenuItemClickListener(GLSActivity.this);
					popup.getMenuInflater().inflate(R.menu.add_ctr_default, popup.getMenu());
					popup.show();
				}));
				Toast.makeText(GLSActivity.this, "藍芽裝置已斷線", Toast.LENGTH_SHORT).show();
				// Only after a full transfer does disconnection load the results. The unit label
				// follows the first record: unitType 0 shows mg/dL and any other value shows
				// mmol/L.
				if (state == ConnectionState.RECEIVING) {
					bleController.hideWaitDialog();
					SparseArray<GlsRecord> records = service.getRecords();
					if (records.size() > 0) {
						int units = records.valueAt(0).unitType;
						unitText.setText(units == 0 ? R.string.gls_unit_mgpdl :
								R.string.gls_unit_mmolpl);
						GlsRecordAdapter adapter = (GlsRecordAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setRecords(records);
						}
					} else {
						unitText.setText("");
					}
				}
				// Set for every disconnect, whatever the earlier state.
				state = ConnectionState.DISCONNECTED;
			} else if("ACTION_BLE_DATA_RECEIVED"
					.equals(action)) {
				// A finished data exchange returns to CONNECTED and closes any progress or wait
				// dialog.
				state = ConnectionState.CONNECTED;
				bleController.hideWaitDialog();
			}
		}
	};

	/**
	 * ACTION_BLE_REQ_ENABLE_BT and ACTION_BLE_DATA_RECEIVING are received, but onReceive only logs
	 * them.
	 */
	private static IntentFilter createBleIntentFilter(){
		final IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_BLE_REQ_ENABLE_BT");
		filter.addAction("ACTION_BLE_SCAN_RESULT");
		filter.addAction("ACTION_BLE_CONNECTED");
		filter.addAction("ACTION_BLE_DISCONNECTED");
		filter.addAction("ACTION_BLE_DATA_RECEIVING");
		filter.addAction("ACTION_BLE_DATA_RECEIVED");
		return filter;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the app settings page always rechecks, since the user may have granted
		// location there. The Bluetooth and location prompts recheck only on RESULT_OK, and a
		// cancel leaves the chain stopped until the next connect tap.
		switch (requestCode) {
			case REQUEST_PERMISSION_AP_SETTINGS:
				checkPermission();
				break;
			case REQUEST_PERMISSION_BLUETOOTH:
				switch (resultCode) {
					case Activity.RESULT_OK:
						Log.d(TAG, "BLUETOOTH Settings: Result OK");
						checkPermission();
						break;
					case Activity.RESULT_CANCELED:
						Log.d(TAG, "BLUETOOTH Settings: Result Cancel");
						break;
				}
				break;
			case REQUEST_PERMISSION_LOCATION_SERVICE:
				switch (resultCode) {
					case Activity.RESULT_OK:
						Log.d(TAG, "LOCATION Settings: Result OK");
						checkPermission();
						break;
					case Activity.RESULT_CANCELED:
						Log.d(TAG, "LOCATION Settings: Result Cancel");
						break;
				}
				break;
		}
	}

	/**
	 * Timeouts are in milliseconds for Handler.postDelayed. The request codes are distinct so the
	 * result callbacks can tell which request returned.
	 */
	private static final int SCAN_PERIOD = 10000;
    private static final int CONNECT_PERIOD = 10000;
    private static final int PERMISSIONS_REQUEST_COARSE_LOCATION = 33;
	private static final int REQUEST_PERMISSION_BLUETOOTH = 35;
	private static final int REQUEST_PERMISSION_LOCATION_SERVICE = 34;
	private static final int REQUEST_PERMISSION_AP_SETTINGS = 36;

	private void showManualEntryDialog() {
		final int theme = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
				? R.style.AppTheme_DialogTheme : 0;
		final AlertDialog.Builder dialog =
				new AlertDialog.Builder(this, theme);

		final LayoutInflater inflater = getLayoutInflater();
		final View view = inflater.inflate(R.layout.dialog_manual_gls, null);

		final EditText bgEdit = view.findViewById(R.id.gls_manual_bg);
		final EditText timeEdit = view.findViewById(R.id.gls_manual_time);

		// The same Calendar is given to TimestampPicker and later stored as the record's
		// timestamp, so any change the picker makes to it carries into the record.
		final Calendar c = Calendar.getInstance();
		final int year = c.get(Calendar.YEAR);
		final int month = c.get(Calendar.MONTH);
		final int day = c.get(Calendar.DAY_OF_MONTH);
		final int hour = c.get(Calendar.HOUR_OF_DAY);
		final int minute = c.get(Calendar.MINUTE);

		timeEdit.setText(getString(R.string.bpm_timestamp, c));
		timeEdit.setOnClickListener(new TimestampPicker(
				this, c, timeEdit, hour, minute, year, month, day));

		dialog.setView(view)
				.setPositiveButton(R.string.Confirm, (dialog1, which) -> {
					view.setFocusable(false);
					// An empty reading shows an error whose confirm button opens a new entry
					// dialog with a new Calendar, so the time chosen before is not kept.
					if (bgEdit.getText().toString().isEmpty()) {
						new AlertDialog.Builder(GLSActivity.this, theme)
								.setIcon(R.drawable.ic_error_outline_red_24dp)
								.setTitle(R.string.Alert)
								.setMessage(R.string.InputError)
								.setPositiveButton(R.string.Confirm,
										(dialog11, which1) ->
												showManualEntryDialog())
								.setNegativeButton(R.string.Cancel, null)
								.show();
					} else {
						final GlsRecord record = new GlsRecord();
						unitText.setText(R.string.gls_unit_mgpdl);
						// Manual readings are always typed in mg/dL, so unitType 0 matches the
						// label just set. For example, typing 120 stores 120 / 100000 = 0.0012.
						record.unitType = 0;
						// mg/dL input stored as kg/L
						record.concentration = Float.parseFloat(
								String.valueOf(bgEdit.getText())) / 100000.0F;
						record.timestamp = c;
						// add manual input;
						final GlsRecordAdapter adapter =
								(GlsRecordAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							// Only added to the list; nothing reaches the database until the save
							// button is pressed.
							adapter.addRecord(record);
						}
					}
				}).setNegativeButton(R.string.Cancel, null);
		AlertDialog d = dialog.create();
		d.setCancelable(true);
		// The back button closes the dialog, but taps outside it do not.
		d.setCanceledOnTouchOutside(false);
		d.show();
	}

	/**
	 * Builds a client for the location services API, keeps it in the static field and starts
	 * connecting it.
	 */
	private void initLocationApi() {
		final GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
		builder.addApi(LocationServices.API);
		apiClient = builder.build();
		apiClient.connect();
	}

	private void requestLocationSettings() {
		// Asks for low-power location with BLE needed and the dialog always shown. When settings
		// need changing, the system resolution dialog is started, and its result comes back to
		// onActivityResult under REQUEST_PERMISSION_LOCATION_SERVICE, which calls checkPermission
		// again. Satisfied settings, other status codes and failures to launch the dialog lead to
		// nothing further.
		final LocationRequest locationRequest = LocationRequest.create();
		locationRequest
				.setPriority(LocationRequest.PRIORITY_LOW_POWER);
		final LocationSettingsRequest.Builder builder =
				new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

		builder.setNeedBle(true);
		builder.setAlwaysShow(true);
		final Task<LocationSettingsResponse> result =
				LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
		// check Result
		result.addOnCompleteListener(task -> {
            try {
                LocationSettingsResponse response =
                        task.getResult(ApiException.class);
                // All location settings are satisfied.
            } catch (ApiException ex) {
                switch (ex.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied.
                        try {
                            final ResolvableApiException
                                    resolvable = (ResolvableApiException) ex;
                            resolvable.startResolutionForResult(this,
                                    REQUEST_PERMISSION_LOCATION_SERVICE);
                        } catch (IntentSender.SendIntentException
                                | ClassCastException ignored) {
                        }
                        break;
                }
            }
        });
	}

	protected void resetDeviceName() {
		runOnUiThread(() -> deviceNameText.setText(R.string.gls_device_name));
	}

	/**
	 * Only MODE_TRANSFER_ALL changes behaviour here, turning on the progress count in
	 * onRecordReceived.
	 */
	private static final int MODE_TRANSFER_FIRST = 0;
	private static final int MODE_TRANSFER_LAST = 1;
	private static final int MODE_TRANSFER_ALL = 2;
	private int transferMode = MODE_TRANSFER_FIRST;

	// ble service listener
	private int receivedCount = 0;
	private int totalCount = 0;
	/**
	 * Resets the counter before a transfer and keeps the total as the denominator. With a count of
	 * 12, the third record shows "( 3 /12 )".
	 */
	@Override
	public void onRecordCountReceived(BluetoothDevice device, int count) {
		receivedCount = 0;
		totalCount = count;
	}

	@Override
	public void onTransferStarted(BluetoothDevice device) {

	}

	@Override
	public void onRecordReceived(BluetoothDevice device, int index) {
		// The record index is not used; progress comes only from the local counter.
		if(transferMode == MODE_TRANSFER_ALL) {
			++receivedCount;
			bleController.showWaitDialog("血糖機資料傳輸中 ... ( "
					+ receivedCount + " /" + totalCount + " )");
		}
	}

	@Override
	public void onTransferCompleted(BluetoothDevice device) {
		Log.d(TAG, "onOperationCompleted");
		// Run through runOnUiThread because it updates views. Like the full-transfer disconnect
		// branch, it replaces the list with the service's records and sets the unit from the first
		// one.
		runOnUiThread(() -> {
            if(service != null) {
                final SparseArray<GlsRecord> records = service.getRecords();
                if (records.size() > 0) {
                    int units = records.valueAt(0).unitType;
                    unitText.setText(units == 0 ? R.string.gls_unit_mgpdl :
                            R.string.gls_unit_mmolpl);
                    // show table
                    final GlsRecordAdapter adapter =
                            (GlsRecordAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setRecords(records);
                    }
                } else {
                    unitText.setText("");
                }
            }
		});
	}

	@Override
	public void onError(BluetoothDevice device) {
	}

	@Override
	public void onNoRecordsFound(BluetoothDevice device) {
	}

	/**
	 * Set in this class: STARTING until bound, STARTED after binding or a pause disconnect,
	 * ENABLING when prerequisites hold or scanning ends, SCANNING, CONNECTING, CONNECTED,
	 * RECEIVING during a full transfer, DISCONNECTING and DISCONNECTED.
	 */
	private enum ConnectionState {
		STARTING,
		STARTED,
		ENABLING,
		SCANNING,
		CONNECTING,
		CONNECTED,
		DISCONNECTED,
		DISCONNECTING,
		RECEIVING,
		RECEIVED
	}

	/**
	 * Edits c in place and refreshes editView after each choice, with seconds set to zero. On
	 * LOLLIPOP and later the date dialog opens first and its callback opens the time dialog, whose
	 * callback writes all six fields at once. Earlier releases show both dialogs together, each
	 * writing only its own fields.
	 */
	public void showDateTimePicker(final Calendar c,
	                               final EditText editView,
	                               int hour, int minute,
	                               final int year,
	                               final int month,
	                               final int day,
								   final View view) {
		DatePickerDialog datePicker = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			datePicker = new DatePickerDialog(this,
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
							? R.style.DatePickerDialogTheme : 0,(view1, year1, monthOfYear, dayOfMonth) -> {
						// set day, month and year
						TimePickerDialog timePickerDialog =
								new TimePickerDialog(this,
										Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
												? R.style.DatePickerDialogTheme : 0,
										(view11, hourOfDay, minute1) -> {
									c.set(Calendar.HOUR_OF_DAY, hourOfDay);
									c.set(Calendar.MINUTE, minute1);
									c.set(Calendar.SECOND, 0);
									c.set(Calendar.YEAR, year1);
									c.set(Calendar.MONTH, monthOfYear);
									c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

									editView.setText(
											getString(R.string.bpm_timestamp, c));
								}, hour, minute, false);
						timePickerDialog.show();
					}, year, month, day);
		} else {
			TimePickerDialog timePickerDialog = new TimePickerDialog(this,
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
							? R.style.DatePickerDialogTheme : 0,
					(view12, hourOfDay, minute1) -> {
				c.set(Calendar.HOUR_OF_DAY, hourOfDay);
				c.set(Calendar.MINUTE, minute1);
				c.set(Calendar.SECOND, 0);
				editView.setText(getString(R.string.bpm_timestamp, c));
			}, hour, minute, false);
			timePickerDialog.show();

			datePicker = new DatePickerDialog(this,
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
							? R.style.DatePickerDialogTheme : 0, (view13, year1, monthOfYear, dayOfMonth) -> {
				// set day, month and year
				c.set(Calendar.YEAR, year1);
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				editView.setText(getString(R.string.bpm_timestamp, c));
			}, year, month, day);
		}
		datePicker.show();
	}

	/**
	 * Reached after location permission is denied with no rationale left to show. Confirm opens
	 * this app's details page, and returning from it calls checkPermission again via
	 * REQUEST_PERMISSION_AP_SETTINGS. Cancel only shows a toast.
	 */
	private void showLocationPermissionDialog() {
		int theme = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
				? R.style.AppTheme_DialogTheme : 0;
		final AlertDialog.Builder dialog =
				new AlertDialog.Builder(this, theme)
						.setIcon(R.drawable.ic_location)
						.setTitle("位置權限要求")
						.setMessage("由於藍芽系統需要位置權限，是否前往應用程式資訊開啟位置權限?")
						.setPositiveButton("確定",
								(dialogInterface, i) -> {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.fromParts("package", getPackageName(), null));
			startActivityForResult(intent, REQUEST_PERMISSION_AP_SETTINGS);
		}).setNegativeButton("取消", (dialogInterface, i) ->
								Toast.makeText(this,
										"Location Permission denied.",
										Toast.LENGTH_SHORT).show());
		final AlertDialog alertDialog = dialog.create();
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

    /**
     * Registered in onResume and unregistered in onPause. When a provider change leaves GPS off,
     * it asks for location settings again after 10 ms on a new Handler. Otherwise it only logs.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                String isEnabled;
                final LocationManager locationManager = (LocationManager)
                        context.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER)) {
                    isEnabled = "GPS is Enabled in your device";
                } else {
                    isEnabled = "GPS is Disabled in your device";
					final Handler handler = new Handler();
					handler.postDelayed(() -> requestLocationSettings(), 10);
                }
                Log.i("About GPS", isEnabled);
            }
        }
    };
}
