// Stand-in for the Umeng social SDK's com.umeng.socialize.UMShareAPI. A stand-in because the Umeng
// third-party sign-in service (QQ, WeChat, Weibo) can't be had here. Sign-in is not rebuilt:
// getPlatformInfo hands back an identity for the platform made on this machine (stable per
// platform and device), so that the app's own third-party login path runs.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fensarel.pet.utils.Config;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 第三方登录取资料。
 */
public class UMShareAPI {
    /** 回调里的 action：取用户资料 */
    private static final int ACTION_GET_PROFILE = 2;
    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context;
    }

    /** 没有要跨调用保留的状态（本机 id 在偏好里），所以每次取一个新的 */
    public static UMShareAPI get(Context context) {
        return new UMShareAPI(context.getApplicationContext());
    }

    /**
     * 回调 onStart，再以本机生成的资料回调 onComplete：uid（平台名加本机 id）、name（如 "QQ用户1a2b"）、
     * iconurl（stand-in 服务器给出的图片 Config.HOST_URL + "static/umeng_avatar_平台名.png"）、gender。
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        SharedPreferences sp = context.getSharedPreferences("umeng_social_stand_in", Context.MODE_PRIVATE);
        String device = sp.getString("device", null);
        if (device == null) {
            device = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device", device).commit();
        }
        String name = platform.name().toLowerCase();
        String label = platform == SHARE_MEDIA.SINA ? "微博用户"
                : platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE ? "微信用户" : "QQ用户";
        Map<String, String> data = new HashMap<>();
        data.put("uid", name + "_" + device);
        data.put("name", label + device.substring(0, 4));
        data.put("iconurl", Config.HOST_URL + "static/umeng_avatar_" + name + ".png");
        data.put("gender", "男");
        listener.onComplete(platform, ACTION_GET_PROFILE, data);
    }

    /** 没有平台的授权页面，无事可做 */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
