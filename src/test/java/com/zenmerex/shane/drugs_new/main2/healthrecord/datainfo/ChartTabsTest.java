/*
 * Checks the charts of the stored-data screen. Readings written straight into the three databases
 * for one user must appear as data-set points in time order, a selected point must fill the
 * marker, and removing a row or running a date search must redraw the chart. open follows the real
 * route from the health-record hub, so the screen gets the hub's intent. points renders each entry
 * as its x-axis label and y value, so one string comparison checks order, times and values
 * together.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.tabs.TabLayout;
import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main2.health.db.bp.BpDatabase;
import com.zenmerex.shane.drugs_new.main2.health.db.glucose.GlucoseDatabase;
import com.zenmerex.shane.drugs_new.main2.health.db.oxygen.OxygenDatabase;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.home.ShowInfoActivity;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.records.DelayedRemovalAdapter;
import com.zenmerex.shane.drugs_new.main2.healthrecord.home.HealthRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChartTabsTest {

    /**
     * The database is built per test instance against the Robolectric application, so its inserts
     * land in the database the screen reads for the same user.
     */
    private final BpDatabase bp = new BpDatabase(RuntimeEnvironment.getApplication(), "Amy");

    /** The stored-data screen as the health-record hub opens it for user Amy. */
    private static ShowInfoActivity open() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), HealthRecordActivity.class)
                .putExtra("UserName", "Amy");
        HealthRecordActivity hub = Robolectric.buildActivity(HealthRecordActivity.class, in).setup().get();
        hub.findViewById(R.id.showData_btn).performClick();
        ShowInfoActivity screen = Robolectric.buildActivity(ShowInfoActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        // Running the looper lets the new screen's posted work finish before any chart is read.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** Each point of data set i as "x label=y;". */
    private static String points(LineChart chart, int i) {
        ILineDataSet set = chart.getData().getDataSetByIndex(i);
        XAxis axis = chart.getXAxis();
        StringBuilder out = new StringBuilder();
        for (int n = 0; n < set.getEntryCount(); n++) {
            // The axis formatter turns an x position back into the reading's time string, and that
            // is how each label ties a point to its stored row.
            out.append(axis.getValueFormatter().getFormattedValue(set.getEntryForIndex(n).getX(), axis))
                    .append('=').append(set.getEntryForIndex(n).getY()).append(';');
        }
        return out.toString();
    }

    @Test
    public void eachTabPlotsTheStoredReadings() {
        // The newer reading is inserted first, so the sorted plot below has to come from the
        // screen rather than from insert order.
        bp.insertRecord("2024/01/06 09:00:00", 130, 85, 70, 0);
        bp.insertRecord("2024/01/05 08:30:00", 120, 80, 60, 0);
        GlucoseDatabase gls = new GlucoseDatabase(RuntimeEnvironment.getApplication(), "Amy");
        gls.insertRecord("2024/01/05 08:30:00", 0.0011f, 0);
        gls.insertRecord("2024/01/06 09:00:00", 0.5f, 1);
        new OxygenDatabase(RuntimeEnvironment.getApplication(), "Amy")
                .insertRecord("2024/01/05 08:30:00", 97, 66, 0);
        ShowInfoActivity screen = open();

        LineChart chart = screen.findViewById(R.id.bpm_linechart);
        // Data sets 0, 1 and 2 are systolic, diastolic and pulse, matching the second, third and
        // fourth insert arguments.
        assertEquals("2024/01/05 08:30:00=120.0;2024/01/06 09:00:00=130.0;", points(chart, 0));
        assertEquals("2024/01/05 08:30:00=80.0;2024/01/06 09:00:00=85.0;", points(chart, 1));
        assertEquals("2024/01/05 08:30:00=60.0;2024/01/06 09:00:00=70.0;", points(chart, 2));
        chart = screen.findViewById(R.id.gls_linechart);
        // Glucose is plotted in mg/dL: 0.0011 with unit 0, multiplied by 100000, is 110, and 0.5
        // with unit 1, multiplied by 1000, is 500.
        assertEquals("2024/01/05 08:30:00=110.0;2024/01/06 09:00:00=500.0;", points(chart, 0));

        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(2).select();
        // The oxygen chart is looked up only after tab 2 is selected and the looper has run,
        // because only then has the pager attached that page.
        ShadowLooper.idleMainLooper();
        chart = screen.findViewById(R.id.po_linechart);
        assertEquals("2024/01/05 08:30:00=97.0;", points(chart, 0));
        assertEquals("2024/01/05 08:30:00=66.0;", points(chart, 1));
    }

    @Test
    public void selectingAPointFillsTheMarkerOfItsDataSet() {
        bp.insertRecord("2024/01/05 08:30:00", 120, 80, 60, 0);
        bp.insertRecord("2024/01/06 09:00:00", 130, 85, 70, 0);
        LineChart chart = open().findViewById(R.id.bpm_linechart);

        // x 1 is the second reading (01/06) and data set 1 is the diastolic line, so the marker
        // must show 85 with that reading's date and time in separate fields.
        chart.highlightValue(1f, 1);

        ChartMarkerView marker = (ChartMarkerView) chart.getMarker();
        assertEquals(0xCC43A047, ((ColorDrawable) marker.getChildAt(0).getBackground()).getColor());
        assertEquals("85", ((TextView) marker.findViewById(R.id.tvContent)).getText().toString());
        assertEquals("2024/01/06", ((TextView) marker.findViewById(R.id.dateContent)).getText().toString());
        assertEquals("09:00:00", ((TextView) marker.findViewById(R.id.timeContent)).getText().toString());
    }

    /** Clicks a date-search field and picks 2024-01-day, hour:00 in its two pickers. */
    private static void pick(Dialog search, int field, int day, int hour) {
        search.findViewById(field).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2024, 0, day);
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, 0);
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aSwipeDeleteOrADateSearchRedrawsTheChart() {
        bp.insertRecord("2024/01/05 08:30:00", 120, 80, 60, 0);
        bp.insertRecord("2024/01/06 09:00:00", 130, 85, 70, 0);
        bp.insertRecord("2024/01/07 10:00:00", 140, 90, 80, 0);
        ShowInfoActivity screen = open();
        LineChart chart = screen.findViewById(R.id.bpm_linechart);

        RecyclerView list = screen.findViewById(R.id.bpm_recyclerview);
        ((DelayedRemovalAdapter<?>) list.getAdapter()).scheduleRemoval(0);
        // The removal is delayed, so the looper is run 3 seconds ahead before the chart is read.
        // By then the oldest row, at position 0, is gone from the plot.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("2024/01/06 09:00:00=130.0;2024/01/07 10:00:00=140.0;", points(chart, 0));

        screen.findViewById(R.id.fab_date).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        // A start of 2024/01/06 00:00 and an end of 2024/01/06 23:00 keep only the 09:00 reading
        // of that day.
        pick(search, R.id.start_time, 6, 0);
        pick(search, R.id.end_time, 6, 23);
        ((AlertDialog) search).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2024/01/06 09:00:00=130.0;", points(chart, 0));
    }
}
