/*
 * Runs the remote black-screen mode by binding to BlackScreenConnService and using the
 * IWindowsDarkInterface it returns to show, update or remove a full-screen mask. openBlackScreen
 * first checks whether the accessibility service is on, and tries to turn it on with root if it is
 * not. It then either shows the mask at once or binds and lets onServiceConnected replay the
 * request through the showMaskView flag. The mask state in isOpenShowMask is reported to native
 * code through RemoteClientJNI.SendNotifyBlackScreen. A listener stub registered with the service
 * maps the accessibility service connecting or disconnecting to the screen helper's
 * openBlackScreen(true/false).
 */
package com.brivatia.sunlogin.blackscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.brivatia.sunlogin.IAccessibilityServiceListener;
import com.brivatia.sunlogin.IWindowsDarkInterface;
import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.BlackScreenConnService;
import com.brivatia.sunlogin.util.AccessibilityServiceUtils;
import com.brivatia.sunlogin.util.BuildConfig;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.RootTools;
import com.brivatia.sunlogin.util.SubscribeUtils;
import com.brivatia.sunlogin.util.appops.AppOsPermissionWithRoot;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

/**
 * <p>
 * 黑屏功能管理类
 * <p>
 */
public class BlackScreenManager {
    /**
     * Initialization-on-demand holder: the JVM builds INSTANCE, and so starts binding from the
     * constructor, only when getInstance first touches Holder.
     */
    private static class Holder {
        private final static BlackScreenManager INSTANCE = new BlackScreenManager();
    }

    public static BlackScreenManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Remote proxy for the bound service. It is null until onServiceConnected and again after
     * onServiceDisconnected, and the other methods test it to tell whether the service can be
     * used.
     */
    private IWindowsDarkInterface windowsDarkInterface;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            windowsDarkInterface = IWindowsDarkInterface.Stub.asInterface(service);
            // openBlackScreen sets showMaskView when it ran before the binding finished. Calling
            // it again re-runs the accessibility check, and because the interface is now set, it
            // registers the listener and shows the mask.
            if (showMaskView) {
                openBlackScreen();
            }
            // Cleared after the replay so that a later reconnect does not reopen the mask on its
            // own.
            showMaskView = false;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Unregistering has to come before windowsDarkInterface is nulled, because
            // unBindServiceListener needs it. Resetting isPrepareConnect lets bindService bind
            // again.
            unBindServiceListener();
            windowsDarkInterface = null;
            isPrepareConnect = false;
            RemoteClientJNI.getInstance().getScreenHelper().openBlackScreen(false);
        }
    };
    /**
     * True while an accessibility check from openBlackScreen is still pending. Both the success
     * and the error callback reset it.
     */
    private boolean isPrepareShowMaskView;
    /**
     * A mask request that is waiting for the service binding to complete.
     */
    private boolean showMaskView;
    /**
     * True once a bind has been requested and bindService accepted it, which keeps bind requests
     * from stacking.
     */
    private boolean isPrepareConnect;
    private Disposable openBlackScreenDisposable;

    private BlackScreenManager() {
        bindService();
    }

    public void openBlackScreen() {
        // A second call made while the check is still running returns at once.
        if (isPrepareShowMaskView) return;
        isPrepareShowMaskView = true;
        openBlackScreenDisposable = checkAndOpenAccessibility(ContextHolder.getContext())
                .compose(SubscribeUtils.switchIO())
                .subscribe(isOpenAccessibility -> {
                    isPrepareShowMaskView = false;
                    LogUtil.i("SunloginClient", "openBlackScreen >>>" + isOpenAccessibility);
                    if (windowsDarkInterface == null) {
                        showMaskView = true;
                        bindService();
                    } else {
                        // The listener is registered before the mask is shown, so connect and
                        // disconnect events from the service reach the screen helper.
                        bindServiceListener();
                        showMask();
                    }
                }, throwable -> {
                    // On error the current isOpenShowMask is reported to native code unchanged.
                    isPrepareShowMaskView = false;
                    sendBlackScreenStatus();
                });
    }

    private void showMask() {
        try {
            // Set before the remote call so that the status sent right after it reports the mask
            // as on.
            isOpenShowMask = true;
            /*
             * 客户端显示横幅
             */
            windowsDarkInterface.showMaskView();
            sendBlackScreenStatus();
        } catch (Exception e) {
            LogUtil.i("SunloginClient", "RemoteException >>>>" + e.getMessage());
            // The mask was not shown, and the native side is told so.
            isOpenShowMask = false;
            sendBlackScreenStatus();
        }
    }

    private void sendBlackScreenStatus() {
        RemoteClientJNI.getInstance().SendNotifyBlackScreen(isOpenShowMask);
    }

    /**
     * The same stub instance is passed to both register and unregister, so the service can match
     * the two calls.
     */
    private final IAccessibilityServiceListener.Stub mBinder = new IAccessibilityServiceListener.Stub() {
        @Override
        public void onDisconnect() {
            LogUtil.i("SunloginClient", ">>>> onDisconnect >>>> ");
            RemoteClientJNI.getInstance().getScreenHelper().openBlackScreen(false);
        }

        @Override
        public void onConnect() {
            LogUtil.i("SunloginClient", ">>>> onConnect >>>> ");
            RemoteClientJNI.getInstance().getScreenHelper().openBlackScreen(true);
        }
    };

    private void bindServiceListener() {
        // Nothing happens when the service is unbound or its process has died, and a
        // RemoteException is only printed.
        if (windowsDarkInterface != null && windowsDarkInterface.asBinder()
                .isBinderAlive()) {
            try {
                windowsDarkInterface.registerAccessibilityServiceDisconnectListener(mBinder);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void unBindServiceListener() {
        // Cleared on every call, but the new status reaches native code only if unregistering
        // succeeds on a live binder.
        isOpenShowMask = false;
        if (windowsDarkInterface != null && windowsDarkInterface.asBinder()
                .isBinderAlive()) {
            try {
                windowsDarkInterface.unregisterAccessibilityServiceDisconnectListener(mBinder);
                sendBlackScreenStatus();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires accessibility to be already on or root to be available, and also the Lollipop MR1
     * check and the customization switch. For example, root is available, accessibility is off and
     * both other checks pass: the result is true.
     */
    public boolean isSupportOpenAccessibility(Context context) {
        return (AccessibilityServiceUtils.isAccessibilitySettingsOn(context)
                || RootTools.isRootAvailable())
                && BuildConfig.hasLollipopMr1() && Customization.getInstance().isSupport_black_screen();
    }

    private Flowable<Boolean> checkAndOpenAccessibility(Context context) {
        // Each branch emits exactly one Boolean and then completes: true if accessibility is
        // already on, otherwise the root attempt's result, otherwise false.
        return Flowable.create(emitter -> {
            boolean openStatus = AccessibilityServiceUtils.isAccessibilitySettingsOn(context);
            if (openStatus) {
                emitter.onNext(true);
                emitter.onComplete();
            } else {
                if (RootTools.isRootAvailable() && RootTools.haveRootPermission()) {
                    boolean enableServices = AppOsPermissionWithRoot.hasAccessibilityService(context);
                    if (!enableServices) {
                        // After enabling the service with root, the setting is read again so the
                        // caller sees whether enabling took effect.
                        AppOsPermissionWithRoot.openAccessibilityService(context);
                        emitter.onNext(AccessibilityServiceUtils.isAccessibilitySettingsOn(context));
                    } else {
                        emitter.onNext(true);
                    }
                    emitter.onComplete();
                } else {
                    emitter.onNext(false);
                    emitter.onComplete();
                }
            }
        }, BackpressureStrategy.BUFFER);
    }

    private boolean isOpenShowMask;

    public void closeBlackScreen() {
        // The remote calls run on a new thread so the caller is not blocked.
        new Thread(() -> {
            isOpenShowMask = false;
            // A local copy keeps a concurrent onServiceDisconnected, which nulls the field, from
            // changing the reference between the null check and its use.
            IWindowsDarkInterface windowsDarkInterface = this.windowsDarkInterface;
            if (windowsDarkInterface != null) {
                try {
                    windowsDarkInterface.removeMaskView();
                    unBindServiceListener();
                    RemoteClientJNI.getInstance().getScreenHelper().openBlackScreen(false);
                } catch (Exception e) {
                    LogUtil.i("SunloginClient", "RemoteException >>>>" + e.getMessage());
                }
            }
        }).start();
    }

    public boolean isOpenShowMask() {
        return isOpenShowMask;
    }

    public IWindowsDarkInterface getWindowsDarkInterface() {
        return windowsDarkInterface;
    }

    public void updateBlackScreenStatus(boolean isLight) {
        // Does nothing when no service is bound.
        if (windowsDarkInterface != null) {
            try {
                windowsDarkInterface.updateMaskStatus(isLight);
            } catch (Exception e) {
                LogUtil.i("SunloginClient", "RemoteException >>>>" + e.getMessage());
            }
        }
    }

    public void bindService() {
        LogUtil.i("SunloginClient", "bindService >>>" + isPrepareConnect + " windowsDarkInterface >>> " + (windowsDarkInterface == null));
        // isPrepareConnect then holds bindService's return value, so a rejected bind (false) lets
        // a later call try again.
        if (!isPrepareConnect) {
            isPrepareConnect = true;
            Intent intent = new Intent(ContextHolder.getContext(),
                    BlackScreenConnService.class);
            // 绑定远程service
            isPrepareConnect = ContextHolder.getContext()
                    .bindService(intent, serviceConnection,
                            Context.BIND_AUTO_CREATE);
            LogUtil.i("SunloginClient", "connected>>>" + isPrepareConnect + "intent " + intent.toString());
        }
    }
}
