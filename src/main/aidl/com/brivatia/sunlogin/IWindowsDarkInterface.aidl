// The black-screen (mask) service bound by blackscreen/BlackScreenManager.
package com.brivatia.sunlogin;

import com.brivatia.sunlogin.IAccessibilityServiceListener;

interface IWindowsDarkInterface {
    void showMaskView();
    void removeMaskView();
    void updateMaskStatus(boolean isLight);
    void registerAccessibilityServiceDisconnectListener(IAccessibilityServiceListener listener);
    void unregisterAccessibilityServiceDisconnectListener(IAccessibilityServiceListener listener);
    // Remote input through the app's accessibility service, which runs in this service's process.
    void dispatchTouch(int x, int y, boolean down);
    void performGlobalAction(int action);
}
