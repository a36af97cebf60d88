/*
 * Pairs a chart page and a list page for oxygen readings in a tabbed pager. Both load either all
 * readings or only those between startDate and endDate. onCreate creates or reuses the two
 * children, and onCreateView wires the pager and tabs. setDateRange and deleteRecord reload data
 * into the children.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.po;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main2.health.db.oxygen.OxygenDatabase;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.InfoPagerAdapter;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.NoScrollViewPager;
import com.zenmerex.shane.drugs_new.main2.healthrecord.home.HealthRecordActivity;
import com.google.android.material.tabs.TabLayout;

/**
 * Hosts the oxygen chart and list pages with an optional date range. It owns the database opened
 * in onCreate and closed in onDestroy.
 */
public class PoInfoFragment extends Fragment {

    private NoScrollViewPager pager;
    private TabLayout tabs;
    private OxygenDatabase repository = null;
    private PoListFragment listFragment;
    private PoChartFragment chartFragment;
    /**
     * Both null means no range; startDate is null by default and endDate by its initializer.
     */
    private String startDate, endDate = null;
    /**
     * Static, so one value is shared by every instance and outlives them; it is updated on each
     * page selection.
     */
    public static int selectedPage;

    private void setupPager(NoScrollViewPager pager) {
        InfoPagerAdapter adapter = new InfoPagerAdapter(getChildFragmentManager());
        // Page 0 is the chart and page 1 the list, matching the tab icons set in onCreateView.
        adapter.addFragment(chartFragment, "");
        adapter.addFragment(listFragment, "");
        pager.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {

        Log.d("POInfoFragment", "onDestroy");
        super.onDestroy();
        // After this, setDateRange and deleteRecord must not be called, since both query the
        // closed database.
        repository.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_po_showinfo, container, false);

        pager = view.findViewById(R.id.po_pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectedPage = position;
            }
        });
        setupPager(pager);
        tabs = view.findViewById(R.id.po_tabs);
        tabs.setupWithViewPager(pager);
        // getTabAt relies on setupWithViewPager having created one tab per page, so setupPager
        // must run first.
        tabs.getTabAt(0).setIcon(R.drawable.ic_chart);
        tabs.getTabAt(1).setIcon(R.drawable.ic_list);

        return view;
    }

    public void setDateRange(String start, String end) {
        startDate = start;
        endDate = end;

        // Before onCreate has built the children, the range is only stored, and onCreate then uses
        // it for the first query.
        if (chartFragment == null || listFragment == null) return;

        // Either bound null means all readings; the query runs once for each child.
        if (startDate == null || endDate == null) {
            chartFragment.setRecords(repository.queryAll());
            listFragment.setItems(repository.queryAll());
        } else {
            chartFragment.setRecords(repository.queryRange(startDate, endDate));
            listFragment.setItems(repository.queryRange(startDate, endDate));
        }
        chartFragment.refreshChart();
        listFragment.refreshAdapter();
    }

    /**
     * Deletes by time and reloads only the chart, using the current range when both bounds are
     * set.
     */
    public void deleteRecord(String time) {
        repository.deleteByTime(time);
        if (startDate != null && endDate != null) {
            chartFragment.setRecords(repository.queryRange(startDate, endDate));
        } else {
            chartFragment.setRecords(repository.queryAll());
        }
        chartFragment.refreshChart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repository = new OxygenDatabase(getActivity(), HealthRecordActivity.userName);
        FragmentManager frgManager = getChildFragmentManager();
        // Reuses children registered under these tags in the child fragment manager; otherwise it
        // builds new ones from the current range.
        listFragment = (PoListFragment) frgManager.findFragmentByTag("POListFragment");
        if (listFragment == null) {
            listFragment = (startDate == null || endDate == null) ?
                    new PoListFragment(repository.queryAll()) :
                    new PoListFragment(repository.queryRange(startDate, endDate));
        }
        chartFragment = (PoChartFragment) frgManager.findFragmentByTag("POChartFragment");
        if (chartFragment == null) {
            chartFragment = (startDate == null || endDate == null) ?
                    new PoChartFragment(repository.queryAll()) :
                    new PoChartFragment(repository.queryRange(startDate, endDate));
        }
    }

    @Override
    public void onPause() {
        Log.d("POInfoFragment", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d("POInfoFragment", "onResume");
        super.onResume();
    }
}
