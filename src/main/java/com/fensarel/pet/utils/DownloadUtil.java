/*
 * Hands an APK download to the system DownloadManager. The class holds only a Context to reach
 * that service, and each downloadNewVersion call queues one separate request.
 */
package com.fensarel.pet.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * 新版本安装包下载：交给系统 DownloadManager 下到公共下载目录，通知栏显示进度，完成后可从通知打开安装。
 */
public class DownloadUtil {
    private final Context context;

    public DownloadUtil(Context context) {
        this.context = context;
    }

    /**
     * @param url      安装包地址
     * @param fileName 存到下载目录里的文件名
     */
    public void downloadNewVersion(String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once with the download id, which is not kept, so this class cannot
        // query or cancel the download later.
        manager.enqueue(request);
    }
}
