/*
 * Backs a pager with fragments and tab titles that are added in pairs through addFragment, so
 * index i in both lists refers to the same page. getItem, getCount and getPageTitle each read
 * those lists by position.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class InfoPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();

    public InfoPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Appending to both lists together keeps them the same length, so a position valid for getItem
     * is also valid for getPageTitle.
     */
    public void addFragment(Fragment fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
