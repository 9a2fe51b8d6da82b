// Stand-in for the Umeng push SDK's com.umeng.message.IUmengRegisterCallback. A stand-in because the
// Umeng push service can't be had here.
package com.umeng.message;

/**
 * 推送注册的结果回调。
 */
public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
