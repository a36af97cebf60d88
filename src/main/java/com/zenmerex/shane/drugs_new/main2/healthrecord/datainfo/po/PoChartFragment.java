/*
 * Plots oxygen readings as two MPAndroidChart lines, SpO2 and pulse, against each reading's index,
 * with the reading times as x-axis labels. onCreateView finds the chart, and configureChart sets
 * touch, legend and description before calling updateChartData. updateChartData builds the two
 * datasets on its first run and afterwards only replaces their values. Callers change the data
 * with setRecords followed by refreshChart. Selecting a point swaps the marker layout depending on
 * which line was tapped.
 */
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
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class PoChartFragment extends Fragment implements OnChartGestureListener, OnChartValueSelectedListener {

    /**
     * Source readings; setRecords replaces this list and updateChartData reads it.
     */
    private List<OxygenReading> records = new ArrayList<>();
    /**
     * Rebuilt from records on every update. The three lists stay index-aligned: the entries at x =
     * i and dateLabels[i] come from the same reading.
     */
    private List<Entry> oxygenEntries = new ArrayList<>();
    private List<Entry> heartRateEntries = new ArrayList<>();
    private List<String> dateLabels = new ArrayList<>();
    private ChartMarkerView markerView;
    private LineChart chart;

    public PoChartFragment(List<OxygenReading> records) {
        this.records = records;
    }

    /**
     * Used when the system recreates the fragment; it starts with no records.
     */
    public PoChartFragment() {
    }

    /**
     * Relies on chart, which onCreateView assigns.
     */
    private void updateChartData() {

        // update data
        oxygenEntries.clear();
        heartRateEntries.clear();
        dateLabels.clear();
        // Each x is the list size before the add, so readings get x = 0, 1, 2 and so on in list
        // order.
        for (OxygenReading r : records) {
            oxygenEntries.add(new Entry(oxygenEntries.size(), r.getSpo2()));
            heartRateEntries.add(new Entry(heartRateEntries.size(), r.getPul()));
            dateLabels.add(dateLabels.size(), r.getTime());
        }

        // show the record times as x axis labels
        XAxis xAxis = chart.getXAxis();
        // Maps an axis value to its reading time. Values outside 0 to size-1, such as -1 or size,
        // give an empty label. A new formatter is set on every update, but each reads the same
        // dateLabels list.
        xAxis.setValueFormatter((value, axis) -> {

            if (dateLabels.size() > (int) value && ((int) value) >= 0) {
                return dateLabels.get((int) value);
            } else {
                return ""; // out of range
            }
        });

        // Existing data means an earlier run created both datasets; only labels, circles and
        // values are refreshed, and the first-run styling is kept.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {

            // set minimum and maximum of both y axes
            chart.getAxisLeft().setAxisMinimum(0f);
            chart.getAxisRight().setAxisMinimum(0f);
            chart.getAxisLeft().setAxisMaximum(200f);
            chart.getAxisRight().setAxisMaximum(200f);

            // Index 0 is the oxygen set and index 1 the heart rate set, the order in which the
            // first run adds them.
            LineDataSet bloodOxygenSet = (LineDataSet) chart.getData().getDataSetByIndex(0);
            bloodOxygenSet.setLabel("　血氧飽和濃度　（ＳｐＯ２）　");

            LineDataSet heartRateSet = (LineDataSet) chart.getData().getDataSetByIndex(1);
            heartRateSet.setLabel("　心率　（Ｈｅａｒｔ　Ｒａｔｅ）　");

            // Circles are drawn only for fewer than 10 points: 9 readings get solid dots of radius
            // 6, while 10 readings get plain lines.
            if (dateLabels.size() < 10) {
                bloodOxygenSet.setCircleRadius(6.0f);
                bloodOxygenSet.setDrawCircleHole(false);
                bloodOxygenSet.setDrawCircles(true);

                heartRateSet.setCircleRadius(6.0f);
                heartRateSet.setDrawCircleHole(false);
                heartRateSet.setDrawCircles(true);
            } else {
                bloodOxygenSet.setDrawCircles(false);
                heartRateSet.setDrawCircles(false);
            }
            bloodOxygenSet.setValues(oxygenEntries);
            heartRateSet.setValues(heartRateEntries);

        } else {

            // First run: granularity 1 keeps labels on whole indexes, so each label maps to
            // exactly one reading time.
            xAxis.setGranularity(1f);

            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setLabelCount(4, false);

            // set minimum and maximum of both y axes
            chart.getAxisLeft().setAxisMinimum(0f);
            chart.getAxisRight().setAxisMinimum(0f);
            chart.getAxisLeft().setAxisMaximum(200f);
            chart.getAxisRight().setAxisMaximum(200f);

            // At most 25 x units are visible at once, so more readings need scrolling; this
            // replaces the 30 set in configureChart.
            chart.setVisibleXRangeMaximum(25f);

            LineDataSet bloodOxygenSet = new LineDataSet(oxygenEntries, "　血氧飽和濃度　（ＳｐＯ２）　");
            bloodOxygenSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            bloodOxygenSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            bloodOxygenSet.setDrawValues(false);
            bloodOxygenSet.setDrawFilled(false);
            bloodOxygenSet.setCircleColor(Color.rgb(255, 119, 1));
            bloodOxygenSet.setColor(Color.rgb(255, 119, 1));
            bloodOxygenSet.setValueTextSize(15f);
            bloodOxygenSet.setHighLightColor(Color.rgb(255, 119, 1));
            bloodOxygenSet.setLineWidth(4f);

            LineDataSet heartRateSet = new LineDataSet(heartRateEntries, "　心率　（Ｈｅａｒｔ　Ｒａｔｅ）　");
            // The heart rate set also uses the left axis, so both lines share one 0 to 200 scale.
            heartRateSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            heartRateSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            heartRateSet.setDrawValues(false);
            heartRateSet.setDrawFilled(false);
            heartRateSet.setCircleColor(Color.rgb(255, 0, 0));
            heartRateSet.setColor(Color.rgb(255, 0, 0));
            heartRateSet.setValueTextSize(15f);
            heartRateSet.setHighLightColor(Color.rgb(255, 0, 0));
            heartRateSet.setLineWidth(4f);

            if (dateLabels.size() < 10) {
                bloodOxygenSet.setCircleRadius(6.0f);
                bloodOxygenSet.setDrawCircleHole(false);
                bloodOxygenSet.setDrawCircles(true);

                heartRateSet.setCircleRadius(6.0f);
                heartRateSet.setDrawCircleHole(false);
                heartRateSet.setDrawCircles(true);
            } else {
                bloodOxygenSet.setDrawCircles(false);
                heartRateSet.setDrawCircles(false);
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(bloodOxygenSet);
            dataSets.add(heartRateSet);

            LineData lineData = new LineData(dataSets);

            chart.setData(lineData);
        }

        // notifyDataChanged recomputes the data's min and max, notifyDataSetChanged re-measures
        // the chart, and invalidate redraws. Without the first two, the chart keeps stale ranges
        // after setValues.
        chart.getData().notifyDataChanged();
        chart.notifyDataSetChanged();
        chart.invalidate();

        // The marker is rebuilt with the oxygen layout on every update, which resets any layout
        // chosen in onValueSelected.
        markerView = new ChartMarkerView(getActivity()
                .getApplicationContext(), R.layout.marker_view, chart.getRendererXAxis());
        chart.setMarker(markerView);
        markerView.setChartView(chart);
    }

    private void configureChart() {

        // An empty no-data text leaves the chart blank when there are no records.
        chart.setNoDataText("");
        chart.setOnChartGestureListener(this);
        chart.setOnChartValueSelectedListener(this);
        chart.setDrawGridBackground(false);

        Description description = chart.getDescription();
        description.setEnabled(false);

        chart.setTouchEnabled(true);
        chart.setVisibleXRangeMaximum(30f);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);

        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setWordWrapEnabled(true);
        l.setXOffset(20f);

        // Draws the records passed at construction or through setRecords.
        updateChartData();
    }

    @Override
    public void onDestroy() {

        Log.d("POChartFragment", "onDestroy");
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_po_chart, container, false);

        chart = view.findViewById(R.id.po_linechart);
        configureChart();

        return view;
    }

    // Overriding methods for OnChartGestureListener interface
    @Override
    public void onChartDoubleTapped(MotionEvent me1) {
    }

    /**
     * None of the gesture callbacks act; they exist because configureChart registers this fragment
     * as the gesture listener.
     */
    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
    }

    @Override
    public void onChartScale(MotionEvent me, float dX, float dY) {
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
    }

    // Overriding methods for OnChartValueSelectedListener interface
    @Override
    public void onNothingSelected() {
    }

    @Override
    public void onValueSelected(Entry e, Highlight highlight) {

        Log.d("POChartFragment", "onValueSelected " + highlight.getDataSetIndex());
        // Dataset 0, the oxygen line, gets marker_view and any other index gets marker_view2. The
        // popup style follows the tapped line until the next update resets it.
        markerView =
                (highlight.getDataSetIndex() == 0) ? new ChartMarkerView(getActivity()
                        .getApplicationContext(), R.layout.marker_view, chart.getRendererXAxis()) :
                        new ChartMarkerView(getActivity()
                                .getApplicationContext(), R.layout.marker_view2, chart.getRendererXAxis());
        markerView.setChartView(chart);
        chart.setMarker(markerView);
    }

    /**
     * Only stores the list; refreshChart must run before the chart shows it.
     */
    public void setRecords(List<OxygenReading> records) {
        this.records = records;
    }

    @Override
    public void onPause() {
        Log.d("POChartFragment", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d("POChartFragment", "onResume");
        super.onResume();
    }

    public void refreshChart() {
        updateChartData();
    }
}
