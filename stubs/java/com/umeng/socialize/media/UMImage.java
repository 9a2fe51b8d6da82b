// Stand-in for the Umeng social SDK's com.umeng.socialize.media.UMImage. A stand-in because the
// Umeng share service can't be had here.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * 分享用的图片：本地资源或网络地址。
 */
public class UMImage {
    private final int resId;
    private final String url;

    public UMImage(Context context, int resId) {
        this.resId = resId;
        this.url = null;
    }

    public UMImage(Context context, String url) {
        this.resId = 0;
        this.url = url;
    }
}
