/*
 * Builds the flash-sale screen: a ViewPager of four Crash2Fargment pages tied to a TabLayout. Its
 * tabs use custom views from CrashFragmentAdapter, labelled from parallel state and time lists.
 * onCreateView must run initUI, then initData, then bindEvent, because binding needs both the
 * views and the lists. Selecting a tab redraws every tab's view and moves the pager, and the
 * search button opens SearchUI with flag 2.
 */
package com.fensarel.pet.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fensarel.pet.R;
import com.fensarel.pet.adapter.CrashFragmentAdapter;
import com.fensarel.pet.ui.SearchUI;

import java.util.ArrayList;

public class CrashFragment extends BaseFragment implements View.OnClickListener {
    private Context mContext;
    private View mView;
    private ImageButton btn_right1;
    private TabLayout tab_layout;
    private ViewPager vp_crash;
    private TextView tv_title;
    private FragmentManager fragmentManager;
    private ArrayList<Fragment> fragmentArrayList;
    private ArrayList<String> stateList;
    private ArrayList<String> timeList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_crash_ui1, null, false);
        initUI();
        initData();
        bindEvent();
        return mView;
    }

    private void initData() {
        // The fragment, state and time lists are parallel, indexed by tab position, and must stay
        // the same length; the last two pages both use type "2".
        fragmentArrayList = new ArrayList<>();
        fragmentArrayList.add(Crash2Fargment.newInstance("0"));
        fragmentArrayList.add(Crash2Fargment.newInstance("1"));
        fragmentArrayList.add(Crash2Fargment.newInstance("2"));
        fragmentArrayList.add(Crash2Fargment.newInstance("2"));
        // The pager's pages go through the activity's fragment manager rather than this fragment's
        // child manager.
        fragmentManager = getActivity().getSupportFragmentManager();

        stateList = new ArrayList<>();
        stateList.add("已结束");
        stateList.add("正在抢购");
        stateList.add("即将开始");
        stateList.add("即将开始");
        timeList = new ArrayList<>();
        timeList.add("10:00");
        timeList.add("12:00");
        timeList.add("10:00");
        timeList.add("12:00");

    }

    @Override
    protected void initUI() {
        tv_title = (TextView) mView.findViewById(R.id.tv_title);
        btn_right1 = (ImageButton) mView.findViewById(R.id.btn_right1);
        tv_title.setText("秒杀");
        btn_right1.setVisibility(View.VISIBLE);
        btn_right1.setImageResource(R.mipmap.btn_search);
        tab_layout = (TabLayout) mView.findViewById(R.id.tab_layout);
        vp_crash = (ViewPager) mView.findViewById(R.id.vp_crash);

    }

    @Override
    protected void bindEvent() {
        btn_right1.setOnClickListener(this);
        final CrashFragmentAdapter mAdapter = new CrashFragmentAdapter(
                mContext, fragmentManager, fragmentArrayList, stateList, timeList);
        // The adapter is final so that the tab listener below can ask it for tab views.
        vp_crash.setAdapter(mAdapter);
        tab_layout.setupWithViewPager(vp_crash);
        // This runs after setupWithViewPager, which makes the tabs from the adapter, so each tab
        // can get its custom view, and the tab already selected gets the selected style.
        for (int i = 0; i < tab_layout.getTabCount(); i++) {
            TabLayout.Tab tab = tab_layout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(mAdapter.getTabView(i, tab.isSelected()));
            }
        }
        tab_layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // For example, choosing tab 2 gives every tab its unselected view, then replaces
                // tab 2's view with the selected one and shows page 2.
                int index = tab.getPosition();
                for (int i = 0; i < tab_layout.getTabCount(); i++) {
                    TabLayout.Tab mtab = tab_layout.getTabAt(i);
                    if (mtab != null) {
                        mtab.setCustomView(null);
                        mtab.setCustomView(mAdapter.getTabView(i, false));
                    }
                }
                tab.setCustomView(null);
                tab.setCustomView(mAdapter.getTabView(index, true));
                // Moves the pager to the page of the chosen tab so the two stay in step.
                vp_crash.setCurrentItem(index);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right1:
                Intent intent=new Intent(mContext, SearchUI.class);
                intent.putExtra("flag",2);
                startActivity(intent);
                break;
        }
    }
}
