/*
 * Wraps Umeng push and analytics setup in static helpers that keep no state of their own. They
 * cover config init, full or pre-init only, and service init, which registers the device and
 * installs a notification click handler. Vendor push channels are registered only from the main
 * process. Registration results and URL or custom-action clicks go to a caller-supplied
 * UPushCallBack, and each forward is skipped when that callback is null. handleMessageTrack
 * reports clicks on vendor-delivered pushes, built from an Intent's body, id and task_id extras.
 */
package com.brivatia.upush;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 友盟推送消息的sdk封装类
 * <p>
 */

public class UPushMessage {

    private final static String TAG = UPushMessage.class.getSimpleName();


    /**
     * 初始化友盟配置
     *
     * @param context
     */
    public static void initUmengConfig(Context context, boolean isFullInitService, String appKey, String messageSecret) {
        // A full init reads the channel from the manifest, sets a phone device type and turns on
        // automatic page collection. The pre-init path passes an empty channel and no message
        // secret.
        if (isFullInitService) {
            UMConfigure.init(context, appKey, UMUtils.getChannelByXML(context), UMConfigure.DEVICE_TYPE_PHONE, messageSecret);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        } else {
            //仅预初始化
            UMConfigure.preInit(context, appKey, "");
        }
    }

    /**
     * PushService的初始化
     *
     * @param context
     */
    public static void initUmengService(Context context, UPushCallBack uPushCallBack) {
        // The instance is looked up from the context on each call, and both the registration and
        // the click handler below are set on it.
        final PushAgent mPushAgent = PushAgent.getInstance(context);
        UMConfigure.setLogEnabled(false);
        mPushAgent.setResourcePackageName(context.getPackageName());
        // The token, or the pair of failure strings, is logged and then forwarded unchanged. With
        // a null callback the result is left only in the log.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.i(TAG, "initUmengService deviceToken>>>" + deviceToken);
                if (uPushCallBack != null) {
                    uPushCallBack.onSuccess(deviceToken);
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.i(TAG, "onFailure>>>" + s + "s1>>>" + s1);
                if (uPushCallBack != null) {
                    uPushCallBack.onFailure(s, s1);
                }
            }
        });
        // Launch-app and open-activity clicks keep the SDK's default handling through super. URL
        // and custom-action clicks go only to uPushCallBack, so with a null callback those clicks
        // do nothing.
        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage uMessage) {
                super.launchApp(context, uMessage);
            }

            @Override
            public void openUrl(Context context, UMessage uMessage) {
                if (uPushCallBack != null) {
                    uPushCallBack.dealOpenUrl(context, uMessage);
                }
            }

            @Override
            public void openActivity(Context context, UMessage uMessage) {
                super.openActivity(context, uMessage);
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                if (uPushCallBack != null) {
                    // This handler is passed along too, giving the callback access to its other
                    // methods such as launchApp.
                    uPushCallBack.dealWithCustomAction(context, uMessage, this);
                }
            }
        });
    }

    /**
     * 注册厂商推送
     * @param application
     * @param miAppId
     * @param miAppKey
     * @param oppoAppKey
     * @param oppoAppSecret
     */
    public static void registerDeviceChannel(Application application,
                                             String miAppId,
                                             String miAppKey,
                                             String oppoAppKey,
                                             String oppoAppSecret) {
        // Outside the main process nothing is registered. This method registers all four channels
        // together, while the single-channel methods below use the same guard for one channel
        // each.
        if (UMUtils.isMainProgress(application)) {
            //注册小米推送通道
            MiPushRegistar.register(application, miAppId, miAppKey);

            //注册oppo推送通道
            OppoRegister.register(application,oppoAppKey,oppoAppSecret);

            //注册华为推送通道
            HuaWeiRegister.register(application);

            //注册vivo推送通道
            VivoRegister.register(application);
        }
    }

    /**
     * 注册小米推送
     * @param context
     * @param miAppId
     * @param miAppKey
     */
    public static void registerMiPushChannel(Context context,
                                             String miAppId,
                                             String miAppKey) {
        if (UMUtils.isMainProgress(context)) {
            //注册小米推送通道
            MiPushRegistar.register(context, miAppId, miAppKey);
        }
    }

    /**
     * 注册华为推送
     * @param application
     */
    public static void registerHuaWeiDeviceChannel(Application application) {
        // Unlike the other single-channel methods, this one takes an Application rather than a
        // Context.
        if (UMUtils.isMainProgress(application)) {
            //注册华为推送通道
            HuaWeiRegister.register(application);
        }
    }

    /**
     * 注册Vivo推送
     * @param context
     */
    public static void registerVivoRegisterChannle(Context context) {
        if (UMUtils.isMainProgress(context)) {
            //注册vivo推送通道
            VivoRegister.register(context);
        }
    }

    /**
     * 注册OPPO推送
     * @param context
     * @param oppoAppKey
     * @param oppoAppSecret
     */
    public static void registerOPPODeviceChannel(Context context,
                                                 String oppoAppKey,
                                                 String oppoAppSecret) {
        if (UMUtils.isMainProgress(context)) {
            //注册oppo推送通道
            OppoRegister.register(context,oppoAppKey,oppoAppSecret);
        }
    }

    /**
     * 对厂商推送过来的推送进行统计
     * @param data
     * @param context
     */
    public static void handleMessageTrack(Intent data, Context context) {
        // The outer catch of Throwable keeps any failure, such as a null data Intent, from
        // reaching the caller, and only logs its message.
        try {
            final String body = data.getStringExtra("body"); //获取厂商推送过来的消息内容
            try {
                // A missing or empty body skips tracking silently. A non-empty body that is not a
                // JSON object ends in the inner catch, and no click is tracked.
                if (!TextUtils.isEmpty(body)) {
                    UMessage msg = new UMessage(new JSONObject(body));
                    // These ids come from separate extras and replace whatever the parsed body
                    // held, so a missing extra sets the field to null.
                    msg.message_id = data.getStringExtra("id");
                    msg.task_id = data.getStringExtra("task_id");
                    // This same tracking call is used whatever channel delivered the Intent, since
                    // the method is given no channel.
                    UTrack.getInstance(context).trackMiPushMsgClick(msg);
                }
            } catch (JSONException e) {
                // The stack trace goes to standard error and the message to the log under this
                // class's tag.
                e.printStackTrace();
                Log.i(TAG, "handleMessage>>>" + e.getMessage());
            }
        } catch (Throwable throwable) {
            //这里可以添加上报到自己的移动统计平台
            Log.i(TAG, "handleMessage>>>" + throwable.getMessage());
        }

    }
}
