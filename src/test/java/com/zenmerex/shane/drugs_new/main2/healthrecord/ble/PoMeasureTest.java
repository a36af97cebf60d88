/*
 * Checks the oximeter screen. After connecting, one notification on the vendor characteristic must
 * fill the SpO2, pulse and time views, and one save must store exactly one OxygenReading with the
 * full time. The 16-bit id the device advertises is not the GATT service the connection then uses.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.ble;

import static com.zenmerex.shane.drugs_new.main2.healthrecord.ble.BleBench.click;
import static com.zenmerex.shane.drugs_new.main2.healthrecord.ble.BleBench.text;
import static org.junit.Assert.assertEquals;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main2.health.db.oxygen.OxygenDatabase;
import com.zenmerex.shane.drugs_new.main2.health.db.oxygen.OxygenReading;
import com.zenmerex.shane.drugs_new.main2.healthrecord.ble.po.POActivity;
import com.zenmerex.shane.drugs_new.main2.healthrecord.ble.po.POService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PoMeasureTest {
    private final BleBench bench = new BleBench();

    @Test
    public void notificationIsShownAndSaved() throws Exception {
        POActivity screen = bench.open(POActivity.class, POService.class, R.id.measure_po_btn);
        bench.advertise("Oximeter", 0xFFF0);
        bench.connect(screen, R.id.po_action_add, BleBench.gattService(0xF680, 0xF682));

        // 2024-05-06 07:08:09, SpO2 97 %, pulse 72, alarm flag 0
        bench.push(0xF680, 0xF682, 0, 24, 5, 6, 7, 8, 9, 97, 72, 0, 0);
        // The year byte 24 becomes 2024 in both the shown and the saved time. The view leaves out
        // the seconds byte 9, while the saved row keeps it.
        assertEquals("97.0", text(screen, R.id.spo2));
        assertEquals("72.0", text(screen, R.id.po_pulse));
        assertEquals("2024/05/06 07:08", text(screen, R.id.po_timestamp));

        click(screen, R.id.po_action_save);
        assertEquals("儲存完成", ShadowToast.getTextOfLatestToast());
        List<OxygenReading> rows = new OxygenDatabase(bench.app, BleBench.USER).queryAll();
        assertEquals(1, rows.size());
        assertEquals("2024/05/06 07:08:09", rows.get(0).getTime());
        assertEquals(97f, rows.get(0).getSpo2(), 0);
        assertEquals(72f, rows.get(0).getPul(), 0);
    }
}
