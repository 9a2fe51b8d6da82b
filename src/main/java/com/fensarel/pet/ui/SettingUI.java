/*
 * Settings screen that toggles push notifications, clears caches, opens the password, phone,
 * feedback and about screens, and logs out. initUI looks up the views. bindEvent makes this
 * activity the click listener for all of them, reads the push SDK's enabled state once into
 * isReceived to choose the toggle icon, and shows the current cache size. onClick dispatches on
 * view id. Feedback and about both open TwoPageUI and are told apart by the "flag" extra, 1 for
 * feedback and 0 for about. Back and the hardware back key finish with the exit animation.
 */
package com.fensarel.pet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.utils.AppUtils;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.ToastUtils;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;

/**
 * 设置相关
 */
public class SettingUI extends BaseUI implements View.OnClickListener {
    private ImageButton btn_back;
    private TextView tv_title;
    private ImageView iv_jieshou;
    private RelativeLayout rl_qingchuhuancun;
    private RelativeLayout rl_ghsj, rl_mimaxiugai, rl_yjfk, rl_gywm;
    private TextView tv_huancun;
    private TextView tv_login_out;

    /**
     * Read from the push SDK when the screen opens, so a tap turns push the other way.
     */
    private boolean isReceived = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_ui);
        setImmersiveStatusBar(true, ContextCompat.getColor(this,R.color.transparent));
        initUI();
        bindEvent();
    }

    @Override
    protected void initUI() {
        btn_back = (ImageButton) this.findViewById(R.id.btn_back);
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        btn_back.setVisibility(View.VISIBLE);
        tv_title.setText("设置");
        tv_huancun = (TextView) findViewById(R.id.tv_huancun);
        tv_login_out = (TextView) findViewById(R.id.tv_login_out);
        iv_jieshou = (ImageView) this.findViewById(R.id.iv_jieshou);
        rl_qingchuhuancun = (RelativeLayout) this.findViewById(R.id.rl_qingchuhuancun);
        rl_mimaxiugai=(RelativeLayout) this.findViewById(R.id.rl_mimaxiugai);
        rl_ghsj=(RelativeLayout) this.findViewById(R.id.rl_ghsj);
        rl_yjfk=(RelativeLayout) this.findViewById(R.id.rl_yjfk);
        rl_gywm=(RelativeLayout) this.findViewById(R.id.rl_gywm);
    }

    @Override
    protected void bindEvent() {
        btn_back.setOnClickListener(this);
        iv_jieshou.setOnClickListener(this);
        tv_login_out.setOnClickListener(this);
        rl_qingchuhuancun.setOnClickListener(this);
        rl_mimaxiugai.setOnClickListener(this);
        rl_ghsj.setOnClickListener(this);
        rl_gywm.setOnClickListener(this);
        rl_yjfk.setOnClickListener(this);
        // Both the flag and the icon come from this one read. onClick decides between enable and
        // disable from the flag and does not query the SDK again.
        isReceived = PushAgent.getInstance(this).isEnabled();
        iv_jieshou.setImageResource(isReceived ? R.mipmap.icon_jieshou_selected : R.mipmap.icon_jieshou_normal);
        // Reading the cache size may throw; the error is only printed, and tv_huancun keeps the
        // text from the layout.
        try {

            tv_huancun.setText(AppUtils.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back://返回
                finish();
                overridePendingTransition(0, R.anim.out_from_right);
                break;
            case R.id.iv_jieshou://接收推送通知
                // The SDK answers asynchronously through the callback, so isReceived does not
                // change until onSuccess runs; a second tap before then sends the same request
                // again.
                PushAgent mPushAgent = PushAgent.getInstance(this);
                // The flag and icon change once the SDK answers success, so a failed call leaves
                // them as they were.
                if (isReceived) {
                    mPushAgent.disable(new IUmengCallback() {
                        @Override
                        public void onSuccess() {
                            isReceived = false;
                            iv_jieshou.setImageResource(R.mipmap.icon_jieshou_normal);
                            ToastUtils.showShort(SettingUI.this, "不接收推送消息");
                        }

                        // A failure is ignored, and no toast tells the user.
                        @Override
                        public void onFailure(String s, String s1) {

                        }
                    });
                } else {
                    mPushAgent.enable(new IUmengCallback() {
                        @Override
                        public void onSuccess() {
                            isReceived = true;
                            iv_jieshou.setImageResource(R.mipmap.icon_jieshou_selected);
                            ToastUtils.showShort(SettingUI.this, "接收推送消息");
                        }

                        @Override
                        public void onFailure(String s, String s1) {

                        }
                    });
                }
                break;
            case R.id.rl_qingchuhuancun://清除缓存
                // Clearing runs only after the user confirms in the two-button dialog; cancel does
                // nothing.
                BaseDialogs.showTwoBtnDialog(this, "是否要清除缓存", "", new BaseDialogs.DialogClickListener() {
                    @Override
                    public void confirm() {
                        // The app's own cache is cleared first, then the image loader's disk and
                        // memory caches. The label is set to "0M" directly instead of being
                        // measured again.
                        AppUtils.clearAllCache(SettingUI.this);
                        ImageLoader.getInstance().clearDiskCache();
                        ImageLoader.getInstance().clearMemoryCache();
                        tv_huancun.setText("0M");
                        ToastUtils.showShort(SettingUI.this, "清除缓存成功");
                    }

                    @Override
                    public void cancel() {

                    }
                });

                break;
            case R.id.rl_mimaxiugai://密码修改
                startActivity(new Intent(this,PassWordEditUI.class));
                break;
            case R.id.rl_ghsj://更换手机
                startActivity(new Intent(this,PhoneEditUI.class));
                break;
            case R.id.rl_yjfk://意见反馈
                Intent intent1=new Intent (this,TwoPageUI.class);
                intent1.putExtra("flag",1);
                startActivity(intent1);
                break;
            case R.id.rl_gywm://关于我们
                Intent intent2=new Intent (this,TwoPageUI.class);
                intent2.putExtra("flag",0);
                startActivity(intent2);
                break;
            case R.id.tv_login_out://退出登录
                // Logout is left entirely to the application object, and this activity does not
                // call finish here.
                MyApplication.getInstance().quitLogin();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // As with the on-screen back button, the hardware key goes through performClick, so both
        // paths share the finish and the exit animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            btn_back.performClick();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
