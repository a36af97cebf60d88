/*
 * Plots a list of glucose readings as one line chart, using the MPAndroidChart library.
 * onCreateView finds the chart and calls setupChart, which sets up gestures, axes and the legend
 * and then calls updateChartData. updateChartData rebuilds the points and their time labels from
 * records. The first build creates the data set; later builds reuse data set 0 and only swap its
 * values. New records arrive through the constructor or setRecords, and refreshChart redraws them
 * once the view exists.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.chart;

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
import com.zenmerex.shane.drugs_new.main2.health.db.glucose.GlucoseReading;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.ChartMarkerView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class GlsChartFragment extends Fragment
        implements OnChartValueSelectedListener, OnChartGestureListener
{
    /**
     * Source rows for the chart; the constructor and setRecords swap the reference, and nothing
     * reads it until updateChartData runs.
     */
    private List<GlucoseReading> records = new ArrayList<>();
    /**
     * Kept in step with labels: the entry at x = i belongs to the label labels.get(i), because
     * both lists are cleared and filled in the same loop.
     */
    private List<Entry> entries = new ArrayList<>();
    private List<String> labels = new ArrayList<>();
    private LineChart chart;
    private ChartMarkerView marker;

    public GlsChartFragment(List<GlucoseReading> records) {
        this.records = records;
    }

    /**
     * Used when the system recreates the fragment; it starts with no records.
     */
    public GlsChartFragment() {
    }

    /**
     * Rebuilds entries and labels from records, then either reconfigures the existing data set or
     * builds a new one, and finally redraws and re-attaches a fresh marker. It needs chart to be
     * set and the fragment to be attached to an activity.
     */
    private void updateChartData() {
        entries.clear();
        labels.clear();

        for (GlucoseReading e : records) {
            // The y value is bg scaled by a factor chosen by unit: 100000 when unit is 0,
            // otherwise 1000. For example, bg 0.12 with unit 1 plots at 120. The axes are fixed to
            // 0..200, so scaled values above 200 fall outside the visible range.
            if (e.getUnit() == 0)
                entries.add(new Entry(entries.size(), e.getBg() * 100000));
            else
                entries.add(new Entry(entries.size(), e.getBg() * 1000));
            // Inserting at index labels.size() appends, so label i matches entry x = i.
            labels.add(labels.size(), e.getTime());
        }

        XAxis xAxis = chart.getXAxis();
        // Turns an x value back into a time label by truncating it to an int index. For example,
        // 2.0 maps to labels.get(2), while ticks before 0 or past the last reading get an empty
        // string.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int v = (int) value;
                if (labels.size() > v && v >= 0) {
                    return labels.get(v);
                } else
                    return "";
            }
        });

        // Chooses between reusing the data set from an earlier build and building the chart data
        // for the first time.
        if (chart.getData() != null &&
                chart.getData().getDataSetCount() > 0)
        {
            chart.getAxisLeft().setAxisMinimum(0f);
            chart.getAxisRight().setAxisMinimum(0f);
            chart.getAxisLeft().setAxisMaximum(200f);
            chart.getAxisRight().setAxisMaximum(200f);

            // Index 0 is the only data set this class adds, and it is a LineDataSet.
            LineDataSet set1 = (LineDataSet) chart.getData().getDataSetByIndex(0);
            set1.setLabel(" 血糖濃度　");

            // Shows solid dots of radius 6 only while there are fewer than 10 readings; 10 or more
            // draw the line alone.
            if (labels.size() < 10) {
                set1.setDrawCircleHole(false);
                set1.setCircleRadius(6f);
                set1.setDrawCircles(true);
            } else
                set1.setDrawCircles(false);

            // Replaces the old points with the rebuilt entries list.
            set1.setValues(entries);
        }
        else
        {
            // First build: x labels go below the chart, one per whole index, with about four
            // labels shown.
            xAxis.setGranularity(1f);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setLabelCount(4, false);

            chart.getAxisLeft().setAxisMinimum(0f);
            chart.getAxisRight().setAxisMinimum(0f);
            chart.getAxisLeft().setAxisMaximum(200f);
            chart.getAxisRight().setAxisMaximum(200f);
            // This runs after setupChart has set 30, so on the first build the visible range is
            // limited to 25 x units.
            chart.setVisibleXRangeMaximum(25);

            LineDataSet set1;
            set1 = new LineDataSet(entries, "　血糖濃度　（Ｇｌｕｃｏｓｅ）");
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            set1.setDrawValues(false);
            set1.setDrawFilled(false);
            set1.setCircleColor(Color.rgb(255, 119, 1));
            set1.setColor(Color.rgb(255, 119, 1));
            set1.setValueTextSize(15f);
            set1.setHighLightColor(Color.rgb(255, 119, 1));
            set1.setLineWidth(4f);

            if (labels.size() < 10) {
                set1.setDrawCircleHole(false);
                set1.setCircleRadius(6f);
                set1.setDrawCircles(true);
            } else
                set1.setDrawCircles(false);


            List<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            LineData data;
            data = new LineData(dataSets);

            chart.setData(data);
        }

        // The data recomputes its bounds, the chart recomputes its axes from them, and invalidate
        // then redraws. Without these calls the new values would not show.
        chart.getData().notifyDataChanged();
        chart.notifyDataSetChanged();
        chart.invalidate();

        // A new marker is made on every update and hooked to the chart's x-axis renderer.
        // getActivity() must be non-null here.
        marker = new ChartMarkerView(getActivity().getApplicationContext(), R.layout.marker_view,
                chart.getRendererXAxis());
        marker.setChartView(chart);
        chart.setMarker(marker);
    }

    /**
     * One-time chart setup, done after chart is assigned in onCreateView; it ends by loading the
     * data.
     */
    private void setupChart() {
        chart.setNoDataText("");
        // This fragment receives gesture and value-selection callbacks, but every one of those
        // methods is empty.
        chart.setOnChartGestureListener(this);
        chart.setOnChartValueSelectedListener(this);

        chart.setDrawGridBackground(false);

        Description description = chart.getDescription();
        description.setEnabled(false);

        chart.setTouchEnabled(true);


        XAxis xAxis = chart.getXAxis();
        xAxis.setGranularity(1f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        chart.setVisibleXRangeMaximum(30);


        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);

        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setWordWrapEnabled(true);
        l.setXOffset(20f);

        // The data is loaded last, so the dataset branch in updateChartData sees the axis and
        // legend settings already in place.
        updateChartData();
    }

    @Override
    public void onDestroy() {
        Log.d("GLSChartFragment", "onDestroy");
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_gls_chart, container, false);
        // chart must be assigned before setupChart, because every chart call below reads this
        // field.
        chart = view.findViewById(R.id.gls_linechart);
        setupChart();

        return view;
    }

    /**
     * All the gesture and selection callbacks below do nothing; they exist to satisfy the two
     * listener interfaces.
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {
    }

    /**
     * Only stores the list; the chart keeps showing the old data until refreshChart is called.
     */
    public void setRecords(List<GlucoseReading> records) {
        this.records = records;
    }

    @Override
    public void onPause() {
        Log.d("GLSChartFragment", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d("GLSChartFragment", "onResume");
        super.onResume();
    }

    /**
     * Needs onCreateView to have run first, because updateChartData dereferences chart.
     */
    public void refreshChart() {
        updateChartData();
    }
}
