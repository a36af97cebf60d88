/*
 * Reads blood pressure, pulse and measurement time from a Bluetooth LE monitor, or from a manual
 * entry dialog, shows them, and saves them to a per-user BpDatabase. onCreate prepares state and
 * views, registers bleReceiver and binds BPMService. When the service connects, the activity
 * registers itself as the service's listener and starts ensureBluetoothReady. That method walks
 * through Bluetooth enable, location permission and location settings; each prompt's result
 * callback calls it again, so the chain advances one step per round trip. The connect menu item
 * scans, bleReceiver connects to the first device whose name is in BPM_BLE_NAMES, and the listener
 * callbacks fill the fields that the save button stores.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.ble.bpm;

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

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main2.ble.service.BleController;
import com.zenmerex.shane.drugs_new.main2.ble.service.BleDeviceService;
import com.zenmerex.shane.drugs_new.main2.health.db.bp.BpDatabase;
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
 * Implements PopupMenu.OnMenuItemClickListener for the add button's popup and
 * BloodPressureListener for readings. The activity passes itself to the service through
 * setUserData.
 */
public class BPMActivity extends AppCompatActivity
        implements View.OnCreateContextMenuListener, PopupMenu.OnMenuItemClickListener, BloodPressureListener {
    private static final String TAG = BPMActivity.class.getSimpleName();

    // 藍芽連線狀態
    private enum ConnectionState {
        STARTING, STARTED, ENABLING, SCANNING, CONNECTING, CONNECTED,
        DISCONNECTED, DISCONNECTING,  RECEIVING, RECEIVED
    }

    /**
     * Starts as STARTING and becomes STARTED once the service is bound. startScan, the scan
     * timeout and onPause branch on this value, so new transitions must keep CONNECTED and
     * CONNECTING meaning "a link exists or is being made".
     */
    ConnectionState state = ConnectionState.STARTING;

    // GPS Client
    private static GoogleApiClient locationClient;

    /**
     * Set by startScan and cleared by stopScan or a matching scan result. It keeps a second scan
     * from starting and keeps stopScan from calling the service when nothing is scanning.
     */
    private boolean scanning;
    /**
     * True from connectDevice until ACTION_BLE_CONNECTED arrives. The 10 s connect timeout reads
     * it to decide whether to hide the wait dialog.
     */
    private boolean connecting;

    private String deviceName;
    private String deviceAddress;
    /**
     * The current reading. Zero or null means "no value", and the save button needs a non-zero
     * systolic, a non-zero diastolic and a non-null timestamp.
     */
    private float systolic = 0;
    private float diastolic = 0;
    private float pulse = 0;
    /**
     * 0 is shown as mmHg and any other value as kPa (see onBloodPressure). The raw value is passed
     * to insertRecord.
     */
    private int unit = 0;
    private Calendar timestamp = null;

    /**
     * Holds only the 10 s scan timeout. Other code clears it with
     * removeCallbacksAndMessages(null), so anything else posted here would be dropped as well.
     */
    private Handler handler;
    /**
     * Holds the connect timeouts from connectDevice. It is kept apart from handler so that
     * cancelling the scan timeout does not also cancel a pending connect timeout.
     */
    private Handler timeoutHandler;
    private BleController statusController;

    // ble 掃描Service
    private BPMService service;

    // Database
    private BpDatabase dataStore;

    // View
    private TextView deviceNameView;
    private TextView systolicView;
    private TextView systolicUnitView;
    private TextView diastolicView;
    private TextView diastolicUnitView;
    private TextView pulseView;
    private TextView timestampView;

    // GPS 監聽服務
    private BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Runs on every location provider change. When GPS is off, it asks again for location
            // settings after a 10 ms delay; when GPS is on, it only logs.
            if (action.matches("android.location.PROVIDERS_CHANGED")) {
                String gps;
                final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    gps = "GPS is Enabled in your device";
                } else {
                    // Ask the user to turn location back on
                    new Handler().postDelayed(() -> requestLocationSettings(), 10);
                    gps = "GPS is Disabled in your device";
                }
                Log.e("About GPS", gps);
            }
        }
    };

    // 藍芽Service連線
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "ServiceConnection: onServiceConnected");
            state = ConnectionState.STARTED;
            // The binder is cast to BleDeviceService.LocalBinder and its service to BPMService, so
            // the bound service must be of that type. setUserData must come before
            // ensureBluetoothReady so readings have a listener before any connection can exist.
            BPMActivity.this.service = (BPMService) ((BleDeviceService.LocalBinder) service).getService();
            BPMActivity.this.service.setUserData(BPMActivity.this);
            ensureBluetoothReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the reference when the bound service is lost.
            service = null;
        }
    };

    // 藍芽Receiver
    private BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "BroadcastReceiver: onReceive");

            final String action = intent.getAction();
            if ("ACTION_BLE_SCAN_RESULT".equals(action)) {
                Log.d(TAG, "ACTION_BLE_SCAN_RESULT");
                final String deviceAddress = intent.getStringExtra("BLE_SERVICE_DEVICE_ADDRESS");
                final String deviceName = intent.getStringExtra("BLE_SERVICE_DEVICE_NAME");
                runOnUiThread(() -> {
                    // A result counts only if its advertised name exactly matches an entry of
                    // BPM_BLE_NAMES; a null name never matches. Results that don't match are
                    // ignored and the scan keeps running.
                    List<String> bleList = Arrays.asList(getResources().getStringArray(R.array.BPM_BLE_NAMES));

                    boolean knownDevice = (deviceName != null) && bleList.contains(deviceName);

                    if (!knownDevice) {
                        return;
                    }

                    // The first match stops the scan, so at most one device is connected per scan.
                    service.stopScan();
                    scanning = false;
                    BPMActivity.this.deviceAddress = deviceAddress;
                    BPMActivity.this.deviceName = deviceName;

                    if (BPMActivity.this.deviceAddress != null) {
                        state = ConnectionState.CONNECTING;
                        // Removes the pending 10 s scan timeout, so it won't later toast "search
                        // failed" over a connection that is under way.
                        handler.removeCallbacksAndMessages(null);
                        statusController.hideCancelableDialog();
                        statusController.showWaitDialog(getString(R.string.Connecting));
                        connectDevice(BPMActivity.this.deviceAddress);
                    }
                });
            } else if ("ACTION_BLE_CONNECTED".equals(action)) {
                Log.d(TAG, "ACTION_BLE_CONNECTED");
                // Clearing connecting turns the pending connect timeout into a no-op.
                connecting = false;
                statusController.showWaitDialog("資料傳輸中 ...");
                deviceNameView.setText(deviceName);
                state = ConnectionState.CONNECTED;
            } else if ("ACTION_BLE_DISCONNECTED".equals(action)) {
                Log.d(TAG, "ACTION_BLE_DISCONNECTED");
                state = ConnectionState.DISCONNECTED;
                statusController.hideWaitDialog();
            } else if ("ACTION_BLE_DATA_RECEIVED".equals(action)) {
                // Only the dialog is hidden here. The values themselves arrive through the
                // BloodPressureListener callbacks below.
                statusController.hideWaitDialog();
            }
        }
    };

    /**
     * Returns true only when Bluetooth is on and, on API 23+, coarse location is granted and
     * location services are on; in that case state becomes ENABLING. Every false path starts one
     * request and returns. The request codes are 35 for enabling Bluetooth, 33 for the permission
     * and 34 for the location settings dialog, and their results come back through
     * onActivityResult or onRequestPermissionsResult, which call this method again.
     */
    private boolean ensureBluetoothReady() {
        if (!service.isBluetoothEnabled()) {
            final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 35);

            Log.d(TAG, "checkPermission: REQUEST_PERMISSION_BLUETOOTH");
            return false;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23, Android requires location permission for BLE scanning, so the check
                // is limited to those versions.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 33);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 33);
                    }
                    return false;
                } else {
                    // With permission granted but location services off, the system settings
                    // dialog is requested. The client is created only if onDestroy or an earlier
                    // step left it null.
                    if (!isLocationEnabled()) {
                        if (locationClient == null) {
                            initLocationClient();
                        }
                        requestLocationSettings();
                        return false;
                    }
                }
            }
        }
        state = ConnectionState.ENABLING;
        return true;
    }

    /**
     * Builds a GoogleApiClient with the LocationServices API and starts connecting it.
     * requestLocationSettings goes through the SettingsClient rather than this client.
     */
    private void initLocationClient() {
        GoogleApiClient.Builder configBuilder = new GoogleApiClient.Builder(this);
        configBuilder.addApi(LocationServices.API);
        locationClient = configBuilder.build();
        locationClient.connect();
    }

    /**
     * On API 23+, LOCATION_MODE is non-zero whenever any location mode is on, and a missing
     * setting counts as off. On older versions, location counts as on when the allowed-providers
     * list is not empty.
     */
    private boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                return Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE) != 0;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return false;
        } else {
            String mode = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(mode);
        }
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_actionbar));

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);

        deviceNameView = findViewById(R.id.bpm_device_name);

        systolicView = findViewById(R.id.systolic);
        systolicUnitView = findViewById(R.id.systolic_unit);
        diastolicView = findViewById(R.id.diastolic);
        diastolicUnitView = findViewById(R.id.diastolic_unit);

        pulseView = findViewById(R.id.pulse);
        timestampView = findViewById(R.id.timestamp);

        // 新增量測資料button
        findViewById(R.id.bpm_action_add).setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(BPMActivity.this, v);
            popup.setOnMenuItemClickListener(BPMActivity.this);
            popup.getMenuInflater().inflate(R.menu.add_ctr_default, popup.getMenu());
            popup.show();
        });

        // 儲存量測資料button
        findViewById(R.id.bpm_action_save).setOnClickListener(v -> {
            // Pulse may still be 0. When a required value is missing, the click does nothing and
            // shows no message.
            if ((systolic != 0) & (diastolic != 0) & (timestamp != null)) {
                // The Calendar is passed as the format argument of sql_times, producing the time
                // text stored with the record. The toast reports insertRecord's boolean result.
                final String result = getString(R.string.sql_times, timestamp);
                Toast.makeText(BPMActivity.this,
                        (dataStore.insertRecord(result, systolic, diastolic, pulse, unit)) ? "儲存完成" : "儲存失敗", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reached when the permission is denied and no rationale should be shown. The positive button
     * opens this app's details screen with request 36, whose return reruns ensureBluetoothReady.
     * Theme 0 falls back to the default dialog theme before Lollipop.
     */
    private void showLocationPermissionDialog() {
        final int theme = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.style.AppTheme_DialogTheme : 0;
        final AlertDialog dialog = new AlertDialog.Builder(BPMActivity.this, theme)
                .setIcon(R.drawable.ic_location)
                .setTitle("位置權限要求")
                .setMessage("由於藍芽系統需要位置權限，是否前往應用程式資訊開啟位置權限?")
                .setPositiveButton("確定", (dialogInterface, which) -> {
                    final Intent permissionIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null));
                    startActivityForResult(permissionIntent, 36);
                })
                .setNegativeButton("取消", (dialogInterface, which) -> Toast.makeText(BPMActivity.this, "Location Permission denied.", Toast.LENGTH_SHORT).show())
                .create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Checks current settings against a low-power location request that also needs BLE, with the
     * dialog always shown. Success and unresolvable errors do nothing. RESOLUTION_REQUIRED opens
     * the system dialog, whose result arrives in onActivityResult as request 34.
     */
    private void requestLocationSettings() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        builder.setNeedBle(true);
        builder.setAlwaysShow(true);

        Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(this)
                .checkLocationSettings(builder.build()); // check current location settings
        result.addOnCompleteListener(task -> {
            try {
                task.getResult(ApiException.class);
            } catch (ApiException exception) {
                if (exception.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    try {
                        ((ResolvableApiException) exception).startResolutionForResult(BPMActivity.this, 34);
                    } catch (IntentSender.SendIntentException | ClassCastException ignored) {
                    }
                }
            }

        });
    }

    /**
     * Runs on the UI thread. An existing or pending link is disconnected before scanning. The
     * !scanning guard makes a second call during a scan a no-op, and a scan starts only if
     * Bluetooth is on.
     */
    private void startScan() {
        runOnUiThread(() -> {
            ensureBluetoothReady();
            if ((state == ConnectionState.CONNECTED) || (state == ConnectionState.CONNECTING)) {
                service.disconnect();
                state = ConnectionState.DISCONNECTING;
            }

            if (!scanning) {
                scanning = true;
                if (service.isBluetoothEnabled()) {
                    state = ConnectionState.SCANNING;
                    // The cancelable dialog lets the user end the scan through statusController's
                    // onCancel.
                    service.startScan();
                    statusController.showCancelableDialog(getString(R.string.SearchingDevice));
                    // Stops the scan after 10 s. If nothing matched (state still SCANNING), state
                    // goes back to ENABLING and a failure toast is shown. A match in bleReceiver or
                    // a user cancel in statusController removes this callback first.
                    handler.postDelayed(() -> {
                        stopScan();
                        if (state == ConnectionState.SCANNING) {
                            state = ConnectionState.ENABLING;
                            statusController.hideCancelableDialog();
                            Toast.makeText(BPMActivity.this, R.string.SearchDeviceFailed,Toast.LENGTH_SHORT).show();
                        }
                    }, 10000);
                }
            }
        });
    }

    /**
     * The flag is cleared inside the posted runnable, so it stays true until that runnable has
     * run.
     */
    private void stopScan() {
        if (scanning) {
            runOnUiThread(() -> {
                service.stopScan();
                scanning = false;
            });
        }
    }

    // 初始化BPM本機狀態
    private void setupState(Bundle bundle) {
        // Every reading starts empty, so the save button does nothing until a device or the manual
        // dialog supplies values.
        systolic = 0;
        diastolic = 0;
        pulse = 0;
        unit = 0;
        timestamp = null;

        // Database
        dataStore = new BpDatabase(this, HealthRecordActivity.userName);

        // Handler
        handler = new Handler();
        timeoutHandler = new Handler();

        // 狀態訊息 1.開始SCAN 2.SCANNING 3.連線中 4.連線成功
        statusController = new BleController(this) {
            @Override
            public void onCancel() {
                stopScan();
                state = ConnectionState.ENABLING;
                handler.removeCallbacksAndMessages(null);
            }
        };
        // Called on every creation, which replaces any client left in the static field.
        initLocationClient();
    }

    /**
     * Sets connecting, posts a 10 s timeout and returns service.connect's result. For example, a
     * connect started at t=0 with no ACTION_BLE_CONNECTED by t=10 s hides the wait dialog. state
     * and connecting are left as they were.
     */
    private boolean connectDevice(String address) {
        connecting = true;
        timeoutHandler.postDelayed(() -> {
            if (connecting) {
                statusController.hideWaitDialog();
            }
        }, 10000);

        // connecting
        return service.connect(address);
    }

    /**
     * The action names are plain strings and must match exactly what the Bluetooth service
     * broadcasts.
     */
    private static IntentFilter createScanFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_BLE_REQ_ENABLE_BT");
        filter.addAction("ACTION_BLE_SCAN_RESULT");
        filter.addAction("ACTION_BLE_CONNECTED");
        filter.addAction("ACTION_BLE_DISCONNECTED");
        filter.addAction("ACTION_BLE_DATA_RECEIVING");
        filter.addAction("ACTION_BLE_DATA_RECEIVED");

        return filter;
    }

    private void showManualEntryDialog() {
        final int theme;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            theme = R.style.AppTheme_DialogTheme;
        } else {
            theme = 0;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, theme);
        final View promptView = getLayoutInflater().inflate(R.layout.dialog_manual_bpm, null);
        final EditText systolic = promptView.findViewById(R.id.bpm_manual_sys);
        final EditText diastolic = promptView.findViewById(R.id.bpm_manual_dia);
        final EditText pulse = promptView.findViewById(R.id.bpm_manual_pul);
        final EditText datetime = promptView.findViewById(R.id.bpm_manual_time);


        // One Calendar is captured per dialog and used as the default picker values and the
        // prefilled time. The same object goes to the click listener and is stored on confirm, so
        // changes made to it show up in the saved timestamp.
        final Calendar current = Calendar.getInstance();
        final int currentYear = current.get(Calendar.YEAR);
        final int currentMonth = current.get(Calendar.MONTH);
        final int currentDay = current.get(Calendar.DAY_OF_MONTH);
        final int currentHour = current.get(Calendar.HOUR_OF_DAY);
        final int currentMinute = current.get(Calendar.MINUTE);

        datetime.setText(getString(R.string.bpm_timestamp, current));
        datetime.setOnClickListener(new DateTimePickerListener(BPMActivity.this, current, datetime,
                currentHour, currentMinute, currentYear, currentMonth, currentDay));

        builder.setView(promptView).setPositiveButton(R.string.Confirm, (dialog, which) -> {
            promptView.setFocusable(false);

            // Only the three numeric fields are checked; the time field is always prefilled.
            boolean anyFieldEmpty = (systolic.getText().toString().isEmpty()) || (diastolic.getText().toString().isEmpty())
                    || (pulse.getText().toString().isEmpty());
            if (!anyFieldEmpty) {
                BPMActivity.this.systolicView.setText(systolic.getText());
                systolicUnitView.setText(R.string.bpm_unit_mmhg);
                diastolicView.setText(diastolic.getText());
                diastolicUnitView.setText(R.string.bpm_unit_mmhg);
                pulseView.setText(pulse.getText());
                timestampView.setText(getString(R.string.bpm_timestamp, current));

                // Each value is parsed from the field text, so "120" becomes 120.0. unit is forced
                // to 0 because manual values are labelled mmHg.
                BPMActivity.this.systolic = Float.parseFloat(String.valueOf(systolic.getText()));
                BPMActivity.this.diastolic = Float.parseFloat(String.valueOf(diastolic.getText()));
                BPMActivity.this.pulse = Float.parseFloat(String.valueOf(pulse.getText()));
                BPMActivity.this.timestamp = current;
                unit = 0;
            } else {
                // Confirming the error opens a fresh manual dialog with a new Calendar, so the
                // earlier entries are not kept.
                new AlertDialog.Builder(BPMActivity.this, theme)
                        .setIcon(R.drawable.ic_error_outline_red_24dp)
                        .setTitle(R.string.Alert)
                        .setMessage(R.string.InputError)
                        .setPositiveButton(R.string.Confirm, (errorDialog, errorWhich) -> showManualEntryDialog())
                        .setNegativeButton(R.string.Cancel, null)
                        .show();
            }
        }).setNegativeButton(R.string.Cancel, null);

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * A negative pulse is treated as "not available", shown as the placeholder and stored as 0.
     * The update is posted to the UI thread because it touches views.
     */
    @Override
    public void onPulseRate(BluetoothDevice device, float pulse) {
        runOnUiThread(() -> {
            if (pulse >= 0) {
                pulseView.setText(String.valueOf(pulse));
                BPMActivity.this.pulse = pulse;
            } else {
                pulseView.setText(R.string.not_available_value);
                BPMActivity.this.pulse = 0;
            }
        });
    }

    /**
     * Only systolic, diastolic and unit are shown and stored; meanArterialPressure is not used.
     */
    @Override
    public void onBloodPressure(BluetoothDevice device,
                                float systolic, float diastolic, float meanArterialPressure, int unit) {
        runOnUiThread(() -> {
            BPMActivity.this.systolicView.setText(String.valueOf(systolic));
            BPMActivity.this.diastolicView.setText(String.valueOf(diastolic));
            BPMActivity.this.systolic = systolic;
            BPMActivity.this.diastolic = diastolic;

            if (unit == 0) {
                BPMActivity.this.systolicUnitView.setText(R.string.bpm_unit_mmhg);
                BPMActivity.this.diastolicUnitView.setText(R.string.bpm_unit_mmhg);
            } else {
                BPMActivity.this.systolicUnitView.setText(R.string.bpm_unit_kpa);
                BPMActivity.this.diastolicUnitView.setText(R.string.bpm_unit_kpa);
            }
            BPMActivity.this.unit = unit;
        });
    }

    /**
     * A null timestamp shows "not available" and clears the field, which also blocks saving until
     * a time arrives.
     */
    @Override
    public void onMeasurementTime(BluetoothDevice device, Calendar timestamp) {
        runOnUiThread(() -> {
            if (timestamp != null) {
                BPMActivity.this.timestamp = timestamp;
                timestampView.setText(getString(R.string.bpm_timestamp, timestamp));
            } else {
                BPMActivity.this.timestamp = null;
                timestampView.setText(R.string.not_available);
            }
        });
    }

    /**
     * From Lollipop, the date picker opens first and its callback opens the time picker, so the
     * Calendar changes only after both are picked. Before Lollipop, both pickers are shown at once
     * and each writes its own fields, so the text reflects whichever finished last. Month is
     * 0-based as in Calendar, and the time picker uses 12-hour mode.
     */
    public void showDateTimePicker(final Calendar calendar, final EditText datetime,
                                    final int hour, final int minute, final int year, final int month,
                                    final int day, final View promptView) {
        DatePickerDialog datePickerDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            datePickerDialog = new DatePickerDialog(BPMActivity.this,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.style.DatePickerDialogTheme : 0, (view, pickedYear, pickedMonth, pickedDay) -> {
                final TimePickerDialog timePickerDialog = new TimePickerDialog(BPMActivity.this,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.style.DatePickerDialogTheme : 0, (timeView, hourOfDay, pickedMinute) -> {
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, pickedMinute);
                    calendar.set(Calendar.SECOND, 0);

                    calendar.set(Calendar.YEAR, pickedYear);
                    calendar.set(Calendar.MONTH, pickedMonth);
                    calendar.set(Calendar.DATE, pickedDay);
                    datetime.setText(getString(R.string.bpm_timestamp, calendar));
                }, hour, minute, false);
                timePickerDialog.show();
            }, year, month, day);
        } else {
            final TimePickerDialog timePickerDialog = new TimePickerDialog(BPMActivity.this,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.style.DatePickerDialogTheme : 0,
                    (timeView, hourOfDay, pickedMinute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, pickedMinute);
                calendar.set(Calendar.SECOND, 0);

                datetime.setText(getString(R.string.bpm_timestamp, calendar));
            }, hour, minute, false);
            timePickerDialog.show();

            datePickerDialog = new DatePickerDialog(BPMActivity.this,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.style.DatePickerDialogTheme : 0,
                    (view, pickedYear, pickedMonth, pickedDay) -> {
                calendar.set(Calendar.YEAR, pickedYear);
                calendar.set(Calendar.MONTH, pickedMonth);
                calendar.set(Calendar.DATE, pickedDay);
                datetime.setText(getString(R.string.bpm_timestamp, calendar));
            }, year, month, day);
        }
        datePickerDialog.show();
    }

    /**
     * Options other than Up fall through to here. Returning false reports them as unhandled.
     */
    protected boolean handleOption(int id) {
        return false;
    }

    /**
     * Request codes: 34 is the location settings dialog, 35 is the Bluetooth enable request and 36
     * is the app details screen. 34 and 35 continue the readiness chain only on RESULT_OK.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 34:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.d(TAG, "LOCATION Settings: Result OK");
                        ensureBluetoothReady();
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.d(TAG, "LOCATION Settings: Result Cancel");
                        break;
                    default:
                        break;
                }
                break;
            case 35:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.d(TAG, "BLUETOOTH Settings: Result OK");
                        ensureBluetoothReady();
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.d(TAG, "BLUETOOTH Settings: Result Cancel");
                        break;
                    default:
                        break;
                }
                break;
            case 36:
                // The app details screen gives no meaningful result code, so the chain is rerun
                // unconditionally to notice a permission granted there.
                ensureBluetoothReady();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_bpm);

        // setupState must come before the receiver is registered, because bleReceiver uses
        // handler, statusController and the views. The receiver is registered before binding so no
        // broadcast from the bound service is missed.
        setupState(savedInstanceState);
        initViews();
        // bleReceiver is not exported, so only broadcasts from this app reach it. It stays
        // registered while paused, since the disconnect onPause starts reports through it.
        ContextCompat.registerReceiver(this, bleReceiver, createScanFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);

        final Intent gattServiceIntent = new Intent(this, BPMService.class);
        bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: " + state);
        // Releases what onCreate acquired: the database, the service binding and the Bluetooth
        // receiver. It also drops the shared location client.
        dataStore.close();
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        if (bleReceiver != null) {
            unregisterReceiver(bleReceiver);
        }
        if (locationClient != null) {
            locationClient.disconnect();
            locationClient = null;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_ble_connect:
                // A connect tap does nothing else while a readiness prompt is pending, so the user
                // has to tap again once the chain finishes.
                if (ensureBluetoothReady()) {
                    resetReadings();
                    startScan();
                }
                break;
            case R.id.action_manual:
                showManualEntryDialog();
                break;
            default:
                break;
        }
        // Always reports the click as handled, including for ids that are not listed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return handleOption(id);
    }

    @Override
    protected void onPause() {
        // Called on the main thread, so the runnable runs at once and super.onPause is still
        // called during the pause.
        runOnUiThread(() -> {
            super.onPause();
            Log.d(TAG, "onPause: " + state);
            if (gpsReceiver != null) {
                unregisterReceiver(gpsReceiver);
            }
            stopScan();
            // state is set to STARTED before disconnecting, so later checks don't treat the
            // activity as still linked.
            if ((state == ConnectionState.CONNECTED) || (state == ConnectionState.CONNECTING)) {
                state = ConnectionState.STARTED;
                service.disconnect();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 33 is the coarse location request. A denial with rationale only toasts, while a denial
        // without rationale offers the app settings screen.
        if (requestCode == 33) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                ensureBluetoothReady();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Toast.makeText(BPMActivity.this, "Location Permission denied.", Toast.LENGTH_SHORT).show();
                } else {
                    showLocationPermissionDialog();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: " + state);
        // gpsReceiver listens for the system broadcast while the screen is shown; onPause
        // releases it.
        registerReceiver(gpsReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
    }

    /**
     * Resets the labels to placeholders and the readings to 0/null before a new scan, so values
     * from an earlier device can't be saved with the next one.
     */
    protected void resetReadings() {
        runOnUiThread(() -> {
            deviceNameView.setText(R.string.bpm_device_name);

            systolicView.setText(R.string.not_available_value);
            systolicUnitView.setText(null);
            diastolicView.setText(R.string.not_available_value);
            diastolicUnitView.setText(null);
            pulseView.setText(R.string.not_available_value);
            timestampView.setText(R.string.not_available);

            BPMActivity.this.systolic = 0;
            BPMActivity.this.diastolic = 0;
            BPMActivity.this.pulse = 0;
            BPMActivity.this.unit = 0;
            BPMActivity.this.timestamp = null;
        });
    }
}
