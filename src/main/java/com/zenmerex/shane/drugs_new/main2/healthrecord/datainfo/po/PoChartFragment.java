package com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.po;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main2.health.db.oxygen.OxygenReading;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.ChartMarkerView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Plots SpO2 and pulse from the given readings as two lines indexed by record position, labelled
 * with record times.
 */
@SuppressLint("ValidFragment")
public class PoChartFragment extends Fragment implements e.b.a.a.h.c_2, e.b.a.a.h.d_2 {

    private List<OxygenReading> records = new ArrayList<>();
    private List<Entry> oxygenEntries = new ArrayList<>();
    private List<Entry> heartRateEntries = new ArrayList<>();
    private List<String> dateLabels = new ArrayList<>();
    private static ChartMarkerView markerView;
    private LineChart chart;

    public PoChartFragment(List<OxygenReading> records) {
        this.records = records;
    }

    /**
     * Rebuilds all entries from records. x is the list index, so record order sets left-to-right
     * order and matches each entry to its label.
     */
    private void updateChartData() {

        // update data
        oxygenEntries.clear();
        heartRateEntries.clear();
        dateLabels.clear();
        for (OxygenReading r : records) {
            // Each x equals the count added so far. The third record gets x 2 and label
            // dateLabels[2].
            oxygenEntries.add(new Entry(oxygenEntries.size(), r.getSpo2()));
            heartRateEntries.add(new Entry(heartRateEntries.size(), r.getPul()));
            dateLabels.add(dateLabels.size(), r.getTime());
        }

        // show the record times as x axis labels
        XAxis xAxis = chart.getXAxis();
        // Maps an x value to its time label. The (int) cast truncates, so 2.7 shows label 2, and
        // values outside the list show an empty string.
        xAxis.a((value, axis) -> {

            if (dateLabels.size() > (int) value && ((int) value) >= 0) {
                return dateLabels.get((int) value);
            } else {
                return ""; // out of range
            }
        });

        // When data already exists, the sets are reused by index: 0 is oxygen and 1 is heart rate,
        // the order the creation branch adds them.
        if (chart.getData() != null && ((LineData) chart.getData()).b() > 0) {

            // set minimum and maximum of both y axes
            chart.getAxisLeft().c(0f);
            chart.getAxisRight().c(0f);
            chart.getAxisLeft().b(200f);
            chart.getAxisRight().b(200f);

            LineDataSet bloodOxygenSet = (LineDataSet) ((LineData) chart.getData()).a(0);
            bloodOxygenSet.a("　血氧飽和濃度　（ＳｐＯ２）　");

            LineDataSet heartRateSet = (LineDataSet) ((LineData) chart.getData()).a(1);
            heartRateSet.a("　心率　（Ｈｅａｒｔ　Ｒａｔｅ）　");

            // The under-10-records styling is repeated in the creation branch, so both must change
            // together.
            if (dateLabels.size() < 10) {
                bloodOxygenSet.d(6.0f);
                bloodOxygenSet.c(false);
                bloodOxygenSet.d(true);

                heartRateSet.d(6.0f);
                heartRateSet.c(false);
                heartRateSet.d(true);
            } else {
                bloodOxygenSet.d(false);
                heartRateSet.d(false);
            }
            // These are the fragment's own lists, cleared and refilled above.
            bloodOxygenSet.a(oxygenEntries);
            heartRateSet.a(heartRateEntries);

        } else {

            // Axis and set styling is applied only on the first build, when the chart has no data
            // yet.
            xAxis.d(1f);

            xAxis.a(XAxis.XAxisPosition.BOTTOM);
            xAxis.a(4, false);

            // set minimum and maximum of both y axes
            chart.getAxisLeft().c(0f);
            chart.getAxisRight().c(0f);
            chart.getAxisLeft().b(200f);
            chart.getAxisRight().b(200f);

            chart.setVisibleXRangeMaximum(25f);

            LineDataSet bloodOxygenSet = new LineDataSet(oxygenEntries, "　血氧飽和濃度　（ＳｐＯ２）　");
            // Both sets use the left axis. Both axes are given the same 0 to 200 bounds.
            bloodOxygenSet.a(YAxis.AxisDependency.LEFT);
            bloodOxygenSet.a(LineDataSet.Mode.HORIZONTAL_BEZIER);
            bloodOxygenSet.a(false);
            bloodOxygenSet.b(false);
            bloodOxygenSet.h(Color.rgb(255, 119, 1));
            bloodOxygenSet.f(Color.rgb(255, 119, 1));
            bloodOxygenSet.b(15f);
            bloodOxygenSet.g(Color.rgb(255, 119, 1));
            bloodOxygenSet.c(4f);

            LineDataSet heartRateSet = new LineDataSet(heartRateEntries, "　心率　（Ｈｅａｒｔ　Ｒａｔｅ）　");
            heartRateSet.a(YAxis.AxisDependency.LEFT);
            heartRateSet.a(LineDataSet.Mode.HORIZONTAL_BEZIER);
            heartRateSet.a(false);
            heartRateSet.b(false);
            heartRateSet.h(Color.rgb(255, 0, 0));
            heartRateSet.f(Color.rgb(255, 0, 0));
            heartRateSet.b(15f);
            heartRateSet.g(Color.rgb(255, 0, 0));
            heartRateSet.c(4f);

            if (dateLabels.size() < 10) {
                bloodOxygenSet.d(6.0f);
                bloodOxygenSet.c(false);
                bloodOxygenSet.d(true);

                heartRateSet.d(6.0f);
                heartRateSet.c(false);
                heartRateSet.d(true);
            } else {
                bloodOxygenSet.d(false);
                heartRateSet.d(false);
            }

            // The order here fixes the indexes 0 and 1 that the update branch reads back.
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(bloodOxygenSet);
            dataSets.add(heartRateSet);

            LineData lineData = new LineData(dataSets);

            chart.setData(lineData);
        }

        ((LineData) chart.getData()).i();
        chart.l();
        chart.invalidate();

        // A fresh marker is made on every update, using the application context.
        markerView = new ChartMarkerView(h()
                .getApplicationContext(), R.layout.marker_view, chart.getRendererXAxis());
        chart.setMarker(markerView);
        markerView.setChartView(chart);
    }

    /**
     * Runs once per created view, then loads the first data.
     */
    private void configureChart() {

        chart.setNoDataText("");
        chart.setOnChartGestureListener(this);
        chart.setOnChartValueSelectedListener(this);
        chart.setDrawGridBackground(false);

        Description description = chart.getDescription();
        description.a(false);

        chart.setTouchEnabled(true);
        // The creation branch in updateChartData sets this again, to 25, after data is first
        // built.
        chart.setVisibleXRangeMaximum(30f);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);

        Legend l = chart.getLegend();
        l.a(Legend.LegendVerticalAlignment.BOTTOM);
        l.a(Legend.LegendHorizontalAlignment.LEFT);
        l.a(Legend.LegendOrientation.HORIZONTAL);
        l.a(Legend.LegendForm.CIRCLE);
        l.b(true);
        l.a(20f);

        updateChartData();
    }

    @Override
    public void Z() {

        Log.d("POChartFragment", "onDestroy");
        super.Z();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_po_chart, container, false);

        chart = (LineChart) view.findViewById(R.id.po_linechart);
        configureChart();

        return view;
    }

    // Overriding methods for OnChartGestureListener interface
    @Override
    public void a(MotionEvent me1) {
    }

    @Override
    public void a(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
    }

    @Override
    public void a(MotionEvent me, float dX, float dY) {
    }

    @Override
    public void a(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
    }

    @Override
    public void b(MotionEvent me) {
    }

    @Override
    public void b(MotionEvent me, float dX, float dY) {
    }

    @Override
    public void b(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
    }

    @Override
    public void c(MotionEvent me) {
    }

    // Overriding methods for OnChartValueSelectedListener interface
    @Override
    public void f() {
    }

    /**
     * A highlight value of 0 picks marker_view and any other value picks marker_view2. A new
     * marker is made on each selection.
     */
    @Override
    public void a(Entry e, Highlight highlight) {

        Log.d("POChartFragment", "onValueSelected " + highlight.b());
        markerView =
                (highlight.b() == 0) ? new ChartMarkerView(h()
                        .getApplicationContext(), R.layout.marker_view, chart.getRendererXAxis()) :
                        new ChartMarkerView(h()
                                .getApplicationContext(), R.layout.marker_view2, chart.getRendererXAxis());
        markerView.setChartView(chart);
        chart.setMarker(markerView);
    }

    /**
     * Only stores the list. refreshChart redraws it.
     */
    public void setRecords(List<OxygenReading> records) {
        this.records = records;
    }

    @Override
    public void d0() {
        Log.d("POChartFragment", "onPause");
        super.d0();
    }

    @Override
    public void e0() {
        Log.d("POChartFragment", "onResume");
        super.e0();
    }

    /**
     * Rebuilds entries and labels from the current records.
     */
    public void refreshChart() {
        updateChartData();
    }
}
