package com.brivatia.sunlogin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivatia.sunlogin.activity.AutoStartActivity;
import com.brivatia.sunlogin.service.LocalSocketService;
import com.brivatia.sunlogin.util.AppHelp;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.ServiceUtil;
import com.brivatia.sunlogin.util.UIUtils;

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
        LogUtil.i("SunloginClient", "AutoStartReceiver boot, auto start " + UIUtils.getSaveAutoStatus(context));
        if (UIUtils.getSaveAutoStatus(context)) {
            autoStartRunning = true;
            AppHelp.initCustomizeConfig(context);
            Intent service = new Intent(context, LocalSocketService.class);
            service.putExtra("local_start_service_from", AutoStartActivity.AUTO_START_RECEIVER);
            ServiceUtil.startService(context, service);
        }
    }
}
