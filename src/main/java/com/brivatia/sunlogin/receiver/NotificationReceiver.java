package com.brivatia.sunlogin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.brivatia.sunlogin.application.Main;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.NotificationManagerUtils;

/**
 * Taps and dismissals of the local notifications that NotificationManagerUtils sends: a tap
 * opens the notice's link, or the app when it has none.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (NotificationManagerUtils.NOTIFICATION_ACTION_CLICK.equals(action)) {
            String url = intent.getStringExtra("ACTION_OPEN_URL");
            Intent open;
            if (!TextUtils.isEmpty(url)) {
                open = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else {
                open = new Intent(context, Main.class);
            }
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(open);
            } catch (Exception e) {
                LogUtil.i("SunloginClient", "notification open fail " + e.getMessage());
            }
        } else if (NotificationManagerUtils.NOTIFICATION_ACTION_CANCEL.equals(action)) {
            LogUtil.i("SunloginClient", "notification cancelled");
        }
    }
}
