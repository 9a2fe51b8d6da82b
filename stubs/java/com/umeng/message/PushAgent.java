// Stand-in for the Umeng push SDK's com.umeng.message.PushAgent. A stand-in because the Umeng push
// service can't be had here: no message ever arrives; it keeps the on/off flag and a registration
// id made on this machine.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * 推送：开关（保存在本机）与设备注册 id（本机首次取时生成，之后不变）。
 */
public class PushAgent {
    private final SharedPreferences sp;

    private PushAgent(Context context) {
        sp = context.getSharedPreferences("umeng_push_stand_in", Context.MODE_PRIVATE);
    }

    /** 状态都在本机偏好里，所以每次取一个新的也一样 */
    public static PushAgent getInstance(Context context) {
        return new PushAgent(context.getApplicationContext());
    }

    public String getRegistrationId() {
        String id = sp.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("registration_id", id).commit();
        }
        return id;
    }

    /** 注册推送：和真的服务一样，结果在启动之后（一次网络往返之后）才回调，带上本机的注册 id */
    public void register(final IUmengRegisterCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(getRegistrationId());
            }
        }, 500);
    }

    public boolean isEnabled() {
        return sp.getBoolean("enabled", false);
    }

    public void enable(IUmengCallback callback) {
        sp.edit().putBoolean("enabled", true).commit();
        callback.onSuccess();
    }

    public void disable(IUmengCallback callback) {
        sp.edit().putBoolean("enabled", false).commit();
        callback.onSuccess();
    }
}
