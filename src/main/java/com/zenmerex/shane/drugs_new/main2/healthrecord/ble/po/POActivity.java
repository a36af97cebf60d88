/*
 * Runs one oximeter session. Once POService is bound, the activity hands itself to the service and
 * runs the Bluetooth, permission and location checks. The add menu's connect item runs the checks
 * again and starts a scan. The first scan-result broadcast stops the scan and connects, and
 * readings then arrive through onOximeterReading and stay in fields until the save button writes
 * them. The state field is shared by the receiver, the scan timeout, the dialog cancel and the
 * lifecycle callbacks, and it decides which broadcasts are acted on.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.ble.po;

import android.Manifest;
import android.app.Activity;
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
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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
import com.zenmerex.shane.drugs_new.main2.health.db.oxygen.OxygenDatabase;
import com.zenmerex.shane.drugs_new.main2.healthrecord.home.HealthRecordActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.Task;

import java.util.Calendar;

/**
 * Screen that takes one pulse oximeter reading from a BLE oximeter through POService and saves it
 * to OxygenDatabase.
 */
public class POActivity extends AppCompatActivity
        implements PopupMenu.OnMenuItemClickListener, OximeterCallback {
    private static final String TAG = POActivity.class.getSimpleName();

    /**
     * ENABLING is the idle, ready state: it is set when all checks pass, when the search dialog is
     * cancelled and when a scan times out. Only the disconnect broadcast sets DISCONNECTED.
     */
    private enum ConnectionState {
        STARTING, STARTED, ENABLING, SCANNING, CONNECTING, CONNECTED, DISCONNECTED
    }

    ConnectionState state = ConnectionState.STARTING;

    /**
     * Guards service.stopScan, which is reached from pause, cancel, timeout and a found device,
     * and keeps a repeated tap from starting a second scan.
     */
    private boolean scanning;

    /**
     * Taken from the scan result, but only shown once the connected broadcast arrives.
     */
    private String deviceName;
    /**
     * Zero SpO2 and a null timestamp mean "no reading"; saving needs both.
     */
    private float spo2 = 0;
    private float pulse = 0;
    private Calendar timestamp = null;

    /**
     * Created in onCreate on the main thread, so the 10 s scan timeout it carries runs there too;
     * removeCallbacksAndMessages(null) drops it.
     */
    private Handler handler;
    private BleController statusController;

    /**
     * Null until onServiceConnected, and set back to null when the service connection is lost.
     */
    private POService service;

    private OxygenDatabase dataStore;

    private TextView deviceNameView;
    private TextView spo2View;
    private TextView pulseView;
    private TextView timestampView;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d(TAG, "ServiceConnection: onServiceConnected");
            state = ConnectionState.STARTED;
            // Only POService is bound, so the binder is its LocalBinder and the cast of getService
            // holds.
            service = (POService) ((BleDeviceService.LocalBinder) binder).getService();
            // The activity, which is an OximeterCallback, reaches the service before a scan can be
            // started from the menu.
            service.setUserData(POActivity.this);
            // Runs the checks as soon as the service exists, so their prompts appear when the
            // screen opens; passing them only sets ENABLING and starts no scan.
            ensureBluetoothReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    // POService sends no data broadcast; readings arrive through onOximeterReading.
    private final BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("ACTION_BLE_SCAN_RESULT".equals(action)) {
                // The scan is already filtered by POService's service UUID, so the first named
                // result is taken.
                final String address = intent.getStringExtra("BLE_SERVICE_DEVICE_ADDRESS");
                final String name = intent.getStringExtra("BLE_SERVICE_DEVICE_NAME");
                // Results are dropped unless a scan is in progress. Once the first result is
                // taken, state is CONNECTING, so later results of the same scan are ignored as
                // well.
                if (state != ConnectionState.SCANNING || address == null) {
                    return;
                }
                stopScan();
                deviceName = name;
                state = ConnectionState.CONNECTING;
                // Removes the pending 10 s timeout so that it does not run after the connect.
                handler.removeCallbacksAndMessages(null);
                statusController.hideCancelableDialog();
                statusController.showWaitDialog(getString(R.string.Connecting));
                service.connect(address);
            } else if ("ACTION_BLE_CONNECTED".equals(action)) {
                // This dialog stays open until onOximeterReading hides it, so it covers the wait
                // for the first reading.
                statusController.showWaitDialog("資料傳輸中 ...");
                deviceNameView.setText(deviceName);
                state = ConnectionState.CONNECTED;
            } else if ("ACTION_BLE_DISCONNECTED".equals(action)) {
                state = ConnectionState.DISCONNECTED;
                // Only the wait dialog closes; the last reading stays on screen and can still be
                // saved.
                statusController.hideWaitDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_po);

        dataStore = new OxygenDatabase(this, HealthRecordActivity.userName);
        handler = new Handler();
        // Cancelling the search dialog ends the scan, drops the timeout and returns to ENABLING.
        statusController = new BleController(this) {
            @Override
            public void onCancel() {
                stopScan();
                state = ConnectionState.ENABLING;
                handler.removeCallbacksAndMessages(null);
            }
        };

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_actionbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        deviceNameView = findViewById(R.id.po_device_name);
        spo2View = findViewById(R.id.spo2);
        pulseView = findViewById(R.id.po_pulse);
        timestampView = findViewById(R.id.po_timestamp);

        findViewById(R.id.po_action_add).setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(POActivity.this, v);
            popup.setOnMenuItemClickListener(POActivity.this);
            popup.getMenuInflater().inflate(R.menu.add_ctr_default, popup.getMenu());
            // The shared add menu has a manual entry item; this screen keeps only the Bluetooth
            // connect item.
            popup.getMenu().removeItem(R.id.action_manual);
            popup.show();
        });

        findViewById(R.id.po_action_save).setOnClickListener(v -> {
            if ((spo2 != 0) && (timestamp != null)) {
                // The reading's Calendar is the format argument of the sql_times string, which
                // produces the stored time text.
                final String time = getString(R.string.sql_times, timestamp);
                // The toast reports insertRecord's result. The reading stays in the fields, so
                // pressing save again inserts it again.
                Toast.makeText(POActivity.this,
                        dataStore.insertRecord(time, spo2, pulse, 0) ? "儲存完成" : "儲存失敗", Toast.LENGTH_SHORT).show();
            }
        });

        // BIND_AUTO_CREATE starts POService if needed; the matching unbindService call is in
        // onDestroy.
        bindService(new Intent(this, POService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_BLE_SCAN_RESULT");
        filter.addAction("ACTION_BLE_CONNECTED");
        filter.addAction("ACTION_BLE_DISCONNECTED");
        // The receiver is registered only between onResume and onPause, so broadcasts sent while
        // the screen is paused are missed. RECEIVER_NOT_EXPORTED limits it to this app's
        // broadcasts.
        ContextCompat.registerReceiver(this, bleReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(bleReceiver);
        // Leaving the screen stops any scan and drops a live or pending connection, and state
        // returns to STARTED.
        stopScan();
        if ((state == ConnectionState.CONNECTED) || (state == ConnectionState.CONNECTING)) {
            state = ConnectionState.STARTED;
            service.disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dataStore.close();
        unbindService(serviceConnection);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // When a check fails, this method only prompts. The prompt's result runs the checks again
        // but starts no scan, so the user must tap the connect item again.
        if (item.getItemId() == R.id.action_ble_connect && ensureBluetoothReady()) {
            startScan();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOximeterReading(BluetoothDevice device, Calendar calendar,
                                  float bloodoxygen, float pulserate, int alarmFlagBuf) {
        // The fields are set inside the UI-thread task, and the save click also runs on the UI
        // thread, so save always sees one complete reading.
        runOnUiThread(() -> {
            spo2 = bloodoxygen;
            pulse = pulserate;
            timestamp = calendar;
            spo2View.setText(String.valueOf(bloodoxygen));
            pulseView.setText(String.valueOf(pulserate));
            timestampView.setText(getString(R.string.bpm_timestamp, calendar));
            statusController.hideWaitDialog();
        });
    }

    /**
     * Same order as the other measuring screens: Bluetooth on, coarse location permission, then
     * location services. Each request's result runs this again.
     */
    private boolean ensureBluetoothReady() {
        // Example with Bluetooth off on the first tap: request 35 comes back through
        // onActivityResult. The rerun stops at the missing permission (33), the grant reruns and
        // stops at location (34), and the final rerun sets ENABLING and returns true.
        if (!service.isBluetoothEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 35);
            return false;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 33);
            return false;
        }
        // If the LOCATION_MODE setting is missing, it reads as LOCATION_MODE_OFF and leads to the
        // settings request.
        if (Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF)
                == Settings.Secure.LOCATION_MODE_OFF) {
            // The settings check answers asynchronously, so false is returned now and only the
            // dialog's result can rerun the checks.
            requestLocationSettings();
            return false;
        }
        state = ConnectionState.ENABLING;
        return true;
    }

    private void requestLocationSettings() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        builder.setNeedBle(true);
        builder.setAlwaysShow(true);

        Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(this)
                .checkLocationSettings(builder.build());
        // If the settings already pass, nothing further runs and the checks are not repeated. Only
        // RESOLUTION_REQUIRED opens the system dialog with code 34, and a failure to open it is
        // dropped.
        result.addOnCompleteListener(task -> {
            try {
                task.getResult(ApiException.class);
            } catch (ApiException exception) {
                if (exception.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    try {
                        ((ResolvableApiException) exception).startResolutionForResult(POActivity.this, 34);
                    } catch (IntentSender.SendIntentException | ClassCastException ignored) {
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reruns the checks; a refused Bluetooth or location prompt leaves state
        // unchanged.
        if ((requestCode == 34 || requestCode == 35) && resultCode == Activity.RESULT_OK) {
            ensureBluetoothReady();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 33) {
            // An empty result array, which an interrupted request gives, counts as a denial.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                ensureBluetoothReady();
            } else {
                Toast.makeText(this, "Location Permission denied.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void startScan() {
        // A new scan first drops any current connection so that the next found device can be
        // connected.
        if ((state == ConnectionState.CONNECTED) || (state == ConnectionState.CONNECTING)) {
            service.disconnect();
        }
        // A call made while a scan is running does nothing, so repeated taps do not post extra
        // timeouts.
        if (!scanning) {
            scanning = true;
            state = ConnectionState.SCANNING;
            service.startScan();
            statusController.showCancelableDialog(getString(R.string.SearchingDevice));
            // After 10 s without a match the scan stops and "not found" is shown.
            handler.postDelayed(() -> {
                stopScan();
                // If a device was found in the meantime, state is CONNECTING and no message is
                // shown.
                if (state == ConnectionState.SCANNING) {
                    state = ConnectionState.ENABLING;
                    statusController.hideCancelableDialog();
                    Toast.makeText(POActivity.this, R.string.SearchDeviceFailed, Toast.LENGTH_SHORT).show();
                }
            }, 10000);
        }
    }

    /**
     * Calls the service only while a scan is running, so its many callers need not check first.
     */
    private void stopScan() {
        if (scanning) {
            service.stopScan();
            scanning = false;
        }
    }
}
