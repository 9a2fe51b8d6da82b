/*
 * Serves fragments from a list by page index to a ViewPager. FragmentPagerAdapter calls getItem
 * only for pages its fragment manager does not already hold, so changing the list later does not
 * replace pages that were already created.
 */
package com.fensarel.pet.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages a fixed list of fragments without titles (我的测评).
 */
public class MFragmentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragmentsList;

    public MFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentsList) {
        super(fm);
        this.fragmentsList = fragmentsList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentsList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentsList.size();
    }
}
