/*
 * Hosts a two-tab pager for one user's blood pressure readings: tab 0 holds the chart fragment and
 * tab 1 the list fragment, both fed from BpDatabase queries. onCreate opens the database and
 * builds or recovers the two child fragments. onCreateView puts them in a pager that does not
 * swipe and labels the tabs with icons. setDateRange and deleteRecord later query again and push
 * the new readings into the children. onDestroy closes the database.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.list;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main2.health.db.bp.BpDatabase;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.InfoPagerAdapter;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.NoScrollViewPager;
import com.zenmerex.shane.drugs_new.main2.healthrecord.home.HealthRecordActivity;
import com.google.android.material.tabs.TabLayout;

public class BpmInfoFragment extends Fragment {

  /**
   * Static, so the last selected tab index is shared by every instance and outlives each one; the
   * page listener updates it.
   */
  public static int pageIndex = 0;
  private TabLayout tabs;
  private NoScrollViewPager pager;// 继承自ViewPager

  private BpDatabase repository = null;
  private BpmListFragment listFragment;
  private BpmChartFragment chartFragment;
  /**
   * Both start null. With either one null, every query falls back to queryAll.
   */
  private String startDate, endDate = null;

  /**
   * Adding the chart first and the list second fixes the tab indexes 0 and 1 that onCreateView
   * assigns icons to.
   */
  private void setupPager(androidx.viewpager.widget.ViewPager pager) {
    InfoPagerAdapter adapter = new InfoPagerAdapter(getChildFragmentManager());
    adapter.addFragment(chartFragment, "");
    adapter.addFragment(listFragment, "");
    pager.setAdapter(adapter);
  }

  @Override
  public void onDestroy() {
    Log.d("BPMInfoFragment", "onDestroy");
    super.onDestroy();
    // Closes the database that onCreate opened for this instance.
    repository.close();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_bpm_showinfo, container, false);

    pager = view.findViewById(R.id.bpm_pager);
    pager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(int i) {

      }

      @Override
      public void onPageScrolled(int i, float v, int i1) {

      }

      @Override
      public void onPageSelected(int i) {
        pageIndex = i;
      }
    });

    // The adapter must be set before setupWithViewPager, so that the tabs are created from its two
    // pages and getTabAt(0) and getTabAt(1) exist.
    setupPager(pager);

    //分頁標籤
    tabs = view.findViewById(R.id.bpm_tabs);
    tabs.setupWithViewPager(pager);

    //圖表icon
    tabs.getTabAt(0).setIcon(R.drawable.ic_chart);

    //列表icon
    tabs.getTabAt(1).setIcon(R.drawable.ic_list);

    return view;
  }

  public void setDateRange(String startDate, String endDate) {
    this.startDate = startDate;
    this.endDate = endDate;
    // Before onCreate() has run, both fragments are null. The range is still stored, and onCreate() uses it when
    // it builds the fragments.
    if (chartFragment != null && listFragment != null) {
      // A filter applies only when both dates are set; otherwise every reading is loaded. Each
      // child gets its own query result.
      if (startDate != null && endDate != null) {
        chartFragment.setRecords(repository.queryRange(startDate, endDate));
        listFragment.setRecords(repository.queryRange(startDate, endDate));
      } else {
        chartFragment.setRecords(repository.queryAll());
        listFragment.setRecords(repository.queryAll());
      }
      chartFragment.refresh();
      listFragment.refreshRecords();
    }
  }

  /**
   * Deletes by time string, queries again with the stored range and redraws the chart. It needs
   * onCreate to have run, since it uses repository and chartFragment.
   */
  public void deleteRecord(String time){
    repository.deleteByTime(time);
    if (startDate != null && endDate != null) {
      chartFragment.setRecords(repository.queryRange(startDate, endDate));
    } else {
      chartFragment.setRecords(repository.queryAll());
    }
    chartFragment.refresh();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Opens the database for the user name held by HealthRecordActivity.
    repository = new BpDatabase(getContext(), HealthRecordActivity.userName);
    FragmentManager fm = getChildFragmentManager();

    // Children are looked up by tag first. If none is found, a new one is built with the readings
    // for the stored range, or all readings if no range has been set yet.
    listFragment = (BpmListFragment) fm.findFragmentByTag("BPMListFragment");
    if (listFragment == null) {
      if (startDate != null && endDate != null) {
        listFragment = new BpmListFragment(repository.queryRange(startDate, endDate));
      } else {
        listFragment = new BpmListFragment(repository.queryAll());
      }
    }

    chartFragment = (BpmChartFragment) fm.findFragmentByTag("BPMChartFragment");
    if (chartFragment == null) {
      if (startDate != null && endDate != null) {
        chartFragment = new BpmChartFragment(repository.queryRange(startDate, endDate));
      } else {
        chartFragment = new BpmChartFragment(repository.queryAll());
      }
    }
  }

  @Override
  public void onPause() {
    Log.d("BPMInfoFragment", "onPause");
    super.onPause();
  }


  @Override
  public void onResume() {
    Log.d("BPMInfoFragment", "onResume");
    super.onResume();
  }
}
