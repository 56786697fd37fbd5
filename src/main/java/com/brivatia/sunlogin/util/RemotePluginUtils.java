/*
 * Tracks the login type of each plugin session so the app can tell whether the current desktop
 * connection used fast code login. saveSessionWithStatus records the session's type first. Later,
 * a desktop status update resolves the session from its index through RemoteClientJNI and sets the
 * flag from the stored type.
 */
package com.brivatia.sunlogin.util;

import android.text.TextUtils;

import com.brivatia.sunlogin.entity.PluginName;
import com.brivatia.sunlogin.jni.RemoteClientJNI;

import java.util.HashMap;

public class RemotePluginUtils {
    private static final String TAG = RemotePluginUtils.class.getSimpleName();
    private static final HashMap<String, Integer> sessionInfo = new HashMap<>();
    private static boolean isFastCodeLogin;

    public static void updatePluginConnect(int status, int index, String pluginName) {
        LogUtil.e(TAG, "updateDesktopConnect >>> " + "status " + status + " index " + index + " plugin " + pluginName);
        if (PluginName.PLUGIN_DESKTOP.getName().equals(pluginName)) {
            String session = getPluginSession(index);
            // A null or empty session from the native layer is ignored, and the flag keeps its
            // previous value.
            if (TextUtils.isEmpty(session))
                return;
            // Status 1 sets the flag to true only if the stored type is 1, and keeps the entry for
            // later reconnects. For example, with "s1" mapped to 1, status 1 gives true. Any other
            // status removes the entry but leaves the flag unchanged.
            if (status == 1) {
                Integer value = sessionInfo.get(session);
                if (value != null)
                    isFastCodeLogin = value == 1;
            } else {
                sessionInfo.remove(session);
            }
        }
    }

    public static void saveSessionWithStatus(String session, int loginType) {
        LogUtil.e(TAG, "saveSessionWithStatus >>> " + session + " loginType " + loginType);
        sessionInfo.put(session, loginType);
    }

    public static boolean isFastCodeLogin() {
        LogUtil.e(TAG,"isFastCodeLogin >>> "+ isFastCodeLogin);
        return isFastCodeLogin;
    }

    public static void setFastCodeLogin(boolean login) {
        isFastCodeLogin = login;
    }

    public static String getPluginSession(int index) {
        return RemoteClientJNI.getInstance().getPluginSession(index);
    }
}
