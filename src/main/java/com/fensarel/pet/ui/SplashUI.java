/*
 * Runs the launch screen: it clears any previous session, shows the cached splash image and app
 * version, and after one second goes on to login and navigation. On API 23 and above it first runs
 * a runtime permission loop through checkPermiss, onRequestPermissionsResult, requestPermission2,
 * startToSetting and onActivityResult, which re-check until autoLogin is reached or the user
 * cancels. autoLogin either calls login or goes straight to sendGoto, and login ends in sendGoto
 * on success, failure and error. sendGoto opens MainUI or GuideUI and closes this screen.
 * MyReceiver stores the push registration id that login later sends as device_id.
 */
package com.fensarel.pet.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fensarel.pet.MyApplication;
import com.fensarel.pet.R;
import com.fensarel.pet.bean.UserInfo;
import com.fensarel.pet.utils.BaseDialogs;
import com.fensarel.pet.utils.Config;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.NetRestClient;
import com.fensarel.pet.utils.PermissionUtil;
import com.fensarel.pet.utils.SPUtils;
import com.fensarel.pet.utils.StringUtils;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class SplashUI extends BaseUI {
    private ImageView iv_welcome;
    /**
     * oldVersion holds the value stored under "guide", which sendGoto compares with the running
     * version. username and password are filled by autoLogin just before login reads them.
     */
    private String oldVersion, username, password;
    private MyReceiver myReceiver;
    private TextView tv_welcome;

    /**
     * Permissions checked on API 23 and up before login goes ahead; only the denied subset is
     * requested again.
     */
    private String[] REQUEST_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Maps a permission to the label shown in requestPermission2's dialog. It is built lazily in
     * the check-failure callback and dropped in onStop, so it may be null at any point.
     */
    private HashMap<String, String> permissionLabels;
    /**
     * Runs the one-second delayed start; onDestroy empties its queue so that step cannot fire
     * after the screen is gone.
     */
    private Handler handler = new Handler();
    /**
     * Request code for the app settings screen; onActivityResult matches it to run the permission
     * check again.
     */
    private static final int REQUEST_PERMISSION_SETTING = 8;
    /**
     * Request code used for every runtime permission request here; onRequestPermissionsResult
     * handles only results carrying it and passes the rest to the superclass.
     */
    private static final int REQUEST_PERMISSION_CODE_TAKE_PIC = 0x9;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_ui);
        setImmersiveStatusBar(false, ContextCompat.getColor(this, R.color.transparent));
        initUI();
        bindEvent();
        getSplash();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The null check keeps a single receiver registered across repeated resumes; it stays
        // registered until onDestroy.
        if (myReceiver == null) {
            myReceiver = new MyReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fensarel.pet.action.UPDATE_STATUS");
            registerReceiver(myReceiver, filter);
        }
    }

    /**
     * Fetches the start page list and caches the first entry's image URL. The picture is not shown
     * now, because bindEvent has already read the cache by the time this request starts, so a new
     * image appears on the next launch. Errors are ignored and the old cached URL stays.
     */
    private void getSplash() {
        Map<String, String> map = new HashMap<>();
        map.put("service", "user.startPage");
        mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject response) {
                if (response.optInt("ret") == 200) {
                    JSONArray pages = response.optJSONArray("data");
                    // Only index 0 is used; a missing or empty array, or an empty image value,
                    // leaves the cache unchanged.
                    if (pages != null && pages.length() > 0) {
                        String splashPic = pages.optJSONObject(0).optString("image");
                        if (!StringUtils.isEmpty(splashPic)) {
                            SPUtils.putSharePre(SplashUI.this, Config.SPLASH_PIC, splashPic);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void initUI() {
        // Clears both the in-memory user and the stored user JSON so no earlier session survives
        // this launch; login refills both only when it parses a user.
        MyApplication.getInstance().setUserInfo(null);
        SPUtils.removeSharePre(this,"userInfo");

        iv_welcome = (ImageView) findViewById(R.id.iv_welcome);
        tv_welcome = (TextView) findViewById(R.id.tv_welcome);

    }

    @Override
    protected void bindEvent() {
        tv_welcome.setText(MyApplication.getInstance().getVersion());
        String splash_pic = SPUtils.getSharePreStr(this, Config.SPLASH_PIC);
        if (!StringUtils.isEmpty(splash_pic)) {
            ImageLoader.getInstance().displayImage(splash_pic, iv_welcome);
        }
        SPUtils.putSharePre(this, "userIslogin", false);
        oldVersion = SPUtils.getSharePreStr(this, "guide");
        // After one second, devices below API 23 go straight to autoLogin because they have no
        // runtime permissions; newer devices check permissions first.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    autoLogin();
                } else {
                    checkPermiss();

                }
            }
        }, 1000);
    }

    /**
     * 检查权限
     */
    private void checkPermiss() {
        PermissionUtil.checkPermission(this, REQUEST_PERMISSIONS, new PermissionUtil.permissionInterface() {
            @Override
            public void success() {
                autoLogin();
            }

            @Override
            public void fail(List<String> deniedPermissions) {
                // The label map is rebuilt if onStop cleared it, then only the denied permissions
                // are requested. For example, with camera granted and storage denied, only storage
                // is asked for.
                if (permissionLabels == null) {
                    permissionLabels = new HashMap<>();
                    permissionLabels.put(Manifest.permission.CAMERA, "拍照");
                    permissionLabels.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储空间");
                }
                requestPermission(deniedPermissions.toArray(new String[deniedPermissions.size()]));
            }
        });


    }

    /**
     * 申请权限
     */
    private void requestPermission(String[] deniedPermissions) {
        PermissionUtil.requestPermissions(this, deniedPermissions, REQUEST_PERMISSION_CODE_TAKE_PIC);
    }

    /**
     * Builds the prompt from the labels still in the map; with both present the text reads "请允许拍照
     * 存储空间 权限请求". Confirm re-queries which permissions are still denied, so any granted in the
     * meantime are not asked again; cancel closes the splash.
     */
    private void requestPermission2(final String[] deniedPermissions) {
        StringBuilder sb = new StringBuilder();
        for (String deniedPermission : deniedPermissions) {
            if (permissionLabels != null) {
                String label = permissionLabels.get(deniedPermission);
                if (!TextUtils.isEmpty(label)) {
                    sb.append(label + " ");
                }
            }
        }
        BaseDialogs.showTwoBtnDialog(this, "请允许" + sb + "权限请求", "", new BaseDialogs.DialogClickListener() {
            @Override
            public void confirm() {
                List<String> deniedPermissions1 = PermissionUtil.findDeniedPermissions(SplashUI.this, deniedPermissions);
                PermissionUtil.requestPermissions(SplashUI.this, deniedPermissions1.toArray(new String[deniedPermissions1.size()]), REQUEST_PERMISSION_CODE_TAKE_PIC);
            }

            @Override
            public void cancel() {
                finish();
            }
        });
    }

    /**
     * Opens the system details page for this package. Returning from it arrives in
     * onActivityResult with REQUEST_PERMISSION_SETTING, which runs checkPermiss again; cancel
     * closes the splash.
     */
    private void startToSetting() {
        BaseDialogs.showTwoBtnDialog(this, "去设置界面开启权限？", "", new BaseDialogs.DialogClickListener() {
            @Override
            public void confirm() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
            }

            @Override
            public void cancel() {
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_CODE_TAKE_PIC) {
            if (PermissionUtil.verifyPermissions(grantResults)) {
                autoLogin();
            } else {
                // When shouldShowPermissions reports false, the user is sent to the settings page
                // instead of being asked again in-app.
                if (!PermissionUtil.shouldShowPermissions(this, permissions)) {
                    startToSetting();
                } else {
                    // Labels are removed for permissions the platform gives no rationale for, so
                    // the next dialog names only the rest.
                    for (String permission : permissions) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            if (permissionLabels != null) {
                                permissionLabels.remove(permission);
                            }
                        }
                    }
                    requestPermission2(permissions);
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //设置权限
            case REQUEST_PERMISSION_SETTING:
                checkPermiss();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Frees the labels whenever the screen stops; the failure callback in checkPermiss
        // recreates them if they are needed again.
        if (permissionLabels != null) {
            permissionLabels.clear();
            permissionLabels = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-running bindEvent refreshes the image and version and schedules another delayed
        // permission check and login.
        bindEvent();
    }

    /**
     * Loads the saved credentials; the "autologin" preference decides between a server login and
     * going straight to sendGoto.
     */
    private void autoLogin() {
        username = SPUtils.getSharePreStr(this, "userUserId");
        password = SPUtils.getSharePreStr(this, "userPassWord");
        boolean autologin = SPUtils.getSharePreBoolean(this, "autologin");
        if (autologin) {
            login();
        } else {
            sendGoto();
        }
    }


    /**
     * Logs in with the stored credentials and the device id saved by MyReceiver. Any non-200
     * reply, a body that yields no user, or a network error still ends in sendGoto, so the app
     * moves on without a logged-in user. A cancelled request does not move on.
     */
    private void login() {
        Map<String, String> map = new HashMap<>();
        map.put("service", "user.login");
        map.put("username", username);
        map.put("password", password);
        map.put("device_system", "android");
        map.put("device_id", SPUtils.getSharePreStr(this, Config.DEVIDE_ID));

        mCancelable = NetRestClient.post2Json(map, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response.optInt("ret") == 200) {
                    String data = response.optString("data");
                    UserInfo user = FastJsonTools.getBean(data, UserInfo.class);
                    // The parsed bean goes to the application and the raw JSON to preferences,
                    // only when parsing produced a user.
                    if (user != null) {
                        MyApplication.getInstance().setUserInfo(user);
                        SPUtils.putSharePre(SplashUI.this, "userInfo", data);
                    }
                    sendGoto();
                } else {
                    sendGoto();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                sendGoto();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
    }

    private void sendGoto() {
        // A stored guide value equal to the current version means the guide was already seen, so
        // MainUI opens; any other value opens GuideUI. finish then removes the splash from the
        // back stack in both cases.
        if (MyApplication.getInstance().getVersion().equals(oldVersion)) {

            closeFull();
            startActivity(new Intent(this, MainUI.class));
        } else
            startActivity(new Intent(this, GuideUI.class));

        finish();
    }

    /**
     * Leaves fullscreen mode before MainUI starts. The &= ~ step clears only the FLAG_FULLSCREEN
     * bit and keeps every other window flag; no-limits layout is then cleared separately.
     */
    private void closeFull() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * On an UPDATE_STATUS broadcast, saves the push registration id as the device id used by
     * login; an empty id is skipped, so an earlier stored id is kept.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String device_id = PushAgent.getInstance(SplashUI.this).getRegistrationId();
            if (!StringUtils.isEmpty(device_id)) {
                SPUtils.putSharePre(SplashUI.this, Config.DEVIDE_ID, device_id);
            }
        }
    }
}
