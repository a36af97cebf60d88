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

import e.b.a.a.c.i;
import e.b.a.a.d.j;
import e.b.a.a.d.k;
import e.b.a.a.d.l;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor takes the records list and there is no no-arg constructor, so the lint check for
 * that is suppressed.
 */
@SuppressLint("ValidFragment")
public class BpmChartFragment extends Fragment implements e.b.a.a.h.c_2, e.b.a.a.h.d_2 {

  private LineChart chart;
  /**
   * Static, so one marker reference is shared by every instance of this fragment.
   */
  private static ChartMarkerView markerView;
  private List<BpReading> records = new ArrayList<>();
  private List<j> systolicEntries = new ArrayList<>();
  private List<j> diastolicEntries = new ArrayList<>();
  private List<j> heartRateEntries = new ArrayList<>();
  private List<String> dateLabels = new ArrayList<>();

  BpmChartFragment(List<BpReading> records){
    this.records = records;
  }

  private void updateChart(){
    systolicEntries.clear();
    diastolicEntries.clear();
    heartRateEntries.clear();
    dateLabels.clear();
    for (BpReading record : records){

      // Each entry's x is its index in records, which is what lets the axis formatter map x back
      // to dateLabels.
      systolicEntries.add(new j(systolicEntries.size(), record.getSys()));
      diastolicEntries.add(new j(diastolicEntries.size(), record.getDia()));
      heartRateEntries.add(new j(heartRateEntries.size(), record.getBpm()));
      dateLabels.add(dateLabels.size(), record.getTime());

    }

    i xAxis = chart.getXAxis();
    // The formatter truncates x to an int, so 3.7 shows label 3. Indices below 0 or at or past the
    // label count show an empty string.
    xAxis.a((value, axis) -> {
      int index = (int) value;
      if (dateLabels.size()>index && index>=0) {
        return dateLabels.get(index);
      } else {
        return "";
      }
    });

    // When data already holds sets, the three sets are reused by index: 0 systolic, 1 diastolic, 2
    // heart rate, in the order added in the else branch. Only their entries are swapped, and the
    // styling stays.
    if (chart.getData() != null && ((k) chart.getData()).b() > 0) {
      chart.getAxisLeft().c(0f);
      chart.getAxisRight().c(0f);
      chart.getAxisLeft().b(200f);
      chart.getAxisRight().b(200f);
      l cateDestinySet = (l)((k)chart.getData()).a(0);
      l txDestinySet = (l)((k)chart.getData()).a(1);
      l bpmDestinySet = (l)((k)chart.getData()).a(2);
      // The cutoff is 10 readings. The same per-set settings are repeated in the creation branch
      // below, so a change here must be made there too.
      if (dateLabels.size()<10){
        cateDestinySet.c(false);
        cateDestinySet.d(6f);
        cateDestinySet.d(true);
        txDestinySet.c(false);
        txDestinySet.d(6f);
        txDestinySet.d(true);
        bpmDestinySet.c(false);
        bpmDestinySet.d(6f);
        bpmDestinySet.d(true);
      }else {
        cateDestinySet.d(false);
        txDestinySet.d(false);
        bpmDestinySet.d(false);
      }

      cateDestinySet.a(systolicEntries);
      txDestinySet.a(diastolicEntries);
      bpmDestinySet.a(heartRateEntries);
    } else {
      // This branch runs on the first update, while the chart has no data yet. setupChart set the
      // visible range to 30 just before, and this call lowers it to 25.
      xAxis.d(1f);
      xAxis.a(i.a.BOTTOM);
      //x轴显示数目控制
      xAxis.a(4,false);

      chart.getAxisLeft().c(0f);
      chart.getAxisRight().c(0f);

      chart.getAxisLeft().b(200f);
      chart.getAxisRight().b(200f);

      chart.setVisibleXRangeMaximum(25);

      // create a dataset and give it a type
      l cateDestinySet = new l(systolicEntries, "　收縮壓　（ＳＹＳ）　");
      cateDestinySet.a(e.b.a.a.c.j.a.LEFT);
      cateDestinySet.a(l.a.HORIZONTAL_BEZIER);
      cateDestinySet.a(false);
      cateDestinySet.b(false);
      cateDestinySet.h(-35071);
      cateDestinySet.f(-35071);
      cateDestinySet.b(15f);
      cateDestinySet.g(-35071);
      cateDestinySet.c(4f);

      l txDestinySet = new l(diastolicEntries, "　舒張壓　（ＤＩＡ）　");
      txDestinySet.a(e.b.a.a.c.j.a.LEFT);
      txDestinySet.a(l.a.HORIZONTAL_BEZIER);
      txDestinySet.a(false);
      txDestinySet.b(false);
      txDestinySet.h(Color.parseColor("#ffb798"));
      txDestinySet.f(Color.parseColor("#ffb798"));
      txDestinySet.b(15f);
      txDestinySet.g(Color.parseColor("#ffb798"));
      txDestinySet.c(4f);

      l bpmDestinySet = new l(heartRateEntries, "　心率　（Ｈｅａｒｔ　Ｒａｔｅ）　");
      bpmDestinySet.a(e.b.a.a.c.j.a.LEFT);
      bpmDestinySet.a(l.a.HORIZONTAL_BEZIER);
      bpmDestinySet.a(false);
      bpmDestinySet.b(false);
      bpmDestinySet.h(-65536);
      bpmDestinySet.f(-65536);
      bpmDestinySet.b(15f);
      bpmDestinySet.g(-65536);
      bpmDestinySet.c(4f);

      if (dateLabels.size()<10){
        cateDestinySet.c(false);
        cateDestinySet.d(6f);
        cateDestinySet.d(true);
        txDestinySet.c(false);
        txDestinySet.d(6f);
        txDestinySet.d(true);
        bpmDestinySet.c(false);
        bpmDestinySet.d(6f);
        bpmDestinySet.d(true);
      }else {
        cateDestinySet.d(false);
        txDestinySet.d(false);
        bpmDestinySet.d(false);
      }

      ArrayList<e.b.a.a.g.b.e_2> dataSets = new ArrayList<>();
      dataSets.add(cateDestinySet);
      dataSets.add(txDestinySet);
      dataSets.add(bpmDestinySet);

      k lineData = new k(dataSets);
      chart.setData(lineData);

    }

    ((k) chart.getData()).i();
    // let the chart know it's data changed
    chart.l();
    chart.invalidate();

    // A new marker with layout marker_view is set on every update, replacing any marker chosen in
    // the value-selected handler.
    markerView = new ChartMarkerView(
            h().getApplicationContext(),
            R.layout.marker_view, chart.getRendererXAxis());

    markerView.setChartView(chart);
    chart.setMarker(markerView);

  }

  @Override
  public void Z() {
    Log.d("BPMChartFragment", "onDestroy");
    super.Z();
  }

  @Override
  public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_bpm_chart, container, false);
    chart = view.findViewById(R.id.bpm_linechart);

    // setupChart ends by calling updateChart, so chart must be assigned and records set before
    // this point.
    setupChart();

    return view;
  }

  @Override
  public void a(MotionEvent me) {

  }

  @Override
  public void a(MotionEvent me, float dX, float dY) {

  }

  @Override
  public void a(MotionEvent me, MotionEvent me1, float velocityX, float velocityY) {

  }

  @Override
  public void a(MotionEvent me, e.b.a.a.h.b.a lastPerformedGesture) {

  }

  @Override
  public void a(j entry, e.b.a.a.f.c_2 h) {
    Log.d("BPMChartFragment", "onValueSelected " + h.b());
    // h.b() of 0 picks marker_view, 1 picks marker_view1, and any other value picks marker_view2.
    // A new marker is built on each selection.
    if(h.b()==0) {
      markerView = new ChartMarkerView(
              h().getApplicationContext(),
              R.layout.marker_view, chart.getRendererXAxis());
    } else if(h.b()==1) {
      markerView = new ChartMarkerView(
              h().getApplicationContext(),
              R.layout.marker_view1, chart.getRendererXAxis());
    } else {
      markerView = new ChartMarkerView(
              h().getApplicationContext(),
              R.layout.marker_view2, chart.getRendererXAxis());
    }


    markerView.setChartView(chart);
    chart.setMarker(markerView);
  }

  /**
   * This does not redraw; call refresh afterwards, or wait for resume, which rebuilds the chart.
   */
  public void setRecords(List<BpReading> records) {
    this.records = records;
  }

  @Override
  public void b(MotionEvent me) {

  }

  @Override
  public void b(MotionEvent me, float dX, float dY) {

  }

  @Override
  public void b(MotionEvent me, e.b.a.a.h.b.a lastPerformedGesture) {

  }

  @Override
  public void c(MotionEvent me) {

  }

  @Override
  public void d0() {
    Log.d("BPMChartFragment", "onPause");
    super.d0();
  }

  @Override
  public void e0() {
    Log.d("BPMChartFragment", "onResume");
    // The chart is rebuilt from the current records on every resume, before super.e0().
    updateChart();
    super.e0();
  }

  @Override
  public void f() {

  }

  public void refresh() {
    updateChart();
  }

  public void setupChart() {
    chart.setNoDataText("");
    //（必要）添加监听
    chart.setOnChartGestureListener(this);
    chart.setOnChartValueSelectedListener(this);
    //背景颜色
    chart.setDrawGridBackground(false);
    //设置描述Description
    chart.getDescription().a(false);
    // enable touch gestures
    chart.setTouchEnabled(true);
    //x轴坐标线（1）初始化
    i xAxis = chart.getXAxis();
    //x轴坐标线（1）轴标签位置
    xAxis.d(1f);
    xAxis.a(i.a.BOTTOM);

    chart.setVisibleXRangeMaximum(30);
    chart.setDragEnabled(true);
    chart.setScaleEnabled(true);

    //坐标线（2）获取
    e.b.a.a.c.e_2 legend = chart.getLegend();
    //坐标线（2）位置
    legend.a(e.b.a.a.c.e_2.g_2.BOTTOM);
    legend.a(e.b.a.a.c.e_2.d_2.LEFT);
    //坐标线（2）字体方向
    legend.a(e.b.a.a.c.e_2.e_3.HORIZONTAL);
    //坐标线（2）样式
    legend.a(e.b.a.a.c.e_2.c_2.CIRCLE);
    legend.b(true);
    //坐标线（2）起始位置偏移像素
    legend.a(20f);
    updateChart();

  }

}
