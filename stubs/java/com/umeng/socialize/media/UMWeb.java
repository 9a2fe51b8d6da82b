// Stand-in for the Umeng social SDK's com.umeng.socialize.media.UMWeb. A stand-in because the
// Umeng share service can't be had here.
package com.umeng.socialize.media;

/**
 * 分享用的网页链接：地址、标题、缩略图、描述。
 */
public class UMWeb {
    public UMWeb(String url) {
    }

    public void setTitle(String title) {
    }

    public void setThumb(UMImage thumb) {
    }

    public void setDescription(String description) {
    }
}
