/*
 * Base callback class whose empty methods let subclasses override only the download events they
 * need.
 */
package com.brivatia.sunlogin.interfaces;

/**
 * Download callbacks of DownloadUtils.downloadFile, empty by default.
 */
public class DefaultDownloadListener {

    public void onStart(int what, long rangeSize, long allCount) {
    }

    public void onFinish(int what, String filePath) {
    }

    public void onDownloadError(int what, Exception exception) {
    }
}
