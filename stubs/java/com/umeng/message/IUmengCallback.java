// Stand-in for the Umeng push SDK's com.umeng.message.IUmengCallback. A stand-in because the Umeng
// push service can't be had here.
package com.umeng.message;

/**
 * 推送开关的结果回调。
 */
public interface IUmengCallback {
    void onSuccess();

    void onFailure(String s, String s1);
}
