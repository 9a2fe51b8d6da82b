/*
 * Pages a list of fragments and builds custom tab views, each pairing a state line with a time
 * line. The fragment list sets the page count, and getTabView indexes stateList and timeList by
 * the same position, so each must hold at least as many entries as there are fragments.
 */
package com.fensarel.pet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fensarel.pet.R;

import java.util.ArrayList;
import java.util.List;

public class CrashFragmentAdapter extends FragmentPagerAdapter {
    private List<String> stateList;
    private List<String> timeList;
    private Context context;
    private ArrayList<Fragment> fragmentsList;

    public CrashFragmentAdapter(Context context, FragmentManager fm, ArrayList<Fragment> fragmentsList, List<String> stateList, List<String> timeList) {
        super(fm);
        this.stateList = stateList;
        this.timeList = timeList;
        this.context = context;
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



    @Override
    public CharSequence getPageTitle(int position) {
        // No page title is supplied here. Tab labels are built by getTabView instead.
        return null;
    }

    /**
     * Inflates a new tab view on every call. The selected tab uses darker text colors than
     * unselected tabs for both lines.
     */
    public View getTabView(int position, boolean isSelected) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_crash_date_ui, null);
        TextView tv_state = (TextView) view.findViewById(R.id.tv_state);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_state.setText(stateList.get(position));
        tv_time.setText(timeList.get(position));
        if(isSelected){
            tv_state.setTextColor(Color.parseColor("#333333"));
            tv_time.setTextColor(Color.parseColor("#000000"));
        }else{
            tv_state.setTextColor(Color.parseColor("#999999"));
            tv_time.setTextColor(Color.parseColor("#666666"));
        }
        return view;
    }



}
