/*
 * Checks a customization-specific version endpoint, then either upgrades silently in the
 * background or shows dialogs, and finally downloads and installs the package. checkVersionUpgrade
 * wraps the whole flow in a Flowable and installs a bridge listener. The bridge forwards every
 * callback to the caller, emits false on no-update or cancel, and emits true once a download
 * finishes. The parsed result goes through checkCustomizationResult, either straight to upgrade()
 * or to dialogs whose buttons call back into upgrade() and the bridge. Downloads that finish while
 * connectStatus is true are parked in the delaySilent fields until setConnectStatus(false) shows a
 * countdown that installs them. Every dialog and installApk needs an Activity context and returns
 * silently with any other context.
 */
package com.brivatia.sunlogin.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.bean.CustomizationCheckVersionBean;
import com.brivatia.sunlogin.dialog.ConfirmDialog;
import com.brivatia.sunlogin.dialog.CustomDialog;
import com.brivatia.sunlogin.dialog.UpgradeCountDownDialog;
import com.brivatia.sunlogin.dialog.VersionUpgradeDialog;
import com.brivatia.sunlogin.interfaces.DefaultDownloadListener;
import com.brivatia.sunlogin.interfaces.IVersionUpgradeListener;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.CommandLinux;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.DownloadUtils;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.PackageManagerCompatP;
import com.brivatia.sunlogin.util.PermissionUtils;
import com.brivatia.sunlogin.util.RequestServiceUtils;
import com.brivatia.sunlogin.util.RootInstallUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.SubscribeUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionUpgradeManager {

    /**
     * Preference key holding the wall-clock millis of the last automatic check; it is read by
     * isSupportAutoCheck and written by saveAutoCheckTime.
     */
    private static final String CHECK_VERSION_TIME = "check_version_time";
    /**
     * The %s is filled with the version string passed to upgrade, so each version downloads to its
     * own file name.
     */
    private static final String APP_UPDATE_DOWN_FILE = "sunloginClient_%s.apk";
    /**
     * Keys read from the response JSON by customizationParseVersionUpdate, all of them inside the
     * DATAS object.
     */
    private static final String DATAS = "datas";
    private static final String DOWNLOADURL = "downloadurl";
    private static final String UPGRADE = "upgrade";
    private static final String LASTEST = "lastest";
    private static final String VERSION_LOG = "version_log";
    private final Context context;
    /**
     * When true, an up-to-date result shows an information dialog instead of notifying the bridge
     * with onNoNewVersion.
     */
    private final boolean isShowLatestDialog;
    /**
     * Subscription to the network check, disposed by stopUpgrade.
     */
    private Disposable versionCheckDisposable;
    private VersionUpgradeDialog upgradeDialog;
    private CustomDialog customDialog;
    /**
     * Receives all upgrade callbacks. Each checkVersionUpgrade subscription and each upgrade()
     * call replaces it, so only the most recent listener is notified.
     */
    private IVersionUpgradeListener bridgeListener;
    /**
     * Set when a customized download finished while connected. Together with the path and name
     * below, it holds the install until a disconnect is reported.
     */
    private boolean delaySilentInstall = false;
    private String delaySilentFilePath;
    private String delaySilentFileName;
    private UpgradeCountDownDialog countDownDialog;
    /**
     * Last value passed to setConnectStatus; while it is true, upgrade() parks the silent install
     * instead of running it.
     */
    private boolean connectStatus;
    private ConfirmDialog confirmDialog;
    /**
     * Pending storage-permission request started from the upgrade dialog, disposed by stopUpgrade.
     */
    private Disposable permissionWRDisposable;

    public VersionUpgradeManager(Context context, boolean isShowLatestDialog) {
        this.context = context;
        this.isShowLatestDialog = isShowLatestDialog;
    }

    /**
     * Returns a cold Flowable, so nothing is requested until subscription. If customization is
     * off, it completes without emitting a value. Network failures arrive as onError through
     * tryOnError. Confirm and download-error callbacks only reach the listener and do not end the
     * stream.
     */
    public Flowable<Boolean> checkVersionUpgrade(IVersionUpgradeListener listener, boolean isAutoCheck) {
        return Flowable.create((FlowableEmitter<Boolean> emitter) -> {
            // Each subscription gets its own bridge, bound to its emitter and listener.
            bridgeListener = new IVersionUpgradeListener() {
                @Override
                public void onNoNewVersion() {
                    if (listener != null) {
                        listener.onNoNewVersion();
                    }
                    // The isCancelled guard keeps late dialog or download callbacks from emitting
                    // to a disposed subscriber.
                    if (!emitter.isCancelled()) {
                        emitter.onNext(false);
                        emitter.onComplete();
                    }
                }

                @Override
                public void onCancel() {
                    if (listener != null) {
                        listener.onCancel();
                    }
                    if (!emitter.isCancelled()) {
                        emitter.onNext(false);
                        emitter.onComplete();
                    }
                }

                @Override
                public void onConfirm() {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }

                @Override
                public void onStart(int taskId, long startPoint, long totalLength) {
                    if (listener != null) {
                        listener.onStart(taskId, startPoint, totalLength);
                    }
                }

                @Override
                public void onFinish(int taskId, String filePath) {
                    if (listener != null) {
                        listener.onFinish(taskId, filePath);
                    }
                    if (!emitter.isCancelled()) {
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                }

                @Override
                public void onDownloadError(int taskId, Exception e) {
                    if (listener != null) {
                        listener.onDownloadError(taskId, e);
                    }
                }
            };
            if (Customization.getInstance().isCustomizable()) {
                customizationCheckVersionImp(isAutoCheck, emitter);
            } else {
                // The subscriber sees completion with no value, unlike the false emitted for "no
                // new version".
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    private void customizationCheckVersionImp(boolean isAutoCheck, FlowableEmitter<Boolean> emitter) {
        // Only failures reach the emitter here; a successful check ends the stream later through
        // the bridge callbacks.
        versionCheckDisposable = customizationCheckVersion()
                .compose(SubscribeUtils.switchSchedulers())
                .subscribe(versionUpgradeBean -> {
                            checkCustomizationResult(versionUpgradeBean, isAutoCheck);
                        },
                        throwable -> {
                            LogUtil.e("SunloginClient", " client version check error>>>>>>>>" + throwable.getMessage());
                            emitter.tryOnError(throwable);
                        });
    }

    /**
     * Sends the account, installed version name, license and customize key, and maps the raw
     * response string through customizationParseVersionUpdate.
     */
    public Flowable<CustomizationCheckVersionBean> customizationCheckVersion() {
        String appVersionName = UIUtils.getAppVersionName(context);
        String appLicense = ConfigUtils.getLicense();
        String customizeKey = Customization.getInstance().getCustomizeKey();
        return RequestServiceUtils.customizationVersionCheck(ConfigUtils.getAccount(), appVersionName, appLicense, customizeKey).map(this::customizationParseVersionUpdate);
    }

    /**
     * Never returns null. Empty input yields an unset bean, and a JSONException, such as a missing
     * datas object, is swallowed, leaving any fields already set. Missing keys default to "", 0,
     * "customize" and "". For example, {"datas":{"upgrade":1}} gives url "", upgrade 1, lastest
     * "customize" and log "".
     */
    public CustomizationCheckVersionBean customizationParseVersionUpdate(String result) {
        CustomizationCheckVersionBean bean = new CustomizationCheckVersionBean();
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject datas = jsonObject.getJSONObject(DATAS);
                bean.setDownloadUrl(datas.has(DOWNLOADURL) ? datas.getString(DOWNLOADURL) : "");
                bean.setUpgrade(datas.has(UPGRADE) ? datas.getInt(UPGRADE) : 0);
                bean.setLastest(datas.has(LASTEST) ? datas.getString(LASTEST) : "customize");
                bean.setVersionLog(datas.has(VERSION_LOG) ? datas.getString(VERSION_LOG) : "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * A false arriving after true is what triggers the countdown for a parked silent install.
     */
    public void setConnectStatus(boolean isConnect) {
        connectStatus = isConnect;
        upgradeTimeDialog();
    }

    private void checkCustomizationResult(CustomizationCheckVersionBean versionBean, boolean isAutoCheck) {
        // Silent upgrade needs an automatic check, root or a system signature, an offered upgrade,
        // and write permission already granted. Without the permission, even rooted devices fall
        // back to the dialogs.
        if (isAutoSilentUpgrade(versionBean, isAutoCheck) && PermissionUtils.hasWriteStoragePermission(context)) {
            upgrade(versionBean.getDownloadUrl(), versionBean.getLastest(), bridgeListener);
        } else {
            showCustomizationCheckResult(versionBean, isAutoCheck);
        }
    }

    private void showCustomizationCheckResult(CustomizationCheckVersionBean result, boolean isAuto) {
        // An upgrade value of 0 with the dialog wanted shows the info dialog. A nonzero value
        // shows the upgrade dialog. A value of 0 without the dialog notifies onNoNewVersion, which
        // emits false.
        if (result.getUpgrade() == 0 && isShowLatestDialog) {
            noNewerVersionFound();
        } else if (result.getUpgrade() != 0) {
            newerVersionFound(result, isAuto);
        } else {
            if (bridgeListener != null) {
                bridgeListener.onNoNewVersion();
            }
        }
    }

    private void noNewerVersionFound() {
        if (!isActivityContext()) {
            return;
        }
        // The dialog is created once and reused; its texts are reset on every call, and show is
        // skipped while it is already visible.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(context);
        }
        confirmDialog.setTitleText(context.getString(R.string.dialog_title_common));
        confirmDialog.setMessageText(context.getString(R.string.latest_version_tips));
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    private void newerVersionFound(CustomizationCheckVersionBean customizationUpgradeInfo, boolean isAuto) {
        if (!isActivityContext()) {
            return;
        }
        // The dialog is reused, but its click listener is replaced on each call so it captures the
        // latest upgrade info.
        if (upgradeDialog == null) {
            upgradeDialog = new VersionUpgradeDialog(context);
        }
        if (customizationUpgradeInfo != null) {
            upgradeDialog.setCustomizationVersionInfo(customizationUpgradeInfo);
        }
        upgradeDialog.setBtnClickListener(new VersionUpgradeDialog.IBtnClick() {
            @Override
            public void onCancelClick() {
                if (bridgeListener != null) {
                    bridgeListener.onCancel();
                }
            }

            @Override
            public void onConfirmClick() {
                if (!PermissionUtils.hasWriteStoragePermission(context)) {
                    // The upgrade continues whether the permission request emits or fails; the
                    // granted value is never inspected.
                    permissionWRDisposable = PermissionUtils.requestWRPermission(context).subscribe(b -> {
                        upgradeDialogConfirm(customizationUpgradeInfo);
                    }, throwable -> {
                        upgradeDialogConfirm(customizationUpgradeInfo);
                    });
                } else {
                    upgradeDialogConfirm(customizationUpgradeInfo);
                }
            }
        }).show();
    }

    /**
     * Reports confirm first, downloads only when a URL is present, and always closes the upgrade
     * dialog, even without a URL.
     */
    private void upgradeDialogConfirm(CustomizationCheckVersionBean customizationUpgradeInfo) {
        if (bridgeListener != null) {
            bridgeListener.onConfirm();
        }

        String upgradeUrl = "";
        String lastest = "";
        if (customizationUpgradeInfo != null) {
            upgradeUrl = customizationUpgradeInfo.getDownloadUrl();
            lastest = customizationUpgradeInfo.getLastest();
        }
        if (!TextUtils.isEmpty(upgradeUrl)) {
            upgrade(upgradeUrl, lastest, bridgeListener);
        }
        upgradeDialog.cancel();
    }

    /**
     * 时间间隔大于24h才检测更新
     */
    public static boolean isSupportAutoCheck(Context context) {
        // The default of 0 means a device that never checked always qualifies.
        long lastCheckTime = SPUtils.getLong(CHECK_VERSION_TIME, 0L, context);
        // 24 hours is 86,400,000 ms, and the comparison is strict. A check 23 h ago returns false;
        // one 25 h ago returns true.
        return (System.currentTimeMillis() - lastCheckTime) > (24 * 60 * 60 * 1000);
    }

    /**
     * isSupportAutoCheck never writes the time, so callers must call this after a check for the
     * 24-hour gate to move.
     */
    public static void saveAutoCheckTime(Context context) {
        SPUtils.putLong(CHECK_VERSION_TIME, System.currentTimeMillis(), context);
    }

    private boolean isAutoSilentUpgrade(CustomizationCheckVersionBean result, boolean isAutoCheck) {
        // Root or a system signature is what makes an install possible without user interaction.
        return isAutoCheck && (SunloginApplication.isRootPermission() || ContextHolder.isSystemSignature()) && result.getUpgrade() != 0;
    }

    public boolean isActivityContext() {
        return (context != null && context instanceof Activity);
    }

    /**
     * Valid only after isActivityContext returned true; otherwise the cast throws
     * ClassCastException.
     */
    private Activity getActivity() {
        return (Activity) context;
    }

    /**
     * Overwrites the shared bridgeListener, so later dialog callbacks also go to the listener
     * given here.
     */
    public void upgrade(final String upgradeUrl, final String version, final IVersionUpgradeListener bridgeListener) {
        this.bridgeListener = bridgeListener;
        final String fileName = String.format(APP_UPDATE_DOWN_FILE, version);
        DownloadUtils.downloadFile(upgradeUrl, fileName, new DefaultDownloadListener() {
            @Override
            public void onFinish(int taskId, String filePath) {
                if (VersionUpgradeManager.this.bridgeListener != null) {
                    VersionUpgradeManager.this.bridgeListener.onFinish(taskId, filePath);
                }
                // Customized builds install silently, but not while connected; those installs are
                // parked for upgradeTimeDialog. Other builds hand the file to the standard
                // installer.
                if (Customization.getInstance().isCustomizable()) {
                    if (connectStatus) {
                        delaySilentInstall = true;
                        delaySilentFilePath = filePath;
                        delaySilentFileName = fileName;
                    } else {
                        customizationSilentInstall(fileName, filePath);
                    }
                } else {
                    installApk(filePath);
                }
            }

            @Override
            public void onStart(int taskId, long curSize, long totalSize) {
                if (VersionUpgradeManager.this.bridgeListener != null) {
                    VersionUpgradeManager.this.bridgeListener.onStart(taskId, curSize, totalSize);
                }
            }

            @Override
            public void onDownloadError(int taskId, Exception e) {
                if (VersionUpgradeManager.this.bridgeListener != null) {
                    VersionUpgradeManager.this.bridgeListener.onDownloadError(taskId, e);
                }
                // The retry dialog is skipped only for customized builds with root or a system
                // signature.
                if (!Customization.getInstance().isCustomizable()) {
                    upgradeErrorTips(upgradeUrl, version);
                } else if (!SunloginApplication.isRootPermission() && !ContextHolder.isSystemSignature()) {
                    upgradeErrorTips(upgradeUrl, version);
                }
            }
        });
    }

    /**
     * 静默安装apk入口
     *
     * @param fileName 文件名
     * @param filePath 文件路径
     */
    private void customizationSilentInstall(String fileName, String filePath) {
        // The root path copies the file into /data/local/tmp and then passes only the file name to
        // RootInstallUtils.
        final String targetDir = "/data/local/tmp/" + fileName;
        if (SunloginApplication.isRootPermission()) {
            CommandLinux.copyCommand(filePath, targetDir, true);
            RootInstallUtils.installPackage(fileName);
        } else if (ContextHolder.isSystemSignature()) {
            // The system-signed path installs straight from the download path; an empty path skips
            // the install.
            if (!TextUtils.isEmpty(filePath)) {
                PackageManagerCompatP.install(context, filePath, context.getPackageManager());
            }
        } else {
            // Without privileges, this falls back to the interactive installer, which needs an
            // Activity context.
            installApk(filePath);
        }
    }

    private void upgradeErrorTips(final String upgradeUrl, final String version) {
        if (!isActivityContext()) {
            return;
        }
        if (customDialog == null) {
            customDialog = new CustomDialog(context);
        }
        // The positive button re-runs upgrade with the same URL, version and listener; the
        // negative button reports cancel. Both record the click with the tracking helper.
        customDialog.setTitleShow(false);
        customDialog.setMessageText(context.getString(R.string.upgrade_error_tips));
        customDialog.setPositiveButton((dialog, which) -> {
            if (bridgeListener != null) {
                bridgeListener.onConfirm();
            }
            if (!TextUtils.isEmpty(upgradeUrl)) {
                upgrade(upgradeUrl, version, bridgeListener);
            }
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        customDialog.setNegativeButton((dialog, which) -> {
            if (bridgeListener != null) {
                bridgeListener.onCancel();
            }
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        customDialog.show();
    }

    public void installApk(String path) {
        if (!isActivityContext()) {
            return;
        }
        // Requires the Activity for the installer hand-off, so with a non-Activity context the
        // downloaded file is left uninstalled.
        DownloadUtils.prepareInstallApk(getActivity(), path);
    }

    private void upgradeTimeDialog() {
        if (!isActivityContext()) {
            return;
        }
        // Acts only when disconnected and an install is parked. When the countdown ends, it
        // installs and clears the parked state so a later disconnect cannot install the same file
        // again.
        if (!connectStatus && delaySilentInstall) {
            if (countDownDialog == null) {
                countDownDialog = new UpgradeCountDownDialog(context);
            }
            countDownDialog.setOnCountDownListener(() -> {
                customizationSilentInstall(delaySilentFileName, delaySilentFilePath);
                delaySilentFilePath = "";
                delaySilentFileName = "";
                delaySilentInstall = false;
            });
            countDownDialog.show();
        }
    }

    public void stopUpgrade() {
        // Disposes only the version check and the permission request; a running download and any
        // open dialog are not touched here.
        SubscribeUtils.disposable(versionCheckDisposable, permissionWRDisposable);
    }
}
