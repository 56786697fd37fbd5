package com.brivatia.sunlogin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.WakeupUtil;

/**
 * Keeps the CPU and Wi-Fi awake while controllers are connected (the main screen sends
 * ACTION_WAKE and ACTION_RELEASE_LOCK) or "keep online" (SP is_force_onlion) is on; the locks are
 * only held while the screen is off.
 */
public class WakeupReceiver extends BroadcastReceiver {
    public static final String ACTION_WAKE = "com.brivatia.sunlogin.service.wake";
    public static final String ACTION_RELEASE_LOCK = "com.brivatia.sunlogin.service.releaselock";
    private static volatile WakeupReceiver instance;
    private WakeupUtil wakeupUtil;
    private boolean registered;
    private boolean connected;

    public static WakeupReceiver getInstance(Context context) {
        if (instance == null) {
            synchronized (WakeupReceiver.class) {
                if (instance == null) {
                    instance = new WakeupReceiver();
                    instance.wakeupUtil = new WakeupUtil(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void setupReceiver(Context context) {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(ACTION_WAKE);
        filter.addAction(ACTION_RELEASE_LOCK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.getApplicationContext().registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(this, filter);
        }
        registered = true;
    }

    public void cancelReceiver(Context context) {
        if (registered) {
            context.getApplicationContext().unregisterReceiver(this);
            registered = false;
        }
        connected = false;
        wakeupUtil.releaseLock();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // the registered instance keeps the state, also when the system made this one
        WakeupReceiver receiver = getInstance(context);
        String action = intent == null ? null : intent.getAction();
        if (ACTION_WAKE.equals(action)) {
            receiver.connected = true;
            receiver.wakeupUtil.tryAcquireLock();
        } else if (ACTION_RELEASE_LOCK.equals(action)) {
            receiver.connected = false;
            if (!SPUtils.getBoolean("is_force_onlion", false, context)) {
                receiver.wakeupUtil.releaseLock();
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            if (receiver.connected || SPUtils.getBoolean("is_force_onlion", false, context)) {
                receiver.wakeupUtil.acquireLock();
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            receiver.wakeupUtil.releaseLock();
        }
    }
}
