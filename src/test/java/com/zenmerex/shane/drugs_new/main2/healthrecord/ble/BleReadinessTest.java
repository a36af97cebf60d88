/*
 * Checks that each of the three measuring screens waits for the radio preconditions before it
 * scans. Every screen is opened through the bench from its hub button, together with its own
 * service. The screens table drives both tests, so another screen needs only one more row. With
 * Bluetooth off, each screen must fire an enable request. With location off, a connect pick must
 * leave the LE scanner's active-scan count as it was, and once location is on the same pick must
 * add exactly one scan.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.location.LocationManager;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main2.healthrecord.ble.bpm.BPMActivity;
import com.zenmerex.shane.drugs_new.main2.healthrecord.ble.bpm.BPMService;
import com.zenmerex.shane.drugs_new.main2.healthrecord.ble.gls.GLSActivity;
import com.zenmerex.shane.drugs_new.main2.healthrecord.ble.gls.GLSService;
import com.zenmerex.shane.drugs_new.main2.healthrecord.ble.po.POActivity;
import com.zenmerex.shane.drugs_new.main2.healthrecord.ble.po.POService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BleReadinessTest {
    private final BleBench bench = new BleBench();
    /**
     * Each row holds the activity class, its service class, the hub button id that opens it, and
     * the menu id under which the connect item sits. open and the location test index into these
     * positions.
     */
    private final Object[][] screens = {
            {BPMActivity.class, BPMService.class, R.id.measure_bpm_btn, R.id.bpm_action_add},
            {GLSActivity.class, GLSService.class, R.id.measure_bgm_btn, R.id.data_action_add},
            {POActivity.class, POService.class, R.id.measure_po_btn, R.id.po_action_add},
    };

    @SuppressWarnings("unchecked")
    private Activity open(Object[] s) {
        return bench.open((Class<Activity>) s[0], (Class<Service>) s[1], (Integer) s[2]);
    }

    private int scans() {
        return shadowOf(bench.adapter.getBluetoothLeScanner()).getActiveScans().size();
    }

    @Test
    public void bluetoothOffAsksToTurnItOn() {
        shadowOf(bench.adapter).setEnabled(false);
        for (Object[] s : screens) {
            Activity screen = open(s);
            ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
            // 35 is the request code that every screen must pass with the enable request.
            assertEquals(35, ask.requestCode);
        }
    }

    /**
     * Location off: the chain stops at Play services' location-settings check, whose Task fails
     * here (no Play services), so picking "connect" starts no scan until location is on.
     */
    @Test
    public void locationOffStopsTheScanUntilItIsOn() {
        LocationManager location = bench.app.getSystemService(LocationManager.class);
        for (Object[] s : screens) {
            // Location is switched off again for each screen because the previous pass ends with
            // it on.
            shadowOf(location).setLocationEnabled(false);
            Activity screen = open(s);
            // The baseline is taken after opening, so any scan a screen starts on its own while
            // opening is not counted against the connect pick.
            int before = scans();
            bench.menu(screen, (Integer) s[3], R.id.action_ble_connect);
            assertEquals(before, scans());

            shadowOf(location).setLocationEnabled(true);
            bench.menu(screen, (Integer) s[3], R.id.action_ble_connect);
            assertEquals(before + 1, scans());
        }
    }
}
