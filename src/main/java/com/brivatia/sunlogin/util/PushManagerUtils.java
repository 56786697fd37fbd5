/*
 * Registers the device with two push SDKs, PushManager and PushAgent, and sends each token to the
 * server through RequestServiceUtils.registerToken. initPush starts both only when the network is
 * available. The PushManager client id is polled on a background thread, while the PushAgent token
 * arrives in a callback. Both then reach sendMessageToService. setAlias binds the user id in both
 * SDKs under the same alias type.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.brivatia.sunlogin.service.R;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

public class PushManagerUtils {
    private static final String TAG = PushManagerUtils.class.getSimpleName();

    /**
     * 初始化个推与友盟server
     */
    public static void initPush(final Context context) {
        if (NetworkTools.isNetworkAvailable(context)) {
            initGetuiService(context);
            initUmengService(context);
        }
    }

    /**
     * 初始化个推
     */
    private static void initGetuiService(final Context context) {
        try {
            PushManager.getInstance().initialize(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Polls once a second until a non-empty client id appears, then sends it once. The loop
        // has no limit, and an interrupt is only printed before polling resumes, so a pool thread
        // stays occupied until an id arrives.
        ThreadPoolManager.getLongPool().execute(() -> {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            String cid;
            while (true) {
                cid = PushManager.getInstance().getClientid(context);
                if (!TextUtils.isEmpty(cid)) {
                    sendMessageToService(true, cid, context);
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化友盟
     */
    private static void initUmengService(final Context context) {
        // Only onSuccess forwards the token. A failure is logged and not retried here.
        PushAgent.getInstance(context).register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                LogUtil.i(TAG, "deviceToken>>>>" + deviceToken);
                sendMessageToService(false, deviceToken, context);
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
                LogUtil.i(TAG, "onFailure>>>" + errCode + "s1" + errDesc);
            }
        });
    }

    /**
     * 设置友盟、个推别名
     */
    public static void setAlias(String userId, Context context) {
        setUmengAlias(userId, context);
        setGTAlias(userId, context);
    }

    /**
     * 设置友盟别名
     */
    private static void setUmengAlias(String userId, Context context) {
        LogUtil.i("SunloginClient", "set umeng alias userid: " + userId);
        // Uses the same alias type string as setGTAlias, so the user id is bound identically in
        // both SDKs.
        PushAgent.getInstance(context).addAlias(userId, "oray_userid", (success, message) -> {
            LogUtil.i(TAG, "userId success" + success + " info" + message);
        });
    }

    /**
     * 设置个推别名
     */
    private static void setGTAlias(String userId, Context context) {
        PushManager.getInstance().bindAlias(context, userId, "oray_userid");
    }

    /**
     * 发送值服务器
     */
    private static void sendMessageToService(boolean isGetui, final String deviceToken, Context context) {
        // Without an active network the token is not stored or retried; only a toast is shown. The
        // Getui path calls this from a pool thread.
        if (NetWorkUtil.hasActiveNet(context)) {
            String device = Build.MODEL;
            String os = Build.VERSION.RELEASE;
            String version = UIUtils.getAppVersionName(context);
            LogUtil.i("SunloginClient", (isGetui ? "Getui" : "umeng") + " push deviceToken : " + deviceToken + " device : "
                    + device + " os : " + os + " version : " + version);
            // The server's reply is only logged; a failed registration is not retried.
            RequestServiceUtils.registerToken(deviceToken, device, os, version)
                    .compose(SubscribeUtils.switchSchedulers())
                    .subscribe(s -> LogUtil.d(TAG, "[RegisterPushResult]Success:" + s),
                            throwable -> LogUtil.i(TAG, "[RegisterPushResult] Error:" + throwable.getLocalizedMessage()));
        } else {
            ToastUtils.showSingleToast(context.getString(R.string.accountlogon_network_noconnect));
        }
    }
}
