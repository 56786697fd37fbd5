/*
 * Process-wide singleton between the keepalive websocket and the version-upgrade flow. bindSocket
 * stores the screen's listener, creates a VersionUpgradeManager for the activity, registers itself
 * for upgrade notifications and binds the terminal to the account. When the server later calls
 * upgradeMessage, a timer delays the version check and then runs it through the same manager.
 * getUpgradeManager creates a manager on the application context whenever none exists, so calls
 * before bindSocket or after cancelUpgrade still work, only without the activity.
 */
package com.brivatia.sunlogin.util.socket;

import android.app.Activity;

import com.brivatia.sunlogin.interfaces.IVersionUpgradeListener;
import com.brivatia.sunlogin.manager.VersionUpgradeManager;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.SubscribeUtils;
import com.brivatia.sunlogin.websocket.keepalive.WebSocketManager;
import com.brivatia.sunlogin.websocket.keepalive.interfaces.IHandleMessage;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * Binds the terminal to the keepalive websocket and holds the upgrade manager of the main
 * screen; an upgrade notification from the server starts that manager's version check.
 */
public class NotificationSocketUtils implements IHandleMessage.IUpgradeMessageHandler {
    private static final String TAG = "SunloginClient";
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile NotificationSocketUtils instance;

    private VersionUpgradeManager upgradeManager;
    private IVersionUpgradeListener upgradeListener;
    /**
     * The pending delayed check, kept so that a newer notification or cancelUpgrade can dispose of
     * it.
     */
    private Disposable upgradeNotifyDisposable;

    public static NotificationSocketUtils getInstance() {
        if (instance == null) {
            synchronized (NotificationSocketUtils.class) {
                if (instance == null) {
                    instance = new NotificationSocketUtils();
                }
            }
        }
        return instance;
    }

    private NotificationSocketUtils() {
    }

    public void bindSocket(Activity activity, IVersionUpgradeListener listener) {
        upgradeListener = listener;
        // The manager is tied to this activity; calling bindSocket again replaces it together with
        // the listener.
        upgradeManager = new VersionUpgradeManager(activity, false);
        // The handler is registered before the terminal is bound, so a notification that follows
        // the bind already has a receiver.
        WebSocketManager.getInstance().attachUpgradeNotification(this);
        WebSocketManager.getInstance().bindTerminal(ConfigUtils.getAccount());
    }

    public Flowable<Boolean> checkVersionUpgrade(IVersionUpgradeListener listener, Boolean isAutoCheck) {
        return getUpgradeManager().checkVersionUpgrade(listener, isAutoCheck);
    }

    public VersionUpgradeManager getUpgradeManager() {
        if (upgradeManager == null) {
            // Built on the application context when bindSocket has not run or cancelUpgrade
            // cleared the field.
            upgradeManager = new VersionUpgradeManager(ContextHolder.getContext(), false);
        }
        return upgradeManager;
    }

    public void installApk(String path) {
        getUpgradeManager().installApk(path);
    }

    /**
     * While a controller is connected a downloaded upgrade waits; it is offered once the
     * connection ends.
     */
    public void setConnectStatus(boolean isConnect) {
        // Before bindSocket or after cancelUpgrade there is no manager, and the status is dropped
        // rather than creating one.
        if (upgradeManager != null) {
            upgradeManager.setConnectStatus(isConnect);
        }
    }

    public void cancelUpgrade() {
        SubscribeUtils.disposable(upgradeNotifyDisposable);
        if (upgradeManager != null) {
            upgradeManager.stopUpgrade();
        }
        // With the field null, the next getUpgradeManager call builds a fresh manager on the
        // application context.
        upgradeManager = null;
        upgradeListener = null;
    }

    /**
     * The server spreads upgrades over time: the check runs after the given delay in seconds.
     */
    @Override
    public void upgradeMessage(long remoteId, int delay) {
        LogUtil.i(TAG, "[NotificationSocketUtils] upgrade notification remoteId " + remoteId + " delay " + delay);
        // A repeated notification cancels the earlier timer, so only the latest delay counts.
        SubscribeUtils.disposable(upgradeNotifyDisposable);
        // A negative delay is clamped to zero: delay 90 waits 90 seconds, delay -5 starts at once.
        // The check then runs on the main thread with isAutoCheck true, and stopUpgrade is called
        // after each result it emits.
        upgradeNotifyDisposable = Flowable.timer(Math.max(delay, 0), TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(t -> getUpgradeManager().checkVersionUpgrade(upgradeListener, true))
                .subscribe(b -> getUpgradeManager().stopUpgrade(),
                        throwable -> LogUtil.i(TAG, "upgrade check error " + throwable.getMessage()));
    }
}
