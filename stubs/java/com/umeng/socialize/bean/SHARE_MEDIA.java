// Stand-in for the Umeng social SDK's com.umeng.socialize.bean.SHARE_MEDIA (share targets and
// third-party sign-in platforms). A stand-in because the Umeng service can't be had here.
package com.umeng.socialize.bean;

/**
 * 分享与第三方登录的平台。
 */
public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA
}
