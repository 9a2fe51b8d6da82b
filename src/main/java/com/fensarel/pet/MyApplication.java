package com.fensarel.pet;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.fensarel.pet.bean.UserInfo;
import com.fensarel.pet.bean.VersionInfo;
import com.fensarel.pet.ui.BaseUI;
import com.fensarel.pet.ui.LoginUI;
import com.fensarel.pet.utils.FastJsonTools;
import com.fensarel.pet.utils.SPUtils;
import com.fensarel.pet.utils.SizeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import org.xutils.x;

/**
 * The application: starts xUtils, the image loader and push, and holds the logged-in member. The member
 * is kept in memory; after a restart it is read back from the "userInfo" preference, which the
 * log-in screens write with the server's answer.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private UserInfo userInfo;
    /** The newest version the server offers; nothing sets it yet. */
    private VersionInfo versionInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // The screens that are open keep the registration id as the device id they send.
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                sendBroadcast(new Intent("com.fensarel.pet.action.UPDATE_STATUS"));
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /** The logged-in member, or null. */
    public UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = FastJsonTools.getBean(SPUtils.getSharePreStr(this, "userInfo"), UserInfo.class);
        }
        return userInfo;
    }

    /** Sets the member in memory; null logs out (the caller drops the "userInfo" preference). */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public boolean isLogin() {
        return getUserInfo() != null;
    }

    /** Logs out: forgets the member and auto-login, closes every screen and opens LoginUI. */
    public void quitLogin() {
        setUserInfo(null);
        SPUtils.removeSharePre(this, "userInfo");
        SPUtils.putSharePre(this, "autologin", false);
        BaseUI.activityManager.clearStackExcept(LoginUI.class);
        Intent intent = new Intent(this, LoginUI.class);
        intent.putExtra("isExit", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /** The app's versionName. */
    public String getVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return new DeviceInfo();
    }

    /** The screen's size in pixels. */
    public class DeviceInfo {
        public int getScreenWidth() {
            return SizeUtils.getScreenWidth(MyApplication.this);
        }

        public int getScreenHeight() {
            return SizeUtils.getScreenHeight(MyApplication.this);
        }
    }
}
