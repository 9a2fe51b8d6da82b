/*
 * Shows the user's orders in four tabs: all, pending payment, pending shipment and pending
 * receipt. Each tab is a DingDanFragment built with "" for all orders and "0", "1", "2" for the
 * others. initFragment must run before bindEvent, which needs both the fragment list and the title
 * list to build the tabs and the pager adapter.
 */
package com.fensarel.pet.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fensarel.pet.R;
import com.fensarel.pet.adapter.DDFragmentAdapter;
import com.fensarel.pet.fragment.DingDanFragment;

import java.util.ArrayList;

/**
 * 我的订单
 */
public class MyDingDanUI extends BaseUI implements View.OnClickListener {

    private TextView tv_title;     //标题
    private ImageButton btn_back;      //返回

    private TabLayout tab_layout;
    private ViewPager vp_dingdan;
    private ArrayList<Fragment> fragmentArrayList;
    private FragmentManager fragmentManager;

    private ArrayList<String> titleList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dingdan_ui);
        setImmersiveStatusBar(true, ContextCompat.getColor(this,R.color.transparent));
        initUI();
        initFragment();
        bindEvent();
    }

    /**
     * The fragment list and the title list line up by index: fragment i is the page shown under
     * title i.
     */
    private void initFragment() {
        fragmentArrayList = new ArrayList<>();
        fragmentArrayList.add(DingDanFragment.newInstance(""));
        fragmentArrayList.add(DingDanFragment.newInstance("0"));
        fragmentArrayList.add(DingDanFragment.newInstance("1"));
        fragmentArrayList.add(DingDanFragment.newInstance("2"));
        fragmentManager = this.getSupportFragmentManager();

        titleList = new ArrayList<>();
        titleList.add("全部");
        titleList.add("待付款");
        titleList.add("待发货");
        titleList.add("待收货");
    }

    @Override
    protected void initUI() {
        btn_back = (ImageButton)findViewById(R.id.btn_back);
        tv_title = (TextView)this.findViewById(R.id.tv_title);
        btn_back.setVisibility(View.VISIBLE);
        tv_title.setText("我的订单");
        tab_layout = (TabLayout)findViewById(R.id.tab_layout);
        vp_dingdan = (ViewPager)findViewById(R.id.vp_dingdan);
    }

    @Override
    protected void bindEvent() {
        btn_back.setOnClickListener(this);
        // Tabs are added here, then setupWithViewPager links the tab row to the pager; after that,
        // the tabs come from the adapter's page titles.
        tab_layout.addTab(tab_layout.newTab().setText(titleList.get(0)));
        tab_layout.addTab(tab_layout.newTab().setText(titleList.get(1)));
        tab_layout.addTab(tab_layout.newTab().setText(titleList.get(2)));
        tab_layout.addTab(tab_layout.newTab().setText(titleList.get(3)));
        // The adapter receives titleList, which it can use to supply those page titles.
        DDFragmentAdapter mAdapter = new DDFragmentAdapter(fragmentManager, fragmentArrayList, titleList);
        vp_dingdan.setAdapter(mAdapter);
        tab_layout.setupWithViewPager(vp_dingdan);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Closes with the slide-out-to-right animation; the hardware back key below goes
                // through the same path.
                finish();
                overridePendingTransition(0, R.anim.out_from_right);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // Routes the hardware back key through the title back button, so both exits behave the
            // same.
            btn_back.performClick();
            return true;
        } else return super.onKeyDown(keyCode, event);
    }
}
