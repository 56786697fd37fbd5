package com.brivatia.sunlogin.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brivatia.sunlogin.application.SunloginApplication;

/**
 * A repeating alarm that checks the engine's logon status (and reconnects it) while the device
 * sleeps.
 */
public class KeepaliveReceiver extends BroadcastReceiver {
    private static final String ACTION_KEEPALIVE = "com.brivatia.sunlogin.service.keepalive";
    private static final long INTERVAL_MS = 60 * 1000L;
    private static volatile KeepaliveReceiver instance;
    private Context context;

    public static KeepaliveReceiver getInstance(Context context) {
        if (instance == null) {
            synchronized (KeepaliveReceiver.class) {
                if (instance == null) {
                    instance = new KeepaliveReceiver();
                    instance.context = context.getApplicationContext();
                }
            }
        }
        return instance;
    }

    public void setupAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + INTERVAL_MS, INTERVAL_MS, alarmIntent(context));
        }
    }

    public void cancelAlarm() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent(context));
        }
    }

    private static PendingIntent alarmIntent(Context context) {
        Intent intent = new Intent(context, KeepaliveReceiver.class).setAction(ACTION_KEEPALIVE);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_KEEPALIVE.equals(intent.getAction())
                && context.getApplicationContext() instanceof SunloginApplication) {
            ((SunloginApplication) context.getApplicationContext()).checkServiceStatus(true);
        }
    }
}
