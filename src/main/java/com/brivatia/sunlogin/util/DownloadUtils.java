/*
 * Wraps the NoHttp download queue and the package installer. downloadFile builds a request that
 * saves into the download path given by the app's storage factory, and queues it under one fixed
 * what code. It forwards start, finish and error to the app's own listener and drops progress and
 * cancel. prepareInstallApk then opens the finished file through a shareable Uri.
 */
package com.brivatia.sunlogin.util;

import android.app.Activity;
import android.content.Intent;

import com.brivatia.sunlogin.constants.StorageConstant;
import com.brivatia.sunlogin.factory.storage.StorageFactoryManager;
import com.brivatia.sunlogin.interfaces.DefaultDownloadListener;
import com.brivatia.sunlogin.nohttp.CallServer;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadRequest;

import java.io.File;

public class DownloadUtils {
    /**
     * The same what code is passed with every download and echoed back to the listener.
     */
    private static final int DOWNLOAD_WHAT = 0;

    /**
     * Queues url for download into the app's download folder as fileName (any earlier file of that
     * name is replaced); start, finish and error go to the listener.
     */
    public static void downloadFile(String url, String fileName, DefaultDownloadListener listener) {
        String folder = StorageFactoryManager.getInstance().getStoragePath(StorageConstant.DOWNLOAD_PATH);
        // false and true ask for no resumed range and for an existing file of the same name to be
        // deleted first.
        DownloadRequest request = NoHttp.createDownloadRequest(url, folder, fileName, false, true);
        CallServer.getDownloadInstance().add(DOWNLOAD_WHAT, request, new DownloadListener() {
            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                // The resume flag and the headers are dropped; the listener gets only the range
                // already present and the total size.
                listener.onStart(what, rangeSize, allCount);
            }

            @Override
            public void onProgress(int what, int progress, long fileCount) {
            }

            @Override
            public void onFinish(int what, String filePath) {
                listener.onFinish(what, filePath);
            }

            @Override
            public void onDownloadError(int what, Exception exception) {
                listener.onDownloadError(what, exception);
            }

            @Override
            public void onCancel(int what) {
            }
        });
    }

    /**
     * Hands the downloaded apk to the system installer.
     */
    public static void prepareInstallApk(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUtil.getUriForFile(activity, new File(path)), "application/vnd.android.package-archive");
        // The read grant lets the installer open the content Uri, and NEW_TASK starts the
        // installer in its own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
