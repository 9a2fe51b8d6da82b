/*
 * Shows three MyCePingFragment pages, built with arguments "0", "1" and "2", in a ViewPager under
 * three header tabs, with a cursor image one third of the screen wide sliding under the current
 * tab. onCreate runs initUI, InitImageView, InitFragment and bindEvent in that order, because the
 * cursor sizes and the fragment list must exist before the adapter and page listener are attached.
 * Tapping a header sets the page. The page listener then animates the cursor from the slot of
 * currIndex to the slot of the new page and records the new index.
 */
package com.fensarel.pet.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensarel.pet.R;
import com.fensarel.pet.adapter.MFragmentPagerAdapter;
import com.fensarel.pet.fragment.MyCePingFragment;

import java.util.ArrayList;

/*
 * 我的测评
 */
public class MyCePingUI extends BaseUI implements View.OnClickListener {

    private TextView tv_title;
    private ImageButton btn_back;
    private LinearLayout ll_shenqingzhong;
    private LinearLayout ll_yitongguo;
    private LinearLayout ll_weitongguo;
    private ImageView iv_cursor;
    private ViewPager viewpager_ny_ceping;
    /**
     * x of the first slot; it is only ever set to 0.
     */
    private int offset = 0;
    /**
     * Page the cursor currently rests under. Each animation starts from this page's slot.
     */
    private int currIndex = 0;// 当前页卡编号
    private int bmpW;// 横线图片宽度

    /**
     * x offsets of the second and third slots. Example: a 1080 px wide screen gives 360 and 720.
     */
    private int position_one;
    private int position_two;

    private FragmentManager fragmentManager;
    private ArrayList<Fragment> fragmentArrayList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_ceping_ui);
        setImmersiveStatusBar(true, getResources().getColor(R.color.transparent));
        initUI();
        InitImageView();
        InitFragment();
        bindEvent();
    }

    @Override
    protected void initUI() {
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        btn_back.setVisibility(View.VISIBLE);
        tv_title.setText("我的测评");
        ll_shenqingzhong = (LinearLayout) findViewById(R.id.ll_shenqingzhong);
        ll_yitongguo = (LinearLayout) findViewById(R.id.ll_yitongguo);
        ll_weitongguo = (LinearLayout) findViewById(R.id.ll_weitongguo);
        iv_cursor = (ImageView) findViewById(R.id.iv_cursor);
        viewpager_ny_ceping = (ViewPager) findViewById(R.id.viewpager_ny_ceping);
    }

    /**
     * 初始化图片位移像素
     */
    private void InitImageView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Integer division: 1080 gives 360, and 1081 also gives 360.
        bmpW = screenW / 3;
        setBmpW(iv_cursor, bmpW);
        offset = 0;

        // For a positive width this truncates to the same value as bmpW, so the slot step equals
        // the cursor width.
        position_one = (int) (screenW / 3.0);
        position_two = position_one * 2;
    }

    /**
     * 初始化Fragment
     */
    private void InitFragment() {
        fragmentArrayList = new ArrayList<Fragment>();
        fragmentArrayList.add(MyCePingFragment.newInstance("0"));
        fragmentArrayList.add(MyCePingFragment.newInstance("1"));
        fragmentArrayList.add(MyCePingFragment.newInstance("2"));

        fragmentManager = this.getSupportFragmentManager();
    }

    /**
     * Edits the view's existing layout params, so the view must already have params from its
     * layout.
     */
    private void setBmpW(ImageView imageView, int width) {
        ViewGroup.LayoutParams para;
        para = imageView.getLayoutParams();
        para.width = width;
        imageView.setLayoutParams(para);
    }

    @Override
    protected void bindEvent() {
        btn_back.setOnClickListener(this);
        ll_shenqingzhong.setOnClickListener(this);
        ll_weitongguo.setOnClickListener(this);
        ll_yitongguo.setOnClickListener(this);

        // Pages are served from the support fragment manager in list order, so page index i is
        // fragment i.
        viewpager_ny_ceping.setAdapter(new MFragmentPagerAdapter(fragmentManager, fragmentArrayList));
        viewpager_ny_ceping.addOnPageChangeListener(new MyOnPageChangeListener());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(0, R.anim.out_from_right);
                break;
            case R.id.ll_shenqingzhong:
                viewpager_ny_ceping.setCurrentItem(0);
                break;
            case R.id.ll_yitongguo:
                viewpager_ny_ceping.setCurrentItem(1);
                break;
            case R.id.ll_weitongguo:
                viewpager_ny_ceping.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            btn_back.performClick();
            return true;
        } else return super.onKeyDown(keyCode, event);
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * The translation is relative to the cursor's layout position at the first slot. Example
         * on 1080 px: going from page 1 to page 2 runs from 360 to 720.
         */
        public void onPageSelected(int position) {
            Animation animation = null;
            switch (position) {
                case 0:
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(position_one, 0, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position_two, 0, 0, 0);
                    }
                    break;
                case 1:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, position_one, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position_two, position_one, 0, 0);
                    }

                    break;
                case 2:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, position_two, 0, 0);
                    } else if (currIndex == 1) {
                        animation = new TranslateAnimation(position_one, position_two, 0, 0);
                    }
                    break;
            }
            // Updated before the animation starts, so the next page change begins from this slot.
            currIndex = position;
            // Without fill-after the cursor would jump back to the first slot when the animation
            // ends.
            animation.setFillAfter(true);// True:图片停在动画结束位置
            // Duration of the cursor slide in milliseconds.
            animation.setDuration(300);
            iv_cursor.startAnimation(animation);
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        public void onPageScrollStateChanged(int state) {

        }
    }
}
