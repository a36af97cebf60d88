/*
 * Shows glucose readings in two tabs of a pager, a chart and a list, both fed from one
 * GlucoseDatabase for HealthRecordActivity.userName. onCreate opens the store and builds or finds
 * the two child fragments, and onDestroy closes the store. onCreateView wires the pager, its
 * adapter and the tab icons. setDateRange and deleteRecord re-query the store and push the results
 * into the children. A date range is applied only when both ends are non-null; otherwise all
 * readings are used.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.chart;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main2.health.db.glucose.GlucoseDatabase;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.InfoPagerAdapter;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.NoScrollViewPager;
import com.zenmerex.shane.drugs_new.main2.healthrecord.home.HealthRecordActivity;
import com.google.android.material.tabs.TabLayout;

public class GlsInfoFragment extends Fragment {

    /**
     * Opened in onCreate and closed in onDestroy; deleteRecord and the query branch of
     * setDateRange need it open.
     */
    private GlucoseDatabase store = null;
    private String startDate = null;
    private String endDate = null;

    /**
     * Static, so its value is shared by every instance; the pager listener updates it with the
     * selected page index.
     */
    public static int currentPage = 0;

    private NoScrollViewPager pager;
    private TabLayout tabs;
    private GlsChartFragment chartFragment;
    private GlsListFragment listFragment;

    /**
     * Adds the chart at page 0 and the list at page 1, the order the tab icons in onCreateView
     * rely on.
     */
    private void setupViewPager(NoScrollViewPager pager) {
        InfoPagerAdapter adapter = new InfoPagerAdapter(getChildFragmentManager());
        adapter.addFragment(chartFragment, "");
        adapter.addFragment(listFragment, "");
        pager.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        Log.d("GLSInfoFragment", "onDestroy");
        super.onDestroy();
        // The store is closed after super.onDestroy(), so nothing here may query it afterwards.
        store.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gls_showinfo, container, false);

        pager = view.findViewById(R.id.gls_pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setupViewPager(pager);

        tabs = view.findViewById(R.id.gls_tabs);

        // Creates one tab per adapter page; the two getTabAt calls below assume the two pages
        // added in setupViewPager.
        tabs.setupWithViewPager(pager);

        TabLayout.Tab tab = tabs.getTabAt(0);
        tab.setIcon(R.drawable.ic_chart);

        tab = tabs.getTabAt(1);
        tab.setIcon(R.drawable.ic_list);

        return view;
    }

    /**
     * The range is stored even when the children are not yet built, so a later onCreate or
     * deleteRecord still uses it.
     */
    public void setDateRange(String start, String end) {
        startDate = start;
        endDate = end;

        if (chartFragment == null || listFragment == null) return;

        // Each child receives the result of its own query call.
        if (start != null && end != null) {
            chartFragment.setRecords(store.queryRange(start, end));
            listFragment.setItems(store.queryRange(start, end));
        } else {
            chartFragment.setRecords(store.queryAll());
            listFragment.setItems(store.queryAll());
        }

        // Setting the records alone does not redraw; these calls push the new data into the views.
        chartFragment.refreshChart();
        listFragment.refreshAdapter();
    }

    /**
     * Deletes by time string, then reloads only the chart with the current range or all rows; the
     * list fragment's items are not reset here.
     */
    public void deleteRecord(String time) {
        store.deleteByTime(time);

        if (startDate != null && endDate != null) {
            chartFragment.setRecords(store.queryRange(startDate, endDate));
        } else {
            chartFragment.setRecords(store.queryAll());
        }

        chartFragment.refreshChart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The store is tied to the user name held statically by HealthRecordActivity.
        store = new GlucoseDatabase(getContext(), HealthRecordActivity.userName);

        FragmentManager fm = getChildFragmentManager();

        // Reuses a child already registered under this tag; otherwise builds one with the stored
        // range, or with all readings when no range is set.
        listFragment = (GlsListFragment) fm.findFragmentByTag("GLSListFragment");
        if (listFragment == null)
            if (startDate != null && endDate != null)
                listFragment = new GlsListFragment(store.queryRange(startDate, endDate));
            else
                listFragment = new GlsListFragment(store.queryAll());

        chartFragment = (GlsChartFragment) fm.findFragmentByTag("GLSChartFragment");
        if (chartFragment == null)
            if (startDate != null && endDate != null)
                chartFragment = new GlsChartFragment(store.queryRange(startDate, endDate));
            else
                chartFragment = new GlsChartFragment(store.queryAll());
    }

    @Override
    public void onPause() {
        Log.d("GLSInfoFragment", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d("GLSInfoFragment", "onResume");
        super.onResume();
    }
}
