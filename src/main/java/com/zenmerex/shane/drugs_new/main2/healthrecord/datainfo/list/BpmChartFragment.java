/*
 * Shows blood pressure readings as three lines (systolic, diastolic and heart rate) plotted
 * against reading order. The readings come from the constructor or from setRecords. setupChart
 * configures the chart once the view exists. updateChart, called from setupChart, onResume and
 * refresh, rebuilds the entry lists from the readings. On the first build it creates the three
 * datasets; after that it swaps their values in place. Selecting a point makes onValueSelected
 * install a marker whose layout depends on which line was touched.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.list;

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
import com.zenmerex.shane.drugs_new.main2.health.db.bp.BpReading;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.ChartMarkerView;
import com.github.mikephil.charting.charts.LineChart;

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

/**
 * The app's constructor takes the records list, so the lint check for that is suppressed. The
 * system recreates the fragment through the no-arg constructor, with no records.
 */
@SuppressLint("ValidFragment")
public class BpmChartFragment extends Fragment implements OnChartGestureListener, OnChartValueSelectedListener {

  /**
   * Assigned in onCreateView; updateChart and onValueSelected dereference it, so they can only run
   * after the view has been created.
   */
  private LineChart chart;
  /**
   * Replaced on each updateChart and on each selection; the chart keeps the current one through
   * setMarker.
   */
  private ChartMarkerView markerView;
  /**
   * Readings in plotting order: reading i becomes x = i on every line.
   */
  private List<BpReading> records = new ArrayList<>();
  /**
   * The three entry lists and dateLabels are filled in parallel, so x positions and label indexes
   * line up. These same list objects back the datasets and are passed again to setValues on later
   * updates.
   */
  private List<Entry> systolicEntries = new ArrayList<>();
  private List<Entry> diastolicEntries = new ArrayList<>();
  private List<Entry> heartRateEntries = new ArrayList<>();
  private List<String> dateLabels = new ArrayList<>();

  /**
   * Used by BpmInfoFragment with the readings for its current date range.
   */
  BpmChartFragment(List<BpReading> records){
    this.records = records;
  }

  /**
   * Used when the system recreates the fragment. In that case records stays empty until setRecords
   * is called, so the chart draws no lines.
   */
  public BpmChartFragment() {
  }

  /**
   * Rebuilds the plotted values from records. The lists are cleared first because they are reused
   * across calls; without that, old points would be kept ahead of the new ones.
   */
  private void updateChart(){
    systolicEntries.clear();
    diastolicEntries.clear();
    heartRateEntries.clear();
    dateLabels.clear();
    for (BpReading record : records){

      // x is the list size before the add, giving 0, 1, 2 and so on. With three readings, each
      // line gets x = 0, 1, 2, and dateLabels holds their time strings at the same indexes.
      systolicEntries.add(new Entry(systolicEntries.size(), record.getSys()));
      diastolicEntries.add(new Entry(diastolicEntries.size(), record.getDia()));
      heartRateEntries.add(new Entry(heartRateEntries.size(), record.getBpm()));
      dateLabels.add(dateLabels.size(), record.getTime());

    }

    XAxis xAxis = chart.getXAxis();
    // Maps an x value back to its reading's time string. An x outside 0 to size-1, such as -1 or 3
    // with three readings, gives an empty label. ChartMarkerView reads this same formatter and
    // splits its output into date and time.
    xAxis.setValueFormatter((value, axis) -> {
      int index = (int) value;
      if (dateLabels.size()>index && index>=0) {
        return dateLabels.get(index);
      } else {
        return "";
      }
    });

    // The datasets already exist from an earlier call. Their styling is kept; only the 0–200 y
    // range, the circle settings and the new values are applied again.
    if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
      chart.getAxisLeft().setAxisMinimum(0f);
      chart.getAxisRight().setAxisMinimum(0f);
      chart.getAxisLeft().setAxisMaximum(200f);
      chart.getAxisRight().setAxisMaximum(200f);
      // Indexes 0, 1 and 2 are systolic, diastolic and heart rate, matching the order in which
      // they are added to dataSets below. onValueSelected picks its marker layout by the same
      // indexes.
      LineDataSet systolicSet = (LineDataSet) chart.getData().getDataSetByIndex(0);
      LineDataSet diastolicSet = (LineDataSet) chart.getData().getDataSetByIndex(1);
      LineDataSet heartRateSet = (LineDataSet) chart.getData().getDataSetByIndex(2);
      // With fewer than 10 readings, each point gets a solid dot of radius 6; with 10 or more, the
      // lines are drawn without dots. For example, 9 readings show dots and 10 do not.
      if (dateLabels.size()<10){
        systolicSet.setDrawCircleHole(false);
        systolicSet.setCircleRadius(6f);
        systolicSet.setDrawCircles(true);
        diastolicSet.setDrawCircleHole(false);
        diastolicSet.setCircleRadius(6f);
        diastolicSet.setDrawCircles(true);
        heartRateSet.setDrawCircleHole(false);
        heartRateSet.setCircleRadius(6f);
        heartRateSet.setDrawCircles(true);
      }else {
        systolicSet.setDrawCircles(false);
        diastolicSet.setDrawCircles(false);
        heartRateSet.setDrawCircles(false);
      }

      systolicSet.setValues(systolicEntries);
      diastolicSet.setValues(diastolicEntries);
      heartRateSet.setValues(heartRateEntries);
    } else {
      // First build: the chart has no data yet, so the axes are configured and the three datasets
      // are created. Granularity 1 keeps x labels on whole indexes, which the formatter's int cast
      // maps to readings.
      xAxis.setGranularity(1f);
      xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
      //x轴显示数目控制
      xAxis.setLabelCount(4,false);

      // Both y axes are fixed to the range 0–200, and all three lines are drawn against the left
      // one.
      chart.getAxisLeft().setAxisMinimum(0f);
      chart.getAxisRight().setAxisMinimum(0f);

      chart.getAxisLeft().setAxisMaximum(200f);
      chart.getAxisRight().setAxisMaximum(200f);

      // Asks for at most 25 x units on screen at once; readings beyond that are reached by
      // dragging, which setupChart enables.
      chart.setVisibleXRangeMaximum(25);

      // create a dataset and give it a type
      LineDataSet systolicSet = new LineDataSet(systolicEntries, "　收縮壓　（ＳＹＳ）　");
      // All three lines share the same settings apart from label and colour: left axis, horizontal
      // Bezier curves, no value labels, no fill and line width 4.
      systolicSet.setAxisDependency(YAxis.AxisDependency.LEFT);
      systolicSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
      systolicSet.setDrawValues(false);
      systolicSet.setDrawFilled(false);
      systolicSet.setCircleColor(-35071);
      systolicSet.setColor(-35071);
      systolicSet.setValueTextSize(15f);
      systolicSet.setHighLightColor(-35071);
      systolicSet.setLineWidth(4f);

      LineDataSet diastolicSet = new LineDataSet(diastolicEntries, "　舒張壓　（ＤＩＡ）　");
      diastolicSet.setAxisDependency(YAxis.AxisDependency.LEFT);
      diastolicSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
      diastolicSet.setDrawValues(false);
      diastolicSet.setDrawFilled(false);
      diastolicSet.setCircleColor(Color.parseColor("#ffb798"));
      diastolicSet.setColor(Color.parseColor("#ffb798"));
      diastolicSet.setValueTextSize(15f);
      diastolicSet.setHighLightColor(Color.parseColor("#ffb798"));
      diastolicSet.setLineWidth(4f);

      LineDataSet heartRateSet = new LineDataSet(heartRateEntries, "　心率　（Ｈｅａｒｔ　Ｒａｔｅ）　");
      heartRateSet.setAxisDependency(YAxis.AxisDependency.LEFT);
      heartRateSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
      heartRateSet.setDrawValues(false);
      heartRateSet.setDrawFilled(false);
      heartRateSet.setCircleColor(Color.RED);
      heartRateSet.setColor(Color.RED);
      heartRateSet.setValueTextSize(15f);
      heartRateSet.setHighLightColor(Color.RED);
      heartRateSet.setLineWidth(4f);

      // Same dot rule as in the update branch, so a first build and a later update look alike for
      // the same number of readings.
      if (dateLabels.size()<10){
        systolicSet.setDrawCircleHole(false);
        systolicSet.setCircleRadius(6f);
        systolicSet.setDrawCircles(true);
        diastolicSet.setDrawCircleHole(false);
        diastolicSet.setCircleRadius(6f);
        diastolicSet.setDrawCircles(true);
        heartRateSet.setDrawCircleHole(false);
        heartRateSet.setCircleRadius(6f);
        heartRateSet.setDrawCircles(true);
      }else {
        systolicSet.setDrawCircles(false);
        diastolicSet.setDrawCircles(false);
        heartRateSet.setDrawCircles(false);
      }

      // The order of these adds fixes the dataset indexes 0, 1 and 2 that the update branch and
      // onValueSelected rely on.
      ArrayList<ILineDataSet> dataSets = new ArrayList<>();
      dataSets.add(systolicSet);
      dataSets.add(diastolicSet);
      dataSets.add(heartRateSet);

      LineData lineData = new LineData(dataSets);
      chart.setData(lineData);

    }

    // Both the data and the chart are notified, so that limits and axes are recomputed after
    // values change in place; invalidate then redraws.
    chart.getData().notifyDataChanged();
    // let the chart know it's data changed
    chart.notifyDataSetChanged();
    chart.invalidate();

    // Each rebuild installs a fresh marker with the default layout, replacing any marker picked by
    // an earlier selection. This calls getActivity(), so it needs the fragment to be attached.
    markerView = new ChartMarkerView(
            getActivity().getApplicationContext(),
            R.layout.marker_view, chart.getRendererXAxis());

    // The marker needs the chart reference because ChartMarkerView reads the chart's x-axis
    // formatter through getChartView().
    markerView.setChartView(chart);
    chart.setMarker(markerView);

  }

  @Override
  public void onDestroy() {
    Log.d("BPMChartFragment", "onDestroy");
    super.onDestroy();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The chart is configured right after inflation, so updateChart first runs here and then again
    // in onResume.
    View view = inflater.inflate(R.layout.fragment_bpm_chart, container, false);
    chart = view.findViewById(R.id.bpm_linechart);

    setupChart();

    return view;
  }

  @Override
  public void onChartDoubleTapped(MotionEvent me) {

  }

  @Override
  public void onChartScale(MotionEvent me, float dX, float dY) {

  }

  @Override
  public void onChartFling(MotionEvent me, MotionEvent me1, float velocityX, float velocityY) {

  }

  @Override
  public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

  }

  @Override
  public void onValueSelected(Entry entry, Highlight h) {
    Log.d("BPMChartFragment", "onValueSelected " + h.getDataSetIndex());
    // h.getDataSetIndex() of 0 picks marker_view, 1 picks marker_view1, and any other value picks marker_view2.
    // A new marker is built on each selection.
    if(h.getDataSetIndex()==0) {
      markerView = new ChartMarkerView(
              getActivity().getApplicationContext(),
              R.layout.marker_view, chart.getRendererXAxis());
    } else if(h.getDataSetIndex()==1) {
      markerView = new ChartMarkerView(
              getActivity().getApplicationContext(),
              R.layout.marker_view1, chart.getRendererXAxis());
    } else {
      markerView = new ChartMarkerView(
              getActivity().getApplicationContext(),
              R.layout.marker_view2, chart.getRendererXAxis());
    }


    markerView.setChartView(chart);
    chart.setMarker(markerView);
  }

  /**
   * Only stores the list; the chart changes at the next updateChart, through refresh or onResume.
   */
  public void setRecords(List<BpReading> records) {
    this.records = records;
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

  @Override
  public void onPause() {
    Log.d("BPMChartFragment", "onPause");
    super.onPause();
  }

  @Override
  public void onResume() {
    Log.d("BPMChartFragment", "onResume");
    // The chart is rebuilt from the current records on every resume, before super.onResume().
    updateChart();
    super.onResume();
  }

  @Override
  public void onNothingSelected() {

  }

  /**
   * Entry point for BpmInfoFragment to redraw after setRecords. It needs the view to exist, since
   * updateChart uses chart.
   */
  public void refresh() {
    updateChart();
  }

  /**
   * Must be called after chart is assigned. It applies the one-time chart settings, then runs the
   * first build.
   */
  public void setupChart() {
    // An empty no-data text makes an empty record list show a blank chart.
    chart.setNoDataText("");
    //（必要）添加监听
    chart.setOnChartGestureListener(this);
    chart.setOnChartValueSelectedListener(this);
    //背景颜色
    chart.setDrawGridBackground(false);
    //设置描述Description
    chart.getDescription().setEnabled(false);
    // enable touch gestures
    chart.setTouchEnabled(true);
    //x轴坐标线（1）初始化
    XAxis xAxis = chart.getXAxis();
    //x轴坐标线（1）轴标签位置
    xAxis.setGranularity(1f);
    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

    chart.setVisibleXRangeMaximum(30);
    chart.setDragEnabled(true);
    chart.setScaleEnabled(true);

    //坐标线（2）获取
    Legend legend = chart.getLegend();
    //坐标线（2）位置
    legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
    legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
    //坐标线（2）字体方向
    legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
    //坐标线（2）样式
    legend.setForm(Legend.LegendForm.CIRCLE);
    legend.setWordWrapEnabled(true);
    //坐标线（2）起始位置偏移像素
    legend.setXOffset(20f);
    // The chart has no data yet at this point, so this call takes updateChart's branch that
    // creates the datasets.
    updateChart();

  }

}
