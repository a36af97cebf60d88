/*
 * Drives the blood-pressure screen from end to end. A cuff reading arrives as bytes, is shown, and
 * is saved to the user's BpDatabase. A pause and resume followed by a connect, or two connects on
 * the service, must leave one open GATT client. A hand entry made through the manual dialog and
 * its date and time pickers is saved, while a zero systolic is rejected. Each test opens the
 * screen through the bench, advertises and connects where a device is needed, then reads back
 * views, the latest toast and database rows.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.ble;

import static com.zenmerex.shane.drugs_new.main2.healthrecord.ble.BleBench.click;
import static com.zenmerex.shane.drugs_new.main2.healthrecord.ble.BleBench.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.location.LocationManager;
import android.content.DialogInterface;
import android.widget.EditText;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main2.health.db.bp.BpDatabase;
import com.zenmerex.shane.drugs_new.main2.health.db.bp.BpReading;
import com.zenmerex.shane.drugs_new.main2.healthrecord.ble.bpm.BPMActivity;
import com.zenmerex.shane.drugs_new.main2.healthrecord.ble.bpm.BPMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BpmMeasureTest {
    private final BleBench bench = new BleBench();

    @Test
    public void indicationIsShownSavedOnceAndRefusedTwice() throws Exception {
        BPMActivity screen = bench.open(BPMActivity.class, BPMService.class, R.id.measure_bpm_btn);
        bench.advertise("BP Meter", 0x1810);
        bench.connect(screen, R.id.bpm_action_add, BleBench.gattService(0x1810, 0x2A35));

        // flags: time + pulse; 120/80 mmHg, MAP 93, 2024-05-06 07:08:09, pulse 72
        bench.push(0x1810, 0x2A35, 0x06, 120, 0, 80, 0, 93, 0, 0xE8, 0x07, 5, 6, 7, 8, 9, 72, 0);
        // The values are little-endian 16-bit: 120,0 gives 120 and 0xE8,0x07 gives 0x07E8 = 2024.
        // The view shows one decimal and leaves out the seconds byte 9, which only the saved row
        // keeps.
        assertEquals("120.0", text(screen, R.id.systolic));
        assertEquals("80.0", text(screen, R.id.diastolic));
        assertEquals("72.0", text(screen, R.id.pulse));
        assertEquals("2024/05/06 07:08", text(screen, R.id.timestamp));

        // The first save gets the success toast. Saving the same reading again gets the failure
        // toast and adds no row, as the row count of 1 below confirms.
        click(screen, R.id.bpm_action_save);
        assertEquals("儲存完成", ShadowToast.getTextOfLatestToast());
        click(screen, R.id.bpm_action_save);
        assertEquals("儲存失敗", ShadowToast.getTextOfLatestToast());

        List<BpReading> rows = new BpDatabase(bench.app, BleBench.USER).queryAll();
        assertEquals(1, rows.size());
        assertEquals("2024/05/06 07:08:09", rows.get(0).getTime());
        assertEquals(120f, rows.get(0).getSys(), 0);
        assertEquals(72f, rows.get(0).getBpm(), 0);
    }

    /** Back on the screen, a found cuff gets one GATT client; while away, no location prompt waits. */
    @Test
    public void comingBackToTheScreenConnectsOnce() throws Exception {
        BPMActivity screen = bench.open(BPMActivity.class, BPMService.class, R.id.measure_bpm_btn);
        // The check looks at the application's registered receivers, so a PROVIDERS_CHANGED
        // receiver still registered after pause would fail it.
        bench.controller.pause();
        assertFalse(shadowOf(bench.app).hasReceiverForIntent(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION)));
        bench.controller.resume();
        bench.advertise("BP Meter", 0x1810);
        bench.connect(screen, R.id.bpm_action_add, BleBench.gattService(0x1810, 0x2A35));
        // One client rather than two shows that resuming and the later menu connect did not each
        // open their own client.
        assertEquals(1, shadowOf(bench.device).getBluetoothGatts().size());
    }

    /** A second connect in a row closes the first GATT client. */
    @Test
    public void secondConnectClosesTheFirstClient() {
        // The service is set up on its own, with no screen and no scan, and both connects to the
        // same address must return true.
        BPMService service = Robolectric.setupService(BPMService.class);
        assertTrue(service.connect("00:11:22:33:44:55"));
        assertTrue(service.connect("00:11:22:33:44:55"));
        List<BluetoothGatt> gatts = shadowOf(bench.adapter.getRemoteDevice("00:11:22:33:44:55")).getBluetoothGatts();
        assertEquals(2, gatts.size());
        // The older client is closed and the newer one stays open, so only one client is live for
        // the device.
        assertTrue(shadowOf(gatts.get(0)).isClosed());
        assertFalse(shadowOf(gatts.get(1)).isClosed());
    }

    @Test
    public void manualEntrySavesAndSystolicZeroIsRefused() {
        BPMActivity screen = bench.open(BPMActivity.class, BPMService.class, R.id.measure_bpm_btn);
        enter(screen, "0", "80", "70");
        click(screen, R.id.bpm_action_save);
        // A zero systolic is refused silently: no toast appears at all, and nothing is stored.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertTrue(new BpDatabase(bench.app, BleBench.USER).queryAll().isEmpty());

        enter(screen, "118", "76", "70");
        click(screen, R.id.bpm_action_save);
        assertEquals("儲存完成", ShadowToast.getTextOfLatestToast());
        List<BpReading> rows = new BpDatabase(bench.app, BleBench.USER).queryAll();
        assertEquals(1, rows.size());
        // The time comes from the pickers in enter. Month 0 is January in DatePickerDialog, and
        // the seconds are 00 because the time picker sets only hour and minute.
        assertEquals("2023/01/02 09:30:00", rows.get(0).getTime());
        assertEquals(118f, rows.get(0).getSys(), 0);
    }

    /** Fills dialog_manual_bpm, picks 2023/01/02 09:30 through the time field's pickers, confirms. */
    private void enter(BPMActivity screen, String sys, String dia, String pul) {
        bench.menu(screen, R.id.bpm_action_add, R.id.action_manual);
        AlertDialog entry = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) entry.findViewById(R.id.bpm_manual_sys)).setText(sys);
        ((EditText) entry.findViewById(R.id.bpm_manual_dia)).setText(dia);
        ((EditText) entry.findViewById(R.id.bpm_manual_pul)).setText(pul);
        entry.findViewById(R.id.bpm_manual_time).performClick();
        // Each BleBench.idle lets the main looper run, so the dialog opened by the previous click
        // exists before getLatestDialog reads it.
        BleBench.idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2023, 0, 2);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BleBench.idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BleBench.idle();
        // The entry dialog is confirmed last, once its time field holds the picked value.
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BleBench.idle();
    }
}
