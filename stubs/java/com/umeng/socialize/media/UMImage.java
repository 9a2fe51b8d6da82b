// Stand-in for the Umeng social SDK's com.umeng.socialize.media.UMImage. A stand-in because the
// Umeng share service can't be had here.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * 分享用的图片：本地资源或网络地址。
 */
public class UMImage {
    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, String url) {
    }
}
