/*
 * Sends remote touches, and a few navigation keys, to an accessibility service through a binder
 * interface that BlackScreenManager holds. Each call fetches that interface again. Input sent
 * before the binding exists, or after it drops, is skipped without notice. One shared instance
 * serves all callers and keeps no state of its own.
 */
package com.brivatia.sunlogin.factory;

import android.accessibilityservice.AccessibilityService;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.brivatia.sunlogin.IWindowsDarkInterface;
import com.brivatia.sunlogin.blackscreen.BlackScreenManager;
import com.brivatia.sunlogin.util.LogUtil;

/**
 * Remote input through the accessibility service gestures (type 5). The service runs in the process
 * of BlackScreenConnService, so the input goes there through BlackScreenManager's binding. Of the
 * keys, back, home and recents are played as global actions; others cannot be injected this way.
 */
public class AccessibilityServiceControlFactory implements IControlFactory {
    private static final AccessibilityServiceControlFactory INSTANCE = new AccessibilityServiceControlFactory();

    private AccessibilityServiceControlFactory() {
    }

    public static AccessibilityServiceControlFactory getInstance() {
        return INSTANCE;
    }

    /** Without the bound service (not connected yet) the input is dropped. */
    @Override
    public void sendTouch(int x, int y, boolean down) {
        // Fetched on every call rather than cached, so after the service rebinds, the next event
        // uses the new binding.
        IWindowsDarkInterface service = BlackScreenManager.getInstance().getWindowsDarkInterface();
        try {
            if (service != null) {
                service.dispatchTouch(x, y, down);
            }
        } catch (RemoteException e) {
            LogUtil.e("SunloginClient", "accessibility touch dropped: " + e);
        }
    }

    @Override
    public void sendKey(int keyCode, boolean down) {
        // Only back, home and app-switch map to global actions. Any other key code yields 0, which
        // the check below treats as nothing to do; KEYCODE_VOLUME_UP, for example, is ignored.
        int action = keyCode == KeyEvent.KEYCODE_BACK ? AccessibilityService.GLOBAL_ACTION_BACK
                : keyCode == KeyEvent.KEYCODE_HOME ? AccessibilityService.GLOBAL_ACTION_HOME
                : keyCode == KeyEvent.KEYCODE_APP_SWITCH ? AccessibilityService.GLOBAL_ACTION_RECENTS : 0;
        IWindowsDarkInterface service = BlackScreenManager.getInstance().getWindowsDarkInterface();
        try {
            // Acts on the key's release only, so one press-and-release pair performs the action
            // once rather than twice.
            if (service != null && !down && action != 0) {
                service.performGlobalAction(action);
            }
        } catch (RemoteException e) {
            LogUtil.e("SunloginClient", "accessibility key dropped: " + e);
        }
    }
}
