package com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.list;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.LineData;
import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main2.health.db.bp.BpDatabase;
import com.zenmerex.shane.drugs_new.main2.health.db.glucose.GlucoseDatabase;
import com.zenmerex.shane.drugs_new.main2.health.db.oxygen.OxygenDatabase;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.ChartMarkerView;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.chart.GlsChartFragment;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.po.PoChartFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartTabsTest {

    private final FragmentActivity activity =
            Robolectric.buildActivity(FragmentActivity.class).setup().get();

    private LineChart host(Fragment fragment, int chartId) {
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return fragment.getView().findViewById(chartId);
    }

    private static String points(LineChart chart, int set) {
        LineData data = chart.getData();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < data.getDataSetByIndex(set).getEntryCount(); i++) {
            float x = data.getDataSetByIndex(set).getEntryForIndex(i).getX();
            XAxis axis = chart.getXAxis();
            out.append(axis.getValueFormatter().getFormattedValue(x, axis)).append('=')
                    .append(data.getDataSetByIndex(set).getEntryForIndex(i).getY()).append(';');
        }
        return out.toString();
    }

    @Test
    public void eachTabPlotsTheStoredReadings() {
        BpDatabase bp = new BpDatabase(activity, "Amy");
        bp.insertRecord("2024/01/06 09:00:00", 130, 85, 70, 0);
        bp.insertRecord("2024/01/05 08:30:00", 120, 80, 60, 0);
        GlucoseDatabase gls = new GlucoseDatabase(activity, "Amy");
        gls.insertRecord("2024/01/05 08:30:00", 0.0011f, 0);
        gls.insertRecord("2024/01/06 09:00:00", 0.5f, 1);
        OxygenDatabase po = new OxygenDatabase(activity, "Amy");
        po.insertRecord("2024/01/05 08:30:00", 97, 66, 0);

        LineChart chart = host(new BpmChartFragment(bp.queryAll()), R.id.bpm_linechart);
        assertEquals("2024/01/05 08:30:00=120.0;2024/01/06 09:00:00=130.0;", points(chart, 0));
        assertEquals("2024/01/05 08:30:00=80.0;2024/01/06 09:00:00=85.0;", points(chart, 1));
        assertEquals("2024/01/05 08:30:00=60.0;2024/01/06 09:00:00=70.0;", points(chart, 2));

        chart = host(new GlsChartFragment(gls.queryAll()), R.id.gls_linechart);
        assertEquals("2024/01/05 08:30:00=110.0;2024/01/06 09:00:00=500.0;", points(chart, 0));

        chart = host(new PoChartFragment(po.queryAll()), R.id.po_linechart);
        assertEquals("2024/01/05 08:30:00=97.0;", points(chart, 0));
        assertEquals("2024/01/05 08:30:00=66.0;", points(chart, 1));
    }

    @Test
    public void selectingAPointFillsTheMarkerOfItsDataSet() {
        BpDatabase bp = new BpDatabase(activity, "Amy");
        bp.insertRecord("2024/01/05 08:30:00", 120, 80, 60, 0);
        bp.insertRecord("2024/01/06 09:00:00", 130, 85, 70, 0);
        LineChart chart = host(new BpmChartFragment(bp.queryAll()), R.id.bpm_linechart);

        chart.highlightValue(1f, 1);

        ChartMarkerView marker = (ChartMarkerView) chart.getMarker();
        assertEquals(0xCC43A047, ((ColorDrawable) marker.getChildAt(0).getBackground()).getColor());
        assertEquals("85", ((TextView) marker.findViewById(R.id.tvContent)).getText().toString());
        assertEquals("2024/01/06", ((TextView) marker.findViewById(R.id.dateContent)).getText().toString());
        assertEquals("09:00:00", ((TextView) marker.findViewById(R.id.timeContent)).getText().toString());
    }
}
