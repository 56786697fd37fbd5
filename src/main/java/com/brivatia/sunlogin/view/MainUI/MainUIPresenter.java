/*
 * Main-screen presenter that subscribes to streams the model builds from the native remote client
 * and forwards their results to the view. Those streams carry the connection list, plugin events,
 * service status and host updates. It also handles plugin disconnect and close, expiry-date
 * formatting, a daily fast-code password refresh, host renaming, the privacy-policy query and
 * agreement, and the version-upgrade check. Callbacks can fire after the view is gone, so each
 * checks getView() first. Subscriptions are kept in fields so removeListener can dispose them. The
 * upgrade listener's onFinish stores the download path that upgradeInstallContinue later installs.
 */
package com.brivatia.sunlogin.view.MainUI;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.bean.UserPolicy;
import com.brivatia.sunlogin.entity.ConnectItem;
import com.brivatia.sunlogin.entity.HostInfo;
import com.brivatia.sunlogin.entity.PluginName;
import com.brivatia.sunlogin.interfaces.IVersionUpgradeListener;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.mediacodec.ScreenCapture;
import com.brivatia.sunlogin.plugin.CameraCapture;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.DataFormatUtils;
import com.brivatia.sunlogin.util.DateUtils;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.NetWorkUtil;
import com.brivatia.sunlogin.util.RequestServiceUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.SubscribeUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.util.socket.NotificationSocketUtils;
import com.brivatia.sunlogin.wrapper.VersionUpgradeWrapper;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainUIPresenter extends MainUIContract.Presenter<MainUIContract.IMainUIView> {

    /**
     * JSON keys read by parseUserPolicy; AGREEMENT is read both at the top level and inside the
     * privacy and license objects.
     */
    private static final String AGREEMENT = "agreement";
    private static final String TIME = "time";
    private static final String PRIVACY = "privacy";
    private static final String LICENSE = "license";
    /**
     * Marker looked for as a substring of the rename response in updateHostName.
     */
    static final String SUCCESS = "SUCCESS";
    /**
     * Model that supplies every listener stream and request this presenter subscribes to.
     */
    private MainUIContract.IMainUIModel mModel = new MainUIModel();
    /**
     * Null until the upgrade listener's onFinish sets it; upgradeInstallContinue passes whatever
     * value it holds at that moment.
     */
    private String apkDownloadPath;
    /**
     * Each holds the latest subscription from its init or request method, so removeListener can
     * dispose all four in one call.
     */
    private Disposable updateHostDisposable, disposableGetStatus, renameDisposable,
            versionUpgradeDisposable;
    /**
     * Bound to the looper of the thread started in the constructor.
     */
    private Handler mHandler;

    /**
     * Work passed to post() runs one item at a time, in order, on this background looper instead
     * of the main thread, until removeListener ends the looper.
     */
    public MainUIPresenter() {
        HandlerThread handlerThread = new HandlerThread("MainUIPresenter");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Once removeListener has quit the looper, the Handler drops newly posted runnables, so they
     * never run.
     */
    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    @Override
    void initRemoteClient(RemoteClientJNI remoteClientJNI) {
        // The connection-list stream goes straight to parseData with no extra steps.
        parseData(mModel.getControlListener(remoteClientJNI));
    }

    @Override
    public void initRemoteClientPlugin(RemoteClientJNI remoteClientJNI) {
        // Each plugin status first updates the view, then is mapped to a fresh active-control
        // list, so parseData receives a new list after every plugin event.
        parseData(mModel.getPluginEvent(remoteClientJNI).doOnNext(pluginStatus -> {
            LogUtil.i("SunloginClient", "initRemoteClientPlugin >>> controlList>>>>>");
            if (getView() != null) {
                getView().updatePluginEvent(pluginStatus);
            }
        }).flatMap(pluginStatus -> mModel.getActiveControlListener(remoteClientJNI)));
    }

    /**
     * A non-empty list is shown; a null or empty list hides it. An error also hides it, so a stale
     * list is not left on screen after a failure. Example: an emission of an empty list calls
     * hideList, not updateConnectedList.
     */
    private void parseData(Flowable<List<ConnectItem>> listFlowable) {
        SubscribeUtils.subscribe(listFlowable, connectItems -> {
            LogUtil.i("SunloginClient", "parseData >>> controlList>>>>>" + String.valueOf(connectItems));
            if (getView() == null) {
                return;
            }
            if (connectItems != null && connectItems.size() > 0) {
                getView().updateConnectedList(connectItems);
            } else {
                getView().hideList();
            }
        }, throwable -> {
            LogUtil.i("onError", "throwable: " + throwable.getLocalizedMessage());
            LogUtil.i("SunloginClient", "***********controlList is :"
                    + throwable.getMessage());
            if (getView() != null) {
                getView().hideList();
            }
        });
    }

    @Override
    public void initServerStatus(RemoteClientJNI remoteClientJNI) {
        // Errors are only logged; after an error the stream has terminated, so the view receives
        // no further status updates.
        disposableGetStatus = mModel.getServiceStatus(remoteClientJNI)
                .compose(SubscribeUtils.switchSchedulers())
                .subscribe(serviceStatus -> {
                    if (getView() != null) {
                        getView().updateServiceStatus(serviceStatus.getErrorCode(), serviceStatus.getStatus());
                    }
                }, throwable -> LogUtil.i("SunloginClient", "initServerStatus>>> ERROR" + throwable.getMessage()));
    }


    @Override
    public void initUpdateHost(RemoteClientJNI remoteClientJNI) {
        // The emitted value is ignored; any emission just tells the view to reload host info.
        updateHostDisposable = mModel.onUpdateHost(remoteClientJNI)
                .compose(SubscribeUtils.switchSchedulers())
                .subscribe(s -> {
                    if (getView() != null) {
                        getView().updateHostInfo();
                    }
                }, throwable -> LogUtil.i("SunloginClient",
                        "initUpdateHost>>> ERROR" + throwable.getMessage()));
    }

    @Override
    public void disconnectPlugin(String connectId, String pluginType, int type, RemoteClientJNI remoteClientJNI) {
        // The statistics event is sent before the native disconnect. Only the desktop, camera,
        // file and screenshot plugin types produce an event.
        sendSensorPluginEvent(pluginType);
        remoteClientJNI.disconnectPlugin(connectId, pluginType, type);
    }

    @Override
    public void closePlugin(ConnectItem connectItem) {
        // Stops only local capture for the plugin; file and other plugin types fall through every
        // branch and do nothing here.
        String plugin = connectItem.getPlugin();
        if (PluginName.PLUGIN_CAMERA.getName().equals(plugin)) {
            CameraCapture.getInstance().closeCamera();
        } else if (PluginName.PLUGIN_DESKTOP.getName().equals(plugin)) {
            ScreenCapture.getInstance().stopCapture(true);
        } else if (PluginName.PLUGIN_SCREENSHOT.getName().equals(plugin)) {
            ScreenCapture.getInstance().stopCapture(false);
        }
    }

    private void sendSensorPluginEvent(String type) {
        if (PluginName.PLUGIN_DESKTOP.getName().equals(type)) {
            StatisticUtil.sendSensorEvent("主界面_远程控制", "远程控制_断开");
        } else if (PluginName.PLUGIN_CAMERA.getName().equals(type)) {
            StatisticUtil.sendSensorEvent("主界面_远程摄像头", "远程摄像头_断开");
        } else if (PluginName.PLUGIN_FILE.getName().equals(type)) {
            StatisticUtil.sendSensorEvent("主界面_远程文件", "远程文件_断开");
        } else if (PluginName.PLUGIN_SCREENSHOT.getName().equals(type)) {
            StatisticUtil.sendSensorEvent("主界面_远程桌面", "远程桌面_断开");
        }
    }

    @Override
    public String getExpireData(String expireDate, RemoteClientJNI remoteClientJNI) {
        // Fallback chain: the argument, then the ini value, then the cached host info, each used
        // only if the previous one is empty.
        if (TextUtils.isEmpty(expireDate)) {
            expireDate = RemoteClientJNI.getIniExpireDate();
        }
        if (TextUtils.isEmpty(expireDate)) {
            expireDate = ConfigUtils.getHostInfo().getExpireDate();
        }
        // A negative numeric value maps to a fixed far-future date. Example: "-1" returns
        // "2099-12-31" without formatting.
        if (DataFormatUtils.string2Long(expireDate) < 0) {
            return "2099-12-31";
        }
        String simpleData = DateUtils.getSimpleData(expireDate);
        // If formatting yields nothing, the unformatted host-info expiry string is returned
        // instead.
        if (TextUtils.isEmpty(simpleData)) {
            simpleData = ConfigUtils.getHostInfo().getExpireDate();
        }
        return simpleData;
    }

    @Override
    public void clearAutoLoginConfig(RemoteClientJNI remoteClientJNI, FragmentUI fragmentUI) {
        mModel.clearAutoLoginConfig(remoteClientJNI, fragmentUI);
    }

    @Override
    public void removeListener(RemoteClientJNI remoteClientJNI) {
        mModel.removeListener(remoteClientJNI);
        SubscribeUtils.disposable(updateHostDisposable, disposableGetStatus, renameDisposable, versionUpgradeDisposable);
        // Work already posted, such as the engine's logout, still runs before the thread ends.
        mHandler.getLooper().quitSafely();
    }

    @Override
    public void refreshFastCodePassword(RemoteClientJNI remoteClientJNI, Context context) {
        // Only frequency 1 triggers the daily refresh; any other value leaves the password
        // untouched.
        if (remoteClientJNI.getRefreshPasswordFrequency() == 1) {
            // A missing stored time defaults to 0, so the first call with frequency 1 always
            // refreshes.
            long lastTime = SPUtils.getLong("LAST_REFRESH_PASSWORD_TIME", 0L, context);
            // 86,400,000 ms. Example: last refresh at T means the next one is allowed at T +
            // 86,400,000 or later.
            long oneDayTime = 1000L * 60 * 60 * 24;
            long currentTime = System.currentTimeMillis();
            if (currentTime >= lastTime + oneDayTime) {
                remoteClientJNI.setFastCodePassword(UIUtils.generateRandomFastCodePassword());
                // The time is saved only when a new password is set, so the next 24-hour window
                // counts from this refresh.
                SPUtils.putLong("LAST_REFRESH_PASSWORD_TIME", currentTime, context);
            }
        }
    }

    @Override
    public void updateHostName(HostInfo hostInfo, String newName) {
        if (getView() != null) {
            // The dialog opens before the request starts, and every outcome dismisses it if the
            // view is still attached.
            getView().showLoadingDialog(true);
        }
        renameDisposable = RequestServiceUtils.updateHostName(hostInfo, newName)
                .compose(SubscribeUtils.switchSchedulers())
                .subscribe(s -> {
                    // Success is judged by a substring match on the raw response. Any other
                    // non-error response fails as an error does.
                    if (s.contains(SUCCESS)) {
                        if (getView() == null) {
                            return;
                        }
                        getView().dismissLoadingDialog();
                        getView().updateHostName();
                        getView().showToast(R.string.change_name_success);
                    } else if (getView() != null) {
                        getView().dismissLoadingDialog();
                        getView().showToast(R.string.change_name_fail);
                    }
                }, throwable -> {
                    if (getView() == null) {
                        return;
                    }
                    getView().dismissLoadingDialog();
                    getView().showToast(R.string.change_name_fail);
                });
    }

    @Override
    public void queryPrivacy(String clientCode, Context context) {
        if (NetWorkUtil.hasActiveNet(context)) {
            RequestServiceUtils.queryPrivacy(clientCode)
                    .map(this::parseUserPolicy)
                    .compose(SubscribeUtils.switchSchedulers())
                    .subscribe(userPolicy -> {
                        // The dialog appears if either the license or the privacy policy needs
                        // re-agreement; otherwise the permission flow starts at once.
                        boolean agree = userPolicy.isUpdateAgreement() || userPolicy.isUpdatePrivate();
                        if (agree) {
                            if (getView() != null) {
                                getView().showPrivacyDialog(userPolicy);
                            }
                        } else {
                            if (getView() != null) {
                                getView().initiatePermission();
                            }
                        }
                    }, throwable -> {
                        // A failed query still starts the permission flow, so startup goes on
                        // without the policy check.
                        if (getView() != null) {
                            getView().initiatePermission();
                        }

                        LogUtil.i("SunloginPrivacy", "query response: Error " + throwable.getMessage());
                    });

        } else {
            // Offline, the permission flow starts anyway and the user is also told there is no
            // network.
            if (getView() != null) {
                getView().initiatePermission();
            }
            if (getView() != null) {
                getView().showToast(R.string.accountlogon_network_noconnect);
            }
        }
    }

    /**
     * Keys that are absent leave the UserPolicy defaults in place. A JSON error keeps any fields
     * set before it failed. An empty response returns a default object.
     */
    private UserPolicy parseUserPolicy(String response) {
        UserPolicy userPolicy = new UserPolicy();
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject object = new JSONObject(response);
                if (object.has(AGREEMENT)) {
                    userPolicy.setAgreement(object.getBoolean(AGREEMENT));
                }
                if (object.has(PRIVACY)) {
                    JSONObject privacy = object.getJSONObject(PRIVACY);
                    if (privacy.has(TIME)) {
                        userPolicy.setPrivateUpdateTime(privacy.getLong(TIME));
                    }
                    if (privacy.has(AGREEMENT)) {
                        // The server's agreement flag means the user has already agreed, so it is
                        // negated into an update-needed flag. Example:
                        // {"privacy":{"agreement":false,"time":5}} sets updatePrivate true and
                        // privateUpdateTime 5.
                        userPolicy.setUpdatePrivate(!privacy.getBoolean(AGREEMENT));
                    }
                }
                if (object.has(LICENSE)) {
                    JSONObject license = object.getJSONObject(LICENSE);
                    if (license.has(TIME)) {
                        userPolicy.setAgreeUpdateTime(license.getLong(TIME));
                    }
                    if (license.has(AGREEMENT)) {
                        userPolicy.setUpdateAgreement(!license.getBoolean(AGREEMENT));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userPolicy;
    }

    @Override
    public void agreePrivacy(String clientCode, Context context) {
        if (NetWorkUtil.hasActiveNet(context)) {
            // The response is only logged; the view gets no feedback on success.
            SubscribeUtils.subscribe(RequestServiceUtils.agreePrivacy(clientCode),
                    s -> LogUtil.i("SunloginPrivacy", "agree response: " + s));
        } else {
            if (getView() != null) {
                getView().showToast(R.string.accountlogon_network_noconnect);
            }
        }
    }

    @Override
    void checkVersionUpgrade(Activity activity) {
        if (getView() != null) {
            // Runs only while a view is attached. The chain starts with true as the init flag
            // passed to the socket check.
            versionUpgradeDisposable = Flowable.just(true)
                    .flatMap((Boolean init) -> {
                        // Only customizable builds query the notification socket with
                        // upgradeListener; all others emit true directly.
                        if (Customization.getInstance().isCustomizable()) {
                            return NotificationSocketUtils.getInstance()
                                    .checkVersionUpgrade(upgradeListener, init);
                        }
                        return Flowable.just(true);
                    }).subscribe(aBoolean ->
                            NotificationSocketUtils.getInstance().getUpgradeManager().stopUpgrade(), throwable -> LogUtil.i("SunloginClient", "checkPermission error>>>>>>>>>> "
                            + throwable.getMessage()));

        }
    }

    @Override
    void upgradeInstallContinue(Activity activity) {
        // Uses the path from the most recent onFinish; if no download has finished, that value is
        // still null.
        NotificationSocketUtils.getInstance().installApk(apkDownloadPath);
    }

    /**
     * Turns the view's loading status on when the user confirms, and off when the download
     * finishes or fails; getUpgradeListener exposes it to other callers.
     */
    private final IVersionUpgradeListener upgradeListener = new VersionUpgradeWrapper() {

        @Override
        public void onConfirm() {
            if (getView() != null) {
                getView().applyLoadingStatus(true);
            }
        }

        @Override
        public void onFinish(int versionId, String apkDownloadPath) {
            // Stored on the outer presenter so a later upgradeInstallContinue can install this
            // file.
            MainUIPresenter.this.apkDownloadPath = apkDownloadPath;
            if (getView() != null) {
                getView().applyLoadingStatus(false);
            }
        }

        @Override
        public void onDownloadError(int versionId, Exception e) {
            if (getView() != null) {
                getView().applyLoadingStatus(false);
            }
        }
    };

    public IVersionUpgradeListener getUpgradeListener() {
        return upgradeListener;
    }
}
