/*
 * No-op NoHttp upload listener: every callback has an empty body, so it fits wherever an
 * OnUploadListener is required but no progress handling is wanted.
 */
package com.brivatia.sunlogin.nohttp;

import com.yolanda.nohttp.OnUploadListener;

/**
 * 文件上传  监听实现
 */

public class DefaultUploadListener implements OnUploadListener {

    @Override
    public void onStart(int what) {

    }

    @Override
    public void onCancel(int what) {

    }

    @Override
    public void onProgress(int what, int progress) {

    }

    @Override
    public void onFinish(int what) {

    }

    @Override
    public void onError(int what, Exception exception) {

    }
}
