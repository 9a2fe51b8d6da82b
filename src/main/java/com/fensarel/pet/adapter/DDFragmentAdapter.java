package com.fensarel.pet.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages fragments with a title each (订单 / 搜索 tabs); the tab layout reads the titles from
 * getPageTitle, paired with the fragments by index.
 */
public class DDFragmentAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragmentsList;
    private List<String> titleList;

    public DDFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragmentsList, List<String> titleList) {
        super(fm);
        this.fragmentsList = fragmentsList;
        this.titleList = titleList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentsList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentsList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
