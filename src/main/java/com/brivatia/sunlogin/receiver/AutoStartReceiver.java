package com.brivatia.sunlogin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivatia.sunlogin.activity.AutoStartActivity;
import com.brivatia.sunlogin.util.LogUtil;

/**
 * On boot, starts the app's local service when the user saved auto start on.
 * autoStartRunning tells the screens that this start was not made by the user.
 */
public class AutoStartReceiver extends BroadcastReceiver {
    public static boolean autoStartRunning = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            return;
        }
        LogUtil.i("SunloginClient", "AutoStartReceiver boot");
        AutoStartActivity.startServiceIfAutoStartOn(context);
    }
}
