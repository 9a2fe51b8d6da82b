/*
 * Shows the guide screen. Tapping enter stores the current app version under the "guide"
 * preference key, opens MainUI and finishes, so Back from MainUI does not return here.
 */
package com.fensarel.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.utils.SPUtils;

/**
 * 引导页：SplashUI 在保存的 "guide" 版本与当前版本不同时打开。点“进入”记下当前版本并进入 MainUI。
 */
public class GuideUI extends BaseUI implements View.OnClickListener {

    private TextView tv_enter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_ui);
        setImmersiveStatusBar(false, ContextCompat.getColor(this, R.color.transparent));
        initUI();
        bindEvent();
    }

    @Override
    protected void initUI() {
        tv_enter = (TextView) findViewById(R.id.tv_enter);
    }

    @Override
    protected void bindEvent() {
        tv_enter.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_enter:
                // SplashUI compares this value with getVersion(); once saved, the guide is skipped
                // until the version changes.
                SPUtils.putSharePre(this, "guide", MyApplication.getInstance().getVersion());
                startActivity(new Intent(this, MainUI.class));
                finish();
                break;
        }
    }
}
