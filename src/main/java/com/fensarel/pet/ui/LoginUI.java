/*
 * Lets a user sign in either with a phone number and password or with a third-party account
 * authorized through UMShareAPI, then caches the returned profile and leaves the screen. For phone
 * login, onClick checks the fields, shows the progress dialog and calls login, whose callback
 * stores the profile in MyApplication and shared preferences. For third-party login, onClick
 * starts getPlatformInfo; umAuthListener turns the returned map into a LoginInfo and posts it
 * through MyHandler, which calls threeLogin to send it to the server. Both paths send the
 * "com.fensarel.areafrgment.update" broadcast and finish, and each request's onFinished dismisses
 * the shared mDialog. MyReceiver is registered in onResume and removed in onDestroy, and stores
 * the push registration ID that both requests send as device_id.
 */
package com.fensarel.pet.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.LoginInfo;
import com.fensarel.pet.bean.UserInfo;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.Config;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.NetUtils;
import com.fensarel.pet.utils.SPUtils;
import com.fensarel.pet.utils.StringUtils;
import com.fensarel.pet.utils.ToastUtils;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 登录界面
 *
 */
public class LoginUI extends BaseUI  implements View.OnClickListener {

    /**
     * Holds the most recently created instance, returned by getInstance; onDestroy clears it only
     * while it still points at that instance, so a newer screen's reference survives an older
     * one's teardown.
     */
    private static LoginUI mYActivity;
    private TextView tv_title,tv_denglu,tv_zhuce,tv_wangjimima;
    private ImageButton btn_back;
    private EditText et_username,et_password;
    private ImageView iv_switch;
    /**
     * True while the password field shows plain text; onClick flips it together with the input
     * type and the switch icon, so the three stay in step.
     */
    private boolean isShow=false;
    private ImageView iv_qq,iv_wx,iv_wb;
    /**
     * Progress dialog shared by every request and authorization: it is shown before each one and
     * dismissed by onFinished, by the auth listener's onError or onCancel, or when the platform
     * returns no username.
     */
    private Dialog mDialog;
    /**
     * Read from the "isExit" extra and false when the extra is absent; when true, both the back
     * action and a successful phone login open MainUI before finishing.
     */
    private boolean isExit;//是否要启动首页   true  启动
    //定义接收者名字
    private MyReceiver myReceiver;

    public static LoginUI getInstance() {
        return mYActivity;
    }
    /**
     * 注册广播动作---第一步
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The null check means the receiver is created and registered only once per instance,
        // although onResume runs every time the screen returns; it stays registered until
        // onDestroy.
        if (myReceiver == null) {
            myReceiver = new MyReceiver();
            IntentFilter filter = new IntentFilter();
            ////注册一个广播机制---第二步
            filter.addAction("com.fensarel.pet.action.UPDATE_STATUS");
            //注册广播---第三步
            registerReceiver(myReceiver, filter);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_ui);
        mYActivity = this;
        setImmersiveStatusBar(true, ContextCompat.getColor(this, R.color.transparent));
        initUI();
        bindEvent();
    }

    @Override
    protected void initUI() {
        mDialog = BaseDialogs.alertProgress(LoginUI.this);//加载框
        isExit=getIntent().getBooleanExtra("isExit",false);
        btn_back= (ImageButton) findViewById(R.id.btn_back);
        tv_title= (TextView) findViewById(R.id.tv_title);
        btn_back.setVisibility(View.VISIBLE);
        tv_title.setText("登录");
        tv_denglu= (TextView) findViewById(R.id.tv_denglu);
        tv_zhuce= (TextView) findViewById(R.id.tv_zhuce);
        tv_wangjimima= (TextView) findViewById(R.id.tv_wangjimima);
        et_username= (EditText) findViewById(R.id.et_username);
        et_password= (EditText) findViewById(R.id.et_password);
        iv_switch= (ImageView) findViewById(R.id.iv_switch);
        iv_qq= (ImageView) findViewById(R.id.iv_qq);
        iv_wx= (ImageView) findViewById(R.id.iv_wx);
        iv_wb= (ImageView) findViewById(R.id.iv_wb);

    }

    @Override
    protected void bindEvent() {
        btn_back.setOnClickListener(this);
        tv_denglu.setOnClickListener(this);
        tv_zhuce.setOnClickListener(this);
        tv_wangjimima.setOnClickListener(this);
        iv_switch.setOnClickListener(this);
        iv_qq.setOnClickListener(this);
        iv_wb.setOnClickListener(this);
        iv_wx.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_back:
                // Also reached from the hardware back key through onKeyDown, so both kinds of back
                // behave the same way.
                if(isExit){
                    startActivity(new Intent(this,MainUI.class));
                }
                finish();
                break;
            case R.id.iv_switch:
                // Switches between the visible-password and the password input types and swaps the
                // eye icon to match.
                if(!isShow){
                    isShow=true;
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//显示密码
                    iv_switch.setImageResource(R.mipmap.icon_password_ming);
                }else{
                    isShow=false;
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD);//隐藏密码
                    iv_switch.setImageResource(R.mipmap.icon_password_an);
                }
                break;
            case R.id.tv_denglu:
                // Both fields are trimmed, so input of only spaces counts as empty, and the
                // password is sent without leading or trailing spaces.
                String userName=et_username.getText().toString().trim();
                String passWord=et_password.getText().toString().trim();
                // The checks run in order: empty phone, phone format against Config.phoneMatch,
                // then empty password. The first one that fails shows a toast and returns, so no
                // request is sent.
                if (StringUtils.isEmpty(userName)) {
                    ToastUtils.showShort(this,"请输入手机号哦");
                    return;
                }
                if(!userName.matches(Config.phoneMatch)){
                   ToastUtils.showShort(this,"手机号格式不对哦");
                    return;
                }
                if (StringUtils.isEmpty(passWord)) {
                    ToastUtils.showShort(this,"请输入密码哦");
                    return;
                }
                // The dialog is shown only when a network is present, and login's onFinished
                // dismisses it; without a network only a toast appears.
                if (NetUtils.hasNetwork(LoginUI.this)) {
                    mDialog.show();
                    login(userName,passWord);//调用登录接口
                } else {
                    ToastUtils.showShort(this,getString(R.string.net_error));
                }
                break;
            case R.id.tv_zhuce:
                // Register and forgot-password both open ZhuCeUI, and the "flag" extra (0 or 1)
                // tells that screen which mode to use.
                Intent intent1=new Intent(this,ZhuCeUI.class);
                intent1.putExtra("flag",0);//注册
                startActivity(intent1);
                break;
            case R.id.tv_wangjimima:
                Intent intent2=new Intent(this,ZhuCeUI.class);
                intent2.putExtra("flag",1);//忘记密码
                startActivity(intent2);
                break;

            case R.id.iv_qq:
                // The dialog stays up through authorization. umAuthListener dismisses it on error,
                // cancel or a missing username; otherwise it remains until threeLogin finishes.
                // The result arrives through the onActivityResult forwarding below.
                mDialog.show();
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, umAuthListener);
                break;
            case R.id.iv_wx:
                mDialog.show();
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, umAuthListener);
                break;
            case R.id.iv_wb:
                mDialog.show();
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.SINA, umAuthListener);
                break;
        }
    }








    /**
     * Static nested handler that keeps only a weak reference, so a queued message does not hold
     * the activity strongly. A message with what 0 carries a LoginInfo; the handler checks the
     * username again, shows the dialog and calls threeLogin.
     */
    private static class MyHandler extends Handler {
        WeakReference<LoginUI> mActivity;

        MyHandler(LoginUI activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginUI theActivity = mActivity.get();
            switch (msg.what) {
                case 0:
                    LoginInfo info = (LoginInfo) msg.obj;
                    if (info == null || StringUtils.isEmpty(info.getUsername())) {
                        return;
                    }
                    theActivity.mDialog.show();
                    theActivity.threeLogin(info);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created in a field initializer, so it exists before any authorization callback can post to
     * it.
     */
    MyHandler myHandler = new MyHandler(this);


    /**
     * One listener serves all three third-party buttons; onComplete tells them apart by the
     * platform argument.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
          
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Each supported platform maps the same keys (uid, iconurl, name, gender) into a
            // LoginInfo and differs only in the register type "qq", "wechat" or "blog". Any other
            // platform leaves info null.
            LoginInfo info = null;
            if (platform == SHARE_MEDIA.QQ) {
                info = new LoginInfo(data.get("uid"),
                        data.get("iconurl"),
                        data.get("name"),
                        data.get("gender"), "qq");
            } else if (platform == SHARE_MEDIA.WEIXIN) {
                info = new LoginInfo(data.get("uid"),
                        data.get("iconurl"),
                        data.get("name"),
                        data.get("gender"), "wechat");
            } else if (platform == SHARE_MEDIA.SINA) {
                info = new LoginInfo(data.get("uid"),
                        data.get("iconurl"),
                        data.get("name"),
                        data.get("gender"), "blog");
            }
            // A null info or an empty username ends the flow here with the dialog dismissed, and
            // no server request is made.
            if (info == null || StringUtils.isEmpty(info.getUsername())) {
                mDialog.dismiss();
                return;
            }
            // The LoginInfo is handed to myHandler rather than passed straight to threeLogin, so
            // the request starts when the handler processes the message.
            Message message = myHandler.obtainMessage();
            message.obj = info;
            message.what = 0;
            myHandler.sendMessage(message);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
            ToastUtils.showShort(LoginUI.this, "授权失败");
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            ToastUtils.showShort(LoginUI.this, "授权取消");
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    };




    /**
     * 三方登录
     */
    private void threeLogin(final LoginInfo info) {

        // register_type tells the server which platform the account came from, and device_id is
        // read from the preference key Config.DEVIDE_ID that MyReceiver writes.
        Map<String, String> map = new HashMap<>();
        map.put("service", "user.threeLogin");
        map.put("username", info.getUsername());
        map.put("avatar", info.getAvatar());
        map.put("nickname", info.getNickname());
        map.put("register_type", info.getRegister_type());
        map.put("device_id", SPUtils.getSharePreStr(this, Config.DEVIDE_ID));
        map.put("device_system", "android");


        // The request handle is kept in mCancelable; the callbacks below decide where the screen
        // goes next.
        mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                // Only ret 200 counts as success. The same data string is parsed twice: as
                // LoginInfo for member_id and is_first, and as UserInfo for the application cache.
                // It is also saved raw under "userInfo".
                if (json.optInt("ret") == 200) {
                    String data = json.optString("data");
                    LoginInfo userInfo = FastJsonTools.getBean(data, LoginInfo.class);
                    if (userInfo != null) {
                        int is_first = userInfo.getIs_first();
                        SPUtils.putSharePre(LoginUI.this, Config.MEMBER_ID, userInfo.getMember_id());//保存memberId到缓存中
                        MyApplication.getInstance().setUserInfo(FastJsonTools.getBean(data, UserInfo.class));
                        SPUtils.putSharePre(LoginUI.this, "userInfo", data);
                        // is_first 1 opens ZhuCe2UI with the original platform info as the "info"
                        // extra; any other value opens MainUI. Either way the broadcast is sent
                        // and this screen finishes.
                        if (is_first == 1) {//未注册，跳转注册页面
                            Intent intent = new Intent(LoginUI.this, ZhuCe2UI.class);
                            intent.putExtra("info", info);
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(LoginUI.this, MainUI.class));
                        }
                        //发送广播，刷新领养区列表数据
                        Intent intent=new Intent("com.fensarel.areafrgment.update");
                        sendBroadcast(intent);
                        finish();//结束本界面
                    } else {
                        // If data does not parse, the screen stays open with no toast and only the
                        // dialog is dismissed.
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                    }
                } else {
                    // For a non-200 ret, the response and a fallback message go to
                    // ToastUtils.showError.
                    ToastUtils.showError(LoginUI.this, json, "登录失败，请重试");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(LoginUI.this, getString(R.string.service_error));
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error, so the dialog is dismissed whichever way the
                // request ended.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
    }


    //-----------------------正常登录-----------------

    private void login(String userName,String passWord){
        Map<String, String> map = new HashMap<>();
        map.put("service", "user.login");
        map.put("username", userName);
        map.put("password", passWord);
        map.put("device_system", "android");
        // The device ID is whatever MyReceiver last saved under Config.DEVIDE_ID.
        map.put("device_id", SPUtils.getSharePreStr(this, Config.DEVIDE_ID));//友盟的设备ID

        mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                // On ret 200 the screen finishes even when data fails to parse; the cache and
                // preferences are written only if parsing returns a profile.
                if (json.optInt("ret") == 200) {
                    String data = json.optString("data");
                    //解析数据
                    UserInfo info = FastJsonTools.getBean(data, UserInfo.class);
                    if (info != null) {
                        MyApplication.getInstance().setUserInfo(info);//把数据保存到application里面去
                        SPUtils.putSharePre(LoginUI.this,"userInfo", data);
                        // Alongside the raw profile, the auto-login flag and the trimmed phone
                        // number and password are written to preferences.
                        SPUtils.putSharePre(LoginUI.this,"autologin", true);//保存自动登录状态
                        //保存用户名和密码
                        SPUtils.putSharePre(LoginUI.this,"userUserId", userName);
                        SPUtils.putSharePre(LoginUI.this,"userPassWord", passWord);
                    }

                    // Without isExit the screen only finishes, which returns to whatever activity
                    // is beneath it.
                    if(isExit){
                        startActivity(new Intent(LoginUI.this,MainUI.class));
                    }
                    //发送广播，刷新领养区列表数据
                    Intent intent=new Intent("com.fensarel.areafrgment.update");
                    sendBroadcast(intent);
                    finish();//结束本界面


                } else {
                    // For a non-200 ret, the fallback text reports a wrong phone number or
                    // password.
                    ToastUtils.showError(LoginUI.this, json, "手机号或密码错误");

                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(LoginUI.this, getString(R.string.service_error));
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
    }


    /**
     * 广播接收者---第一步
     * 得到设备ID
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //友盟SDK设备ID的获取
            String device_id = PushAgent.getInstance(LoginUI.this).getRegistrationId();
            // The intent's contents are not read; the ID comes from PushAgent, and an empty ID
            // leaves the stored value unchanged.
            if (!StringUtils.isEmpty(device_id)){
                SPUtils.putSharePre(LoginUI.this,Config.DEVIDE_ID, device_id);//保存当前设备的ID
            }

        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mYActivity == this) {
            mYActivity = null;
        }
        //取消注册---第四步
        if (myReceiver!=null){
            unregisterReceiver(myReceiver);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UMShareAPI needs this forwarding to deliver the authorization result to umAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {



        // Hardware back is routed through btn_back's click handling so the isExit rule applies,
        // and returning true consumes the key.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            //点击返回键
            btn_back.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
