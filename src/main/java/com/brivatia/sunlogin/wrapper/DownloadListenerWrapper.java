/*
 * Adapts the NoHttp download listener with empty bodies for start, progress, finish, error and
 * cancel, so a subclass overrides only the events it handles. The class is abstract, so it must be
 * subclassed even though every method has a body.
 */
package com.brivatia.sunlogin.wrapper;

import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.download.DownloadListener;

/**
 * 单个DownloadListener实现,只需覆写onStart()以及{@link #onFinish(int, String)}
 */
public abstract class DownloadListenerWrapper implements DownloadListener{
    @Override
    public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {

    }

    @Override
    public void onProgress(int what, int progress, long fileCount) {

    }

    @Override
    public void onFinish(int what, String filePath) {

    }

    @Override
    public void onDownloadError(int what, Exception exception) {

    }

    @Override
    public void onCancel(int what) {

    }
}
