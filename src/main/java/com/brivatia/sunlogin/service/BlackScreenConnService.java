package com.brivatia.sunlogin.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.view.accessibility.AccessibilityManager;

import com.brivatia.sunlogin.IAccessibilityServiceListener;
import com.brivatia.sunlogin.IWindowsDarkInterface;
import com.brivatia.sunlogin.blackscreen.WindowDarkServiceManager;
import com.brivatia.sunlogin.util.LogUtil;

/**
 * Bound service behind BlackScreenManager: shows (through the app's accessibility service while it
 * is connected), dims and removes the black mask window, passes remote input on to that service,
 * and tells the registered listeners when it connects or disconnects.
 */
public class BlackScreenConnService extends Service {
    private final WindowDarkServiceManager darkServiceManager = new WindowDarkServiceManager();
    private final RemoteCallbackList<IAccessibilityServiceListener> listeners = new RemoteCallbackList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final AccessibilityManager.AccessibilityStateChangeListener stateChangeListener = connected -> {
        int n = listeners.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                if (connected) {
                    listeners.getBroadcastItem(i).onConnect();
                } else {
                    listeners.getBroadcastItem(i).onDisconnect();
                }
            } catch (RemoteException e) {
                LogUtil.i("SunloginClient", "accessibility listener gone " + e.getMessage());
            }
        }
        listeners.finishBroadcast();
    };

    private final IWindowsDarkInterface.Stub binder = new IWindowsDarkInterface.Stub() {
        @Override
        public void showMaskView() {
            mainHandler.post(() -> darkServiceManager.showMaskView(ControlAccessibilityService.getInstance() != null
                    ? ControlAccessibilityService.getInstance() : BlackScreenConnService.this));
        }

        @Override
        public void removeMaskView() {
            mainHandler.post(darkServiceManager::removeMaskView);
        }

        @Override
        public void updateMaskStatus(boolean isLight) {
            darkServiceManager.updateView(isLight);
        }

        @Override
        public void registerAccessibilityServiceDisconnectListener(IAccessibilityServiceListener listener) {
            listeners.register(listener);
        }

        @Override
        public void unregisterAccessibilityServiceDisconnectListener(IAccessibilityServiceListener listener) {
            listeners.unregister(listener);
        }

        @Override
        public void dispatchTouch(int x, int y, boolean down) {
            ControlAccessibilityService service = ControlAccessibilityService.getInstance();
            if (service != null) {
                service.dispatchTouch(x, y, down);
            }
        }

        @Override
        public void performGlobalAction(int action) {
            ControlAccessibilityService service = ControlAccessibilityService.getInstance();
            if (service != null) {
                service.performGlobalAction(action);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        ControlAccessibilityService.setConnectionListener(stateChangeListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        ControlAccessibilityService.setConnectionListener(null);
        listeners.kill();
        darkServiceManager.removeMaskView();
        super.onDestroy();
    }
}
