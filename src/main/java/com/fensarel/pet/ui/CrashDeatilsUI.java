/*
 * Shows a flash-sale product detail screen with a banner of three fixed entries, a countdown view
 * and a quantity stepper. initUI binds the views, then bindEvent wires clicks, fills the banner
 * and appends the timer view into ll_time, so initUI must run first. The quantity lives only as
 * the text of tv_number; the minus and plus buttons parse it, change it by one and write it back.
 * The buy button opens ConfirmUI with flag 1 and no quantity.
 */
package com.fensarel.pet.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensarel.pet.R;
import com.fensarel.pet.banner.BannerBean;
import com.fensarel.pet.banner.BannerM;
import com.fensarel.pet.utils.TimerUtils;
import com.fensarel.pet.utils.ToastUtils;

import java.util.ArrayList;

//可抢购详情界面
public class CrashDeatilsUI extends BaseUI implements View.OnClickListener {
    private ImageButton btn_back;
    private TextView tv_title;
    private BannerM banner_store_details;
    private ArrayList<BannerBean> bannerList;
    private TextView tv_lijigoumai;
    private TextView tv_name;
    private TextView tv_des;
    private TextView tv_need_miaoshajia;
    private TextView tv_need_yuanjia;
    private TextView tv_guige;
    private TextView tv_jian;
    private TextView tv_number;
    private TextView tv_jia;
    private LinearLayout ll_time;
    private TextView tv_hour;
    private TextView tv_minute;
    private TextView tv_second;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crash_details_ui);
        setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));
        initUI();
        bindEvent();
    }

    @Override
    protected void initUI() {
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_back.setVisibility(View.VISIBLE);
        tv_title.setText("商品详情");

        banner_store_details = (BannerM) findViewById(R.id.banner_store_details);
        tv_lijigoumai = (TextView) findViewById(R.id.tv_lijigoumai);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_des = (TextView) findViewById(R.id.tv_des);
        tv_need_miaoshajia = (TextView) findViewById(R.id.tv_need_miaoshajia);
        tv_need_yuanjia = (TextView) findViewById(R.id.tv_need_yuanjia);
        tv_guige = (TextView) findViewById(R.id.tv_guige);
        tv_jian = (TextView) findViewById(R.id.tv_jian);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_jia = (TextView) findViewById(R.id.tv_jia);
        ll_time = (LinearLayout) findViewById(R.id.ll_time);

    }

    @Override
    protected void bindEvent() {
        btn_back.setOnClickListener(this);
        tv_jian.setOnClickListener(this);
        tv_jia.setOnClickListener(this);
        tv_lijigoumai.setOnClickListener(this);
        //======================================轮播图开始======================================
        bannerList = new ArrayList<>(4);
        BannerBean bean1 = new BannerBean("测试图片1", "", "");
        BannerBean bean2 = new BannerBean("测试图片2", "", "");
        BannerBean bean3 = new BannerBean("测试图片3", "", "");

        bannerList.add(bean1);
        bannerList.add(bean2);
        bannerList.add(bean3);
        // The banner is filled only when the layout has banner_store_details, and its item click
        // listener does nothing.
        if (banner_store_details != null) {
            banner_store_details.setBannerBeanList(bannerList)
                    .setOnItemClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    }).show();
        }
//======================================轮播图结束======================================
        //倒计时显示
        TextView tv = TimerUtils.getTimer(CrashDeatilsUI.this, 120000000L, "HH:mm:ss", R.drawable.timer_shape)
                .setTimerPadding(20, 20, 20, 20)
                .setTimerTextColor(Color.BLACK)
                .setTimerTextSize(48)
                .setTimerGapColor(Color.BLACK)
                .getmDateTv();
        ll_time.addView(tv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(0, R.anim.out_from_right);
                break;
            case R.id.tv_jian:
                // Integer.valueOf throws NumberFormatException if tv_number holds anything but an
                // integer, so the layout's initial text must be numeric.
                int count = Integer.valueOf(tv_number.getText().toString().trim());
                count = count - 1;
                // Going below 1 is refused: with "1" shown, count becomes 0, a toast appears and
                // the text stays "1".
                if (count <= 0) {
                    //弹出不能小于1件的提示
                    ToastUtils.showShort(CrashDeatilsUI.this, "选择商品数量不能小于1件");
                    return;
                }
                tv_number.setText(count + "");
                break;
            case R.id.tv_jia:
                int countPlus = Integer.valueOf(tv_number.getText().toString().trim());
                // There is no upper bound on the quantity.
                countPlus = countPlus + 1;
                tv_number.setText(countPlus + "");
                break;
            case R.id.tv_lijigoumai:
                Intent intent = new Intent(CrashDeatilsUI.this, ConfirmUI.class);
                //表示是可抢购确认订单
                intent.putExtra("flag", 1);
                startActivity(intent);
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The back key goes through btn_back so it finishes with the same exit animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            btn_back.performClick();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
