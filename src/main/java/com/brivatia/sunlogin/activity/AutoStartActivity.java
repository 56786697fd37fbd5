/*
 * Starts the local socket service at launch only when two things hold: the intent carries the
 * expected auto-start marker extra, and the saved auto-start setting is on. The activity then
 * closes itself. The static entry point can also be called directly with any Context. When the
 * setting is on, it raises the receiver's shared running flag, loads the customize config, then
 * starts the service through ServiceUtil with an extra naming this activity as the origin.
 */
package com.brivatia.sunlogin.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brivatia.sunlogin.receiver.AutoStartReceiver;
import com.brivatia.sunlogin.service.LocalSocketService;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.AppHelp;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.ServiceUtil;
import com.brivatia.sunlogin.util.UIUtils;

public class AutoStartActivity extends Activity {
    private static final String AUTO_START_VALUE = "com.brivatia.sunlogin.customize.AUTO_START";
    private static final String AUTO_START = "auto_start";
    private static final String SERVICE_NAME = "com.brivatia.sunlogin.service.LocalSocketService";
    public static final String AUTO_START_RECEIVER = "auto_start_activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translucent);
        startAutoStartService(getIntent());
    }

    private void startAutoStartService(Intent intent) {
        LogUtil.i("SunloginClient", "AutoStartActivity start>>>>> ");
        // A missing intent or extras bundle skips the start, but finish still runs either way, so
        // the translucent screen never stays up.
        if (intent != null && intent.getExtras() != null) {
            if (AUTO_START_VALUE.equals(intent.getExtras().getString(AUTO_START))) {
                startServiceIfAutoStartOn(this);
            }
        }
        finish();
    }

    public static void startServiceIfAutoStartOn(Context context) {
        if (UIUtils.getSaveAutoStatus(context)) {
            // This static flag is shared with the receiver and is set before the service start is
            // attempted.
            AutoStartReceiver.autoStartRunning = true;
            AppHelp.initCustomizeConfig(context);
            String pkg = context.getPackageName();
            ComponentName componentName = new ComponentName(pkg, SERVICE_NAME);
            Intent mIntent = new Intent(context, LocalSocketService.class);
            // setComponent replaces the target the constructor set, keeping the class name but
            // taking the package from the caller's context.
            mIntent.setComponent(componentName);
            mIntent.putExtra("local_start_service_from", AUTO_START_RECEIVER);
            ServiceUtil.startService(context, mIntent);
        }
    }
}
