/*
 * Exercises the glucose screen's record-access exchange and its result list. A menu pick writes a
 * two-byte request, and the test answers with count and measurement bytes as a meter would. The
 * screen then lists the records, converts each concentration to the unit it shows, and saves the
 * raw values to GlucoseDatabase. Hand entries go through the same list and save path. connected,
 * assertRequest, record and row are the shared steps every BLE test builds on.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.ble;

import static com.zenmerex.shane.drugs_new.main2.healthrecord.ble.BleBench.click;
import static com.zenmerex.shane.drugs_new.main2.healthrecord.ble.BleBench.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main2.health.db.glucose.GlucoseDatabase;
import com.zenmerex.shane.drugs_new.main2.health.db.glucose.GlucoseReading;
import com.zenmerex.shane.drugs_new.main2.healthrecord.ble.gls.GLSActivity;
import com.zenmerex.shane.drugs_new.main2.healthrecord.ble.gls.GLSService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlsMeasureTest {
    private final BleBench bench = new BleBench();

    private GLSActivity connected() throws InterruptedException {
        GLSActivity screen = bench.open(GLSActivity.class, GLSService.class, R.id.measure_bgm_btn);
        bench.advertise("Glucose Meter", 0x1808);
        bench.connect(screen, R.id.data_action_add, BleBench.gattService(0x1808, 0x2A18, 0x2A52));
        return screen;
    }

    /** Record-access request written to 0x2A52 last. */
    private void assertRequest(int op, int operator) {
        // Only the latest write is compared, so each request must be checked before the next pick
        // or reply can cause another write.
        assertArrayEquals(new byte[]{(byte) op, (byte) operator}, shadowOf(bench.gatt).getLatestWrittenBytes());
    }

    /** Glucose measurement on 0x2A18: sequence, 2024-05-06 hh:mm:00, SFLOAT concentration (lo, hi). */
    private void record(int flags, int seq, int hour, int minute, int lo, int hi) {
        // The year bytes 0xE8,0x07 are little-endian 2024, followed by month 5, day 6, hour,
        // minute and seconds 0. lo and hi form an SFLOAT in which the high nibble of hi is a
        // signed exponent and the remaining 12 bits are the mantissa. The trailing byte is the
        // same for every record.
        bench.push(0x1808, 0x2A18, flags, seq, 0, 0xE8, 0x07, 5, 6, hour, minute, 0, lo, hi, 0x11);
    }

    private static String row(GLSActivity screen, int i, int id) {
        RecyclerView list = screen.findViewById(R.id.activity_gls_recyclerview);
        // A manual measure and layout give the RecyclerView its child views; without a layout
        // pass, getChildAt has nothing to return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    public void allRecordsAreRequestedListedAndSaved() throws Exception {
        GLSActivity screen = connected();
        bench.menu(screen, R.id.data_action_add, R.id.action_ble_all);
        // The all-records pick first asks for the stored count (4, 1). Only after the count reply
        // does the screen send the report request (1, 1) that is checked next.
        assertRequest(4, 1);
        bench.push(0x1808, 0x2A52, 5, 0, 2, 0);        // two records stored
        assertRequest(1, 1);
        // For 0x5F,0xB0 the exponent 0xB is -5 and the mantissa 0x05F is 95, so the value is 95e-5
        // kg/L. Multiplied by 100000 that is 95 mg/dL, shown as 95.0.
        record(0x02, 1, 7, 8, 0x5F, 0xB0);             // 95e-5 kg/L
        record(0x02, 2, 19, 30, 0x6E, 0xB0);           // 110e-5 kg/L
        bench.push(0x1808, 0x2A52, 6, 0, 1, 1);        // report stored records: success

        RecyclerView list = screen.findViewById(R.id.activity_gls_recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        // Both records carry flags 0x02, and with them the screen shows mg/dL.
        assertEquals("mg/dL", text(screen, R.id.bg_unit));
        assertEquals("95.0", row(screen, 0, R.id.gls_concentration));
        assertEquals("2024/05/06 19:30", row(screen, 1, R.id.gls_time));

        click(screen, R.id.data_action_save);
        assertEquals("儲存完成", ShadowToast.getTextOfLatestToast());
        List<GlucoseReading> rows = new GlucoseDatabase(bench.app, BleBench.USER).queryAll();
        assertEquals(2, rows.size());
        assertEquals("2024/05/06 07:08:00", rows.get(0).getTime());
        // The database keeps the raw kg/L value rather than the mg/dL shown: 95e-5 = 0.00095.
        assertEquals(0.00095f, rows.get(0).getBg(), 1e-8);
    }

    @Test
    public void firstAndLastRecordRequests() throws Exception {
        GLSActivity screen = connected();
        bench.menu(screen, R.id.data_action_add, R.id.action_ble_first);
        // Operator 5 goes with the first-record item and operator 6 with the last-record item,
        // both under op 1.
        assertRequest(1, 5);
        // Flags 0x06 add bit 0x04 to 0x02, and with it the screen shows mmol/L. For 0x37,0xC0 the
        // exponent 0xC is -4 and the mantissa is 55, so 55e-4 mol/L = 5.5 mmol/L.
        record(0x06, 1, 6, 0, 0x37, 0xC0);             // 55e-4 mol/L
        bench.push(0x1808, 0x2A52, 6, 0, 1, 1);
        assertEquals("mmol/L", text(screen, R.id.bg_unit));
        assertEquals("5.5", row(screen, 0, R.id.gls_concentration));

        bench.menu(screen, R.id.data_action_add, R.id.action_ble_last);
        assertRequest(1, 6);
        record(0x06, 9, 21, 15, 0x48, 0xC0);           // 72e-4 mol/L
        bench.push(0x1808, 0x2A52, 6, 0, 1, 1);
        RecyclerView list = screen.findViewById(R.id.activity_gls_recyclerview);
        // The list holds one item, not two: the last-record result replaces the first-record one
        // instead of being added to it.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("7.2", row(screen, 0, R.id.gls_concentration));
        assertEquals("2024/05/06 21:15", row(screen, 0, R.id.gls_time));
    }

    /** Back on the screen, a found meter gets one GATT client; while away, no location prompt waits. */
    @Test
    public void comingBackToTheScreenConnectsOnce() throws Exception {
        GLSActivity screen = bench.open(GLSActivity.class, GLSService.class, R.id.measure_bgm_btn);
        bench.controller.pause();
        // These are the same pause, receiver and single-client checks as on the blood-pressure
        // screen, here with the glucose service and its two characteristics.
        assertFalse(shadowOf(bench.app).hasReceiverForIntent(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION)));
        bench.controller.resume();
        bench.advertise("Glucose Meter", 0x1808);
        bench.connect(screen, R.id.data_action_add, BleBench.gattService(0x1808, 0x2A18, 0x2A52));
        assertEquals(1, shadowOf(bench.device).getBluetoothGatts().size());
    }

    @Test
    public void manualEntryIsListedAndSaved() {
        GLSActivity screen = bench.open(GLSActivity.class, GLSService.class, R.id.measure_bgm_btn);
        bench.menu(screen, R.id.data_action_add, R.id.action_manual);
        AlertDialog entry = (AlertDialog) ShadowDialog.getLatestDialog();
        entry.findViewById(R.id.gls_manual_time).performClick();
        // Clicking the time field opens the date picker first, and dismissing it without a pick
        // still leaves an entry that saves.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) entry.findViewById(R.id.gls_manual_bg)).setText("100");
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BleBench.idle();
        assertEquals("100.0", row(screen, 0, R.id.gls_concentration));

        click(screen, R.id.data_action_save);
        assertEquals("儲存完成", ShadowToast.getTextOfLatestToast());
        List<GlucoseReading> rows = new GlucoseDatabase(bench.app, BleBench.USER).queryAll();
        assertEquals(1, rows.size());
        // An entry of 100 mg/dL is stored as 100 / 100000 = 0.001 kg/L, with unit 0.
        assertEquals(0.001f, rows.get(0).getBg(), 1e-8);
        assertEquals(0, rows.get(0).getUnit());
    }

    /** Enters bg mg/dL by hand, taken 2024-05-day 08:00. */
    private void manual(GLSActivity screen, int day, String bg) {
        bench.menu(screen, R.id.data_action_add, R.id.action_manual);
        AlertDialog entry = (AlertDialog) ShadowDialog.getLatestDialog();
        entry.findViewById(R.id.gls_manual_time).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2024, 4, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BleBench.idle();
        // The time picker shows only after the looper runs, which is why an idle follows the date
        // confirm. The time confirm needs no idle because the next step only types into the entry
        // dialog.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(8, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) entry.findViewById(R.id.gls_manual_bg)).setText(bg);
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BleBench.idle();
    }

    @Test
    public void aSecondManualEntryKeepsTheFirst() {
        GLSActivity screen = bench.open(GLSActivity.class, GLSService.class, R.id.measure_bgm_btn);
        manual(screen, 1, "100");
        manual(screen, 2, "120");
        // Day 1 is at row 0 and day 2 at row 1. Entry order and time order agree here, since day 1
        // is both older and entered first.
        assertEquals("100.0", row(screen, 0, R.id.gls_concentration));
        assertEquals("120.0", row(screen, 1, R.id.gls_concentration));

        click(screen, R.id.data_action_save);
        assertEquals(2, new GlucoseDatabase(bench.app, BleBench.USER).queryAll().size());
    }
}
