/*
 * Implements the version-upgrade listener with empty bodies for cancel, confirm, download start,
 * finish, error and no-new-version. A subclass overrides only the steps it reacts to, and a direct
 * instance ignores them all.
 */
package com.brivatia.sunlogin.wrapper;

import com.brivatia.sunlogin.interfaces.IVersionUpgradeListener;

public class VersionUpgradeWrapper implements IVersionUpgradeListener {
    @Override
    public void onCancel() {

    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onFinish(int what, String filePath) {

    }

    @Override
    public void onStart(int what, long rangeSize, long allCount) {

    }

    @Override
    public void onDownloadError(int what, Exception exception) {

    }

    @Override
    public void onNoNewVersion() {

    }
}
