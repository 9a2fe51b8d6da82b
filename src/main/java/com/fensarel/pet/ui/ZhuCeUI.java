/*
 * Drives one screen that either registers a new account or resets a forgotten password, picked by
 * the integer "flag" intent extra (0 for registration, 1 for reset). initUI finds the views and
 * reads the flag, initData changes titles, hints and section visibility to match, and bindEvent
 * sends every click to onClick. A text watcher enables the submit button only while phone, code
 * and password are all filled in. The code button checks the phone, starts a 60 second countdown
 * and posts a send-code request. Submit checks the inputs and posts a register or reset request,
 * treating "ret" 200 as success and hiding the progress dialog when the request finishes.
 */
package com.fensarel.pet.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensarel.pet.R;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.Config;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.SPUtils;
import com.fensarel.pet.utils.StringUtils;
import com.fensarel.pet.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 注册
 */
public class ZhuCeUI extends BaseUI implements View.OnClickListener{

    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this instance, so an
     * older screen being destroyed cannot clear the reference a newer one set.
     */
    private static ZhuCeUI mYActivity;
    private EditText et_phone, et_yanzhengma, et_password, et_yaoqingma;
    private TextView tv_title, tv_yanzhengma, tv_zhuce;
    private ImageButton btn_back;
    /**
     * Countdown that drives the label and clickability of the send-code button between requests.
     */
    private TimeCount time;
    private String validate_code;
    private Dialog mDialog;
    /**
     * 0 selects registration and 1 selects password reset; getYanZhengMa treats any non-zero value
     * as reset.
     */
    private int flag = 0;
    private View view_yaoqingma;
    private LinearLayout ll_yaoqingma, ll_zhuce;
    private ImageView iv_switch;
    /**
     * Whether the password is shown as plain text, flipped on each iv_switch click.
     */
    private Boolean isShow = false;

    public static ZhuCeUI getInstance() {
        return mYActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhuce_ui);
        mYActivity = this;
        setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));
        // initUI must run first: it finds the views and reads flag, and both initData and
        // bindEvent use them.
        initUI();//初始化组建
        initData();
        bindEvent();//组建点击事件
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so onTick and onFinish cannot update views after the screen is gone.
        time.cancel();
        if (mYActivity == this) {
            mYActivity = null;
        }
    }


    private void initData() {
        // flag is read from the intent in initUI, so this must run after it.
        if (flag == 0) {
            tv_title.setText("注册");
            ll_zhuce.setVisibility(View.VISIBLE);
            ll_yaoqingma.setVisibility(View.VISIBLE);
            view_yaoqingma.setVisibility(View.VISIBLE);
            et_password.setHint("请输入密码");
            tv_zhuce.setText("注册");
        } else if (flag == 1) {
            tv_title.setText("忘记密码");
            ll_zhuce.setVisibility(View.GONE);
            ll_yaoqingma.setVisibility(View.GONE);
            view_yaoqingma.setVisibility(View.GONE);
            et_password.setHint("请输入新密码");
            tv_zhuce.setText("完成");
        }
    }

    @Override
    protected void initUI() {
        mDialog = BaseDialogs.alertProgress(this);
        // 60000 ms total with a tick every 1000 ms; a tick at 45500 ms remaining shows "45s"
        // because integer division drops the fraction.
        time = new TimeCount(60000, 1000);
        // When the extra is missing, the default 0 opens the screen in registration mode.
        flag = getIntent().getIntExtra("flag", 0);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_back.setVisibility(View.VISIBLE);
        // initData replaces this title when flag is 1.
        tv_title.setText("注册");
        tv_yanzhengma = (TextView) findViewById(R.id.tv_yanzhengma);
        tv_zhuce = (TextView) findViewById(R.id.tv_zhuce);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_yanzhengma = (EditText) findViewById(R.id.et_yanzhengma);
        et_password = (EditText) findViewById(R.id.et_password);
        et_yaoqingma = (EditText) findViewById(R.id.et_yaoqingma);
        iv_switch = (ImageView) findViewById(R.id.iv_switch);
        ll_zhuce = (LinearLayout) findViewById(R.id.ll_zhuce);
        ll_yaoqingma = (LinearLayout) findViewById(R.id.ll_yaoqingma);
        view_yaoqingma = findViewById(R.id.view_yaoqingma);
        // Only the three required fields are watched; the optional invite code does not affect the
        // submit button.
        et_phone.addTextChangedListener(mWatcher);
        et_yanzhengma.addTextChangedListener(mWatcher);
        et_password.addTextChangedListener(mWatcher);
    }
    TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable s) {
            // isNext is called only when the changed field is non-empty.
            if (!StringUtils.isEmpty(s.toString())) {
                isNext();
            }
        }
    };
    /**
     * Turns the submit button on, with the bg_login background, only when phone, code and password
     * are all non-empty after trimming. Otherwise it gets the normal background and is turned off.
     * Formats are checked later in onClick.
     */
    public void isNext() {
        String phone = et_phone.getText().toString().trim();
        String code = et_yanzhengma.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(code) || StringUtils.isEmpty(password)) {
            tv_zhuce.setBackgroundResource(R.mipmap.btn_next_normal);
            tv_zhuce.setEnabled(false);
        } else {
            tv_zhuce.setBackgroundResource(R.mipmap.bg_login);
            tv_zhuce.setEnabled(true);
        }
    }

    @Override
    protected void bindEvent() {
        btn_back.setOnClickListener(this);
        tv_yanzhengma.setOnClickListener(this);
        iv_switch.setOnClickListener(this);
        tv_zhuce.setOnClickListener(this);
        ll_zhuce.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through btn_back, so it finishes the screen with the same exit
        // animation as the on-screen button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            btn_back.performClick();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                // Called right after finish so the screen leaves with the out_from_right
                // animation.
                overridePendingTransition(0, R.anim.out_from_right);
                break;
            case R.id.iv_switch:
                if (!isShow) {
                    isShow = true;
                    // Combining the text class with the visible-password variation shows the
                    // characters; the password variation masks them again.
                    et_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    iv_switch.setImageResource(R.mipmap.icon_password_ming);
                } else {
                    isShow = false;
                    et_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    iv_switch.setImageResource(R.mipmap.icon_password_an);
                }
                break;
            case R.id.tv_zhuce:
                // The phone is sent as typed here; only the send-code button checks its format.
                String phone1 = et_phone.getText().toString().trim();
                String code = et_yanzhengma.getText().toString().trim();
                if (StringUtils.isEmpty(code)) {
                    ToastUtils.showShort(ZhuCeUI.this, "请输入验证码");
                    return;
                }
                // The code must match Config.codeMatch before any request is sent.
                if (!code.matches(Config.codeMatch)) {
                    ToastUtils.showShort(ZhuCeUI.this, "验证码错误，检查一下哦");
                    return;
                }
                String password = et_password.getText().toString().trim();
                if (!password.matches(Config.passwordMatch)) {
                    ToastUtils.showShort(ZhuCeUI.this, "密码需要在6-12字符哦");
                    return;
                }
                if (!NetUtils.hasNetwork(this)) {
                    ToastUtils.showShort(ZhuCeUI.this, getString(R.string.net_error));
                    return;
                }
                // The dialog is shown before the invite-code check, so that failure path dismisses
                // it itself; otherwise the request's onFinished hides it.
                mDialog.show();
                if (flag == 0) {
                    // The invite code is optional; when given it must be exactly 8 digits, so
                    // "12345678" passes and "1234567" or "1234567a" is rejected.
                    if (!StringUtils.isEmpty(et_yaoqingma.getText().toString().trim())) {
                        // 邀请码须为8位数字
                        if (!et_yaoqingma.getText().toString().trim().matches("^\\d{8}$")) {
                            mDialog.dismiss();
                            ToastUtils.showShort(ZhuCeUI.this, "邀请码错误，检查一下哦");
                            return;
                        }
                    }
                    register(phone1, code, password);
                } else if (flag == 1) {
                    forgetPwd(phone1, code, password);
                }
                break;
            case R.id.tv_yanzhengma:
                String phone = et_phone.getText().toString().trim();
                if (StringUtils.isEmpty(phone)) {
                    ToastUtils.showShort(ZhuCeUI.this, "请输入手机号");
                    return;
                }
                if (!phone.matches(Config.phoneMatch)) {
                    ToastUtils.showShort(ZhuCeUI.this, "手机号格式错误，检查下哦");
                    return;
                }
                // The countdown starts before the request; the failure paths in getYanZhengMa
                // cancel it and make the button clickable again.
                time.start();
                getYanZhengMa(phone);
                break;
            case R.id.ll_zhuce:
                Intent intent = new Intent(this, TwoPageUI.class);
                // TwoPageUI is opened with flag 2, and this screen stays on the back stack.
                intent.putExtra("flag", 2);
                startActivity(intent);
                break;
        }
    }

    /**
     * 修改密码
     */
    private void forgetPwd(final String phone, String code, final String password) {
        // Sends the phone, new password and code to "user.forgetpwd"; on ret 200 it shows a toast
        // and closes this screen.
        Map<String, String> map = new HashMap<String, String>();
        map.put("service", "user.forgetpwd");
        map.put("phone", phone);
        map.put("password", password);
        map.put("validate_code", code);
        // The request handle is stored in mCancelable, replacing any handle stored earlier.
        mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json.optInt("ret") == 200) {
                    ToastUtils.showShort(ZhuCeUI.this, "密码修改成功，请登录");
                    finish();
                } else {
                    ToastUtils.showError(ZhuCeUI.this, json, getString(R.string.service_error));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(ZhuCeUI.this, getString(R.string.service_error));
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the dialog shown in onClick is hidden
                // whatever the outcome.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
    }

    /**
     * 用户注册
     */
    private void register(final String phone, String code, final String password) {
        // The phone number is sent as the username, with the agreement flag fixed at "1".
        Map<String, String> map = new HashMap<String, String>();
        map.put("service", "user.register");
        map.put("username", phone);
        map.put("password", password);
        map.put("validate_code", code);
        // invite_code is added only when the field is non-empty; it was already checked as 8
        // digits in onClick.
        if (!StringUtils.isEmpty(et_yaoqingma.getText().toString().trim())) {
            map.put("invite_code", et_yaoqingma.getText().toString().trim());
        }
        map.put("agreement", "1");
        map.put("device_system", "android");
        // The device id is read from shared preferences under Config.DEVIDE_ID.
        map.put("device_id", SPUtils.getSharePreStr(this, Config.DEVIDE_ID));
        mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json.optInt("ret") == 200) {
                    // member_id is read from the response's "data" object.
                    String member_id = json.optJSONObject("data").optString("member_id");
                    // Saves the member id, phone, password and autologin flag, then opens ZhuCe2UI
                    // without finishing this screen.
                    SPUtils.putSharePre(ZhuCeUI.this, Config.MEMBER_ID, member_id);
                    SPUtils.putSharePre(ZhuCeUI.this, "userUserId", phone);
                    SPUtils.putSharePre(ZhuCeUI.this, "userPassWord", password);
                    SPUtils.putSharePre(ZhuCeUI.this, "autologin", true);
                    startActivity(new Intent(ZhuCeUI.this, ZhuCe2UI.class));
                } else {
                    ToastUtils.showError(ZhuCeUI.this, json, getString(R.string.service_error));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(ZhuCeUI.this, getString(R.string.service_error));
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
                // Same cleanup as in forgetPwd: it hides the progress dialog after any outcome.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });

    }

    /**
     * 获取验证码
     */
    private void getYanZhengMa(String phone) {
        if (NetUtils.hasNetwork(this)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("service", "user.sendCode");
            map.put("phone", phone);
            // The request type is "register" in registration mode and "update" otherwise.
            if (flag == 0) {
                map.put("type", "register");
            } else {
                map.put("type", "update");
            }
            mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject json) {
                    if (json.optInt("ret") == 200) {
                        ToastUtils.showShort(ZhuCeUI.this, "发送验证码成功");
                    } else {
                        // On a non-200 reply the countdown is stopped and the button reset to
                        // "重新发送", so the user can ask for a new code at once.
                        ToastUtils.showError(ZhuCeUI.this, json, "获取验证码失败");
                        time.cancel();
                        tv_yanzhengma.setText("重新发送");
                        tv_yanzhengma.setClickable(true);
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    // Network or server errors get the same reset as a rejected reply.
                    ToastUtils.showShort(ZhuCeUI.this, getString(R.string.service_error));
                    time.cancel();
                    tv_yanzhengma.setText("重新发送");
                    tv_yanzhengma.setClickable(true);
                }

                @Override
                public void onCancelled(CancelledException e) {
                }

                @Override
                public void onFinished() {
                }
            });
        } else {
            // Without a network no request is sent, and the countdown started in onClick is
            // cancelled.
            mDialog.dismiss();
            time.cancel();
            ToastUtils.showShort(ZhuCeUI.this, getString(R.string.net_error));
        }


    }

    /**
     * Inner class, so its callbacks can update tv_yanzhengma directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            tv_yanzhengma.setText("重新发送");
            tv_yanzhengma.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Each tick keeps the button unclickable; only onFinish or a failed send makes it
            // clickable again.
            tv_yanzhengma.setClickable(false);
            tv_yanzhengma.setText(millisUntilFinished / 1000 + "s");
        }
    }
}
