/*
 * Posts and cancels app notifications, creates their channels, tells whether the app is in front
 * and opens notification settings. sendNotification and cancelNotificationManager both first call
 * isNotificationEnabled, which on Android 8.0+ also creates the local channel when it is missing.
 * The static counter notifyId is advanced for each notification and serves as both the
 * notification id and the PendingIntent request code, so cancel removes only the latest one.
 * createServiceNotification and bindNotification set up separate channels for foreground services.
 * The settings helpers choose a screen by Android version.
 */
package com.brivatia.sunlogin.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.brivatia.sunlogin.bean.NoticeBean;
import com.brivatia.sunlogin.receiver.NotificationReceiver;
import com.brivatia.sunlogin.service.R;

import java.util.List;

public class NotificationManagerUtils {

    /**
     * Actions set on the intents sent to NotificationReceiver when a notification is tapped or
     * dismissed.
     */
    public static final String NOTIFICATION_ACTION_CLICK = "local_notification_clicked";
    public static final String NOTIFICATION_ACTION_CANCEL = "local_notification_cancelled";

    /**
     * Channel "1" carries the high-importance notifications of sendNotification, and channel "2"
     * the silent service notification.
     */
    private static final String NOTIFICATION_LOCAL_CHANNEL = "1";
    private static final String NOTIFICATION_LOCAL_NAME = "localNotification";

    private static final String NOTIFICATION_SERVICE_CHANNEL = "2";
    private static final String NOTIFICATION_SERVICE_NAME = "socketNotification";
    /**
     * Channel id used by bindNotification for the foreground-service notification.
     */
    public static final String SECONDARY_CHANNEL = "second";
    /**
     * Incremented before each post, so the first notification gets id 11. Being static, it
     * restarts at 10 with a new process.
     */
    private static int notifyId = 10;

    //固定写法，初始化service的notification
    public static Notification createServiceNotification(Context context) {
        // NotificationChannel and this Notification.Builder constructor need API 26, and there is
        // no version check here, so callers must only use this on Android 8.0 or later.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_SERVICE_CHANNEL,
                NOTIFICATION_SERVICE_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        //channel配置相关
        channel.enableLights(false);
        channel.setShowBadge(false);
        channel.enableVibration(false);
        // Lights, badge, vibration and sound are all off, so the service notification stays
        // silent. The platform applies these settings only when the channel id is first created.
        channel.setVibrationPattern(new long[]{0});
        channel.setSound(null, Notification.AUDIO_ATTRIBUTES_DEFAULT);
        //创建notification的通道
        notificationManager.createNotificationChannel(channel);
        // Built with only the channel, so it has no title, text or icon set here.
        return new Notification.Builder(context, NOTIFICATION_SERVICE_CHANNEL)
                .build();
    }

    public static void sendNotification(Context context, NoticeBean noticeBean) {
        //通知权限受限，则直接返回
        boolean isEnable = isNotificationEnabled(context);
        // Returns before notifyId is incremented, so a blocked call uses no id.
        if (!isEnable) {
            return;
        }
        // Incrementing first gives each notification a new request code. Without that,
        // FLAG_UPDATE_CURRENT would overwrite the extras of an earlier notification's tap intent.
        notifyId++;
        Intent clickIntent = new Intent(context, NotificationReceiver.class);
        clickIntent.setAction(NOTIFICATION_ACTION_CLICK);
        clickIntent.putExtra("ACTION_TYPE", noticeBean.getEvent());
        clickIntent.putExtra("ACTION_OPEN_URL", noticeBean.getTarget());

        //点击通知
        PendingIntent clickPI = PendingIntent.getBroadcast(context, notifyId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent cancelIntent = new Intent(context, NotificationReceiver.class);
        cancelIntent.setAction(NOTIFICATION_ACTION_CANCEL);
        // This shares the request code with the tap intent but has a different action, so it is a
        // separate PendingIntent.
        PendingIntent cancelPI = PendingIntent.getBroadcast(context, notifyId, cancelIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On 8.0+ the channel must exist before notify. Creating an existing channel again does
        // not reset the user's choices.
        setNotificationChannel(notificationManager);
        //铃声
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, NOTIFICATION_LOCAL_CHANNEL)
                        .setSmallIcon(R.drawable.icon_logo)
                        .setContentTitle(noticeBean.getTitle())
                        .setContentText(noticeBean.getMessage())
                        .setSound(notificationSound)
                        //点击之后自行删除通知
                        .setAutoCancel(true)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setContentIntent(clickPI)
                        //删除通知
                        .setDeleteIntent(cancelPI);

        try {
            if (GOOGLE_BRAND.equals(Build.BRAND)) {
                builder.setSmallIcon(R.drawable.icon_logo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null manager skips posting, but notifyId has already advanced.
        if (notificationManager != null) {
            notificationManager.notify(notifyId, builder.build());
        }

    }

    private static final String GOOGLE_BRAND = "google";

    public static void cancelNotificationManager(Context context) {
        //通知权限受限，则直接返回
        boolean isEnable = isNotificationEnabled(context);
        if (!isEnable) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the id of the most recent notification; earlier ones stay visible.
        notificationManager.cancel(notifyId);
    }

    public static boolean isForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the top task. Since Android 5.0 the system returns just the caller's own
        // tasks here.
        List<ActivityManager.RunningTaskInfo> info = activityManager.getRunningTasks(1);
        if (info == null || info.isEmpty()) {
            return false;
        }
        ComponentName topActivityInfo = info.get(0).topActivity;
        String name = context.getPackageName();
        return topActivityInfo.getPackageName().equals(name);
    }

    public static boolean isAppOnForeground(Context context) {
    	
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<RunningAppProcessInfo> appProcesses = null;
        
        // A missing ActivityManager or process list makes the answer false.
        if(am != null){
        	appProcesses = am.getRunningAppProcesses();
        }
        
        if (appProcesses == null) {
            return false;
        }
        
        // Process names must equal the package name exactly, so only the main process matches, not
        // processes named with a ':' suffix.
        for (RunningAppProcessInfo appProcess : appProcesses) {
            // Only a process reporting IMPORTANCE_FOREGROUND counts; a merely visible one does not.
            if (appProcess.processName.equals(packageName) && appProcess.importance
                    == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    private static void setNotificationChannel(NotificationManager notificationManager) {
        // Below 8.0 channels do not exist, and the method does nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Like every channel, these settings take effect only when the id is first created, so
            // changing them here does not alter a channel already on a device.
            NotificationChannel channel
                    = new NotificationChannel(NOTIFICATION_LOCAL_CHANNEL,
                    NOTIFICATION_LOCAL_NAME, NotificationManager.IMPORTANCE_HIGH);
            //允许闪灯
            channel.enableLights(true);
            //红色闪灯
            channel.setLightColor(Color.RED);
            //允许震动
            channel.enableVibration(true);
            //震动模式
            long[] vibrationPattern = new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400};
            // The pattern alternates wait and vibrate times in milliseconds, starting with a 100
            // ms wait, then 200 ms of vibration, and so on.
            channel.setVibrationPattern(vibrationPattern);
            //在锁屏界面显示通知
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            //小圆点
            channel.setShowBadge(true);
            channel.setBypassDnd(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

        }
    }

    //判断通知权限是否开启，如果没开启，不发送通知
    public static boolean isNotificationEnabled(Context context) {
        //处理通知
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Covers the app-wide switch; on 8.0+ the local channel is checked as well below.
        boolean areNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled();
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //8.0及以上还需判断通知渠道是否被关闭
            NotificationChannel channel = notificationManager
                    .getNotificationChannel(NOTIFICATION_LOCAL_CHANNEL);
            // If the channel is missing, it is created and read again, so getImportance is called
            // on the new channel.
            if (channel == null) {
                setNotificationChannel(notificationManager);
                channel = notificationManager
                        .getNotificationChannel(NOTIFICATION_LOCAL_CHANNEL);
            }
            // True only when the app may notify and the user has not set the local channel to
            // none.
            return areNotificationsEnabled && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        } else {
            return areNotificationsEnabled;
        }
    }

    public static void openNotificationSettings(Context context) {
        // There are three branches. 8.0+ opens this app's notification settings, 5.1 and below
        // opens general settings, and 6.0 to 7.1 opens app details, falling back to general
        // settings if that fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            /*8.0以上跳转到当前app的通知设置*/
            Intent intent = new Intent();
            // These strings are the values of the platform constants
            // Settings.ACTION_APP_NOTIFICATION_SETTINGS, EXTRA_APP_PACKAGE and EXTRA_CHANNEL_ID.
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            intent.putExtra("android.provider.extra.CHANNEL_ID", context.getApplicationInfo().uid);
            // NEW_TASK lets the activity start from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This start is not wrapped in a try, so a failure here reaches the caller.
            context.startActivity(intent);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            //跳转到系统设置
            openSystemConfig(context);
        } else {
            try {
                openAppInfo(context);
            } catch (Exception e) {
                e.printStackTrace();
                //跳转应用详情失败时跳转到系统设置
                openSystemConfig(context);
            }
        }
    }

    public static void openSystemConfig(Context context) {
        try {
            // A failure to open the screen is only logged.
            context.startActivity(new Intent(Settings.ACTION_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openAppInfo(Context context) {
        Intent intent = new Intent();
        // Exceptions are not caught here, which lets openNotificationSettings fall back to general
        // settings.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * android  8.0系统适配，使用secondary通道启动前台服务通知
     *
     * @param intent  调用端传进来的参数
     * @param startId 调用端传进来的参数
     * @param service 服务对象
     */
    public static void bindNotification(Intent intent, int startId, Service service) {
        try {
            // Tapping the notification delivers the given intent to the service again through
            // startService.
            PendingIntent pendingIntent = PendingIntent.getService(service, 0, intent, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On 8.0+ the secondary channel is created before startForeground, which needs the
                // channel to exist.
                NotificationChannel notificationChannel = new NotificationChannel(SECONDARY_CHANNEL,
                        "service_channel_name", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                if (null != manager) {
                    manager.createNotificationChannel(notificationChannel);
                }
            }
            //以前台服务方式显示通知
            service.startForeground(startId, new NotificationCompat.Builder(service, SECONDARY_CHANNEL).setDefaults(
                    NotificationCompat.DEFAULT_LIGHTS)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.icon_logo)
                    .setContentTitle(service.getString(R.string.sunlogin_app_name))
                    .setContentText(service.getString(R.string.channel_content_text, service.getString(R.string.sunlogin_app_name))).build());
        } catch (Exception e) {
            // Any failure, including in startForeground, is logged and swallowed, and the call
            // returns normally.
            LogUtil.i("SunloginClient", "create channel fail >>>" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }
}
