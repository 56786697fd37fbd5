/*
 * Callbacks for an upgrade check: no new version, the user's choice, then the download's progress
 * and result.
 */
package com.brivatia.sunlogin.interfaces;

public interface IVersionUpgradeListener {
    void onNoNewVersion();

    void onCancel();

    void onConfirm();

    void onStart(int what, long rangeSize, long allCount);

    void onFinish(int what, String filePath);

    void onDownloadError(int what, Exception exception);
}
