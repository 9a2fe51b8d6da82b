/*
 * Hosts two tabs for one trial report, platform reviews and user reviews, each a fragment built
 * from the "report_id" extra and placed in ceping_details_content. setTabFragment works in one
 * transaction: it hides every fragment created so far, then adds the chosen one under its tag on
 * first use or shows it again, and moves the underline view to that tab. Fragments are created on
 * first selection and kept, so switching tabs does not rebuild them.
 */
package com.fensarel.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.fensarel.pet.R;
import com.fensarel.pet.fragment.PingTaiCPFragment;
import com.fensarel.pet.fragment.YongHuCPFragment;
import com.umeng.socialize.UMShareAPI;

/**
 * 测评详情
 */
public class CePingDetailsUI extends BaseUI implements View.OnClickListener {

    private ImageButton btn_back;
    private LinearLayout ll_pingtai, ll_yonghu;
    private View view_pingtai, view_yonghu;

    private FragmentManager fragmentManager;
    // 平台测评Fragment
    private PingTaiCPFragment ptcpFragment;
    // 用户测评Fragment
    private YongHuCPFragment yhcpFragment;
    /**
     * Passed to both fragment factories; read once in initUI.
     */
    private String report_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ceping_details_ui);
        setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));
        initUI();
        bindEvent();
    }

    @Override
    protected void initUI() {
        report_id = getIntent().getStringExtra("report_id");
        fragmentManager = getSupportFragmentManager();
        // After a rotation the fragment manager has restored the tabs' fragments; they are reused.
        ptcpFragment = (PingTaiCPFragment) fragmentManager.findFragmentByTag("pingtai");
        yhcpFragment = (YongHuCPFragment) fragmentManager.findFragmentByTag("yonghu");
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        ll_pingtai = (LinearLayout) findViewById(R.id.ll_pingtai);
        ll_yonghu = (LinearLayout) findViewById(R.id.ll_yonghu);
        view_pingtai = findViewById(R.id.view_pingtai);
        view_yonghu = findViewById(R.id.view_yonghu);
    }

    @Override
    protected void bindEvent() {
        btn_back.setOnClickListener(this);
        ll_pingtai.setOnClickListener(this);
        ll_yonghu.setOnClickListener(this);

        // Opens on the platform tab. When the manager has restored that fragment, this shows it
        // instead of adding a second one.
        setTabFragment(0);
    }

    /**
     * 加载布局
     */
    private void setTabFragment(int index) {
        // Hiding first leaves at most the chosen created fragment visible after commit. An index
        // other than 0 or 1 commits with every fragment hidden and the underlines unchanged.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);

        switch (index) {
            case 0:
                view_pingtai.setVisibility(View.VISIBLE);
                view_yonghu.setVisibility(View.INVISIBLE);
                if (ptcpFragment == null) {
                    // 如果Fragment还未创建，则创建
                    ptcpFragment = PingTaiCPFragment.newInstance(report_id);
                    // This tag must match the one initUI looks up, or a restored fragment would
                    // not be found and a duplicate would be added.
                    transaction.add(R.id.ceping_details_content, ptcpFragment, "pingtai");
                } else {
                    // 显示之前已创建的Fragment
                    transaction.show(ptcpFragment);
                }
                break;
            case 1:
                view_pingtai.setVisibility(View.INVISIBLE);
                view_yonghu.setVisibility(View.VISIBLE);
                if (yhcpFragment == null) {
                    // 如果Fragment还未创建，则创建
                    yhcpFragment = YongHuCPFragment.newInstance(report_id);
                    transaction.add(R.id.ceping_details_content, yhcpFragment, "yonghu");
                } else {
                    // 显示之前已创建的Fragment
                    transaction.show(yhcpFragment);
                }
                break;
        }
        transaction.commit();
    }

    /**
     * 隐藏所有已创建的Fragment
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (ptcpFragment != null) {
            // 如果已创建，则隐藏
            transaction.hide(ptcpFragment);
        }
        if (yhcpFragment != null) {
            // 如果已创建，则隐藏
            transaction.hide(yhcpFragment);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(0, R.anim.out_from_right);
                break;
            case R.id.ll_pingtai:
                setTabFragment(0);
                break;
            case R.id.ll_yonghu:
                setTabFragment(1);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key reuses btn_back's handler for the same finish and exit animation, and
            // returns true to consume the event.
            btn_back.performClick();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the default handling, every activity result is also forwarded to UMShareAPI for
        // this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
