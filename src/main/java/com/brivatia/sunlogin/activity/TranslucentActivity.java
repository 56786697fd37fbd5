/*
 * Asks the user for screen capture permission through the system MediaProjection prompt as soon as
 * it is created. It hands the outcome to the application's handleActivityResult and then closes. A
 * static listener, if one is set, is told just before the prompt is launched. If launching the
 * prompt throws, the application is sent a cancelled result with null data, so it hears back on
 * both paths.
 */
package com.brivatia.sunlogin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.interfaces.IRequestPermission;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.LogUtil;

public class TranslucentActivity extends Activity {
    /**
     * Static, so it applies to every later launch of this activity until it is replaced or set to
     * null.
     */
    private static IRequestPermission permissionListener;

    public TranslucentActivity() {
    }

    public void onCreate(Bundle savedInstanceState) {
        LogUtil.i("SunloginClient", "TranslucentActivity onCreate");
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_translucent);
        this.requestMediaProjectionPermission();
    }

    private void requestMediaProjectionPermission() {
        LogUtil.i("SunloginClient", "TranslucentActivity start requestMediaProjection");
        MediaProjectionManager manager = (MediaProjectionManager) this.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The listener runs before startActivityForResult, so it is notified even when launching
        // the prompt then fails.
        if (permissionListener != null) {
            permissionListener.onRequestPermission();
        }

        try {
            this.startActivityForResult(manager.createScreenCaptureIntent(), SunloginApplication.REQUEST_PROJECTION_CODE);
        } catch (Exception e) {
            LogUtil.i("SunloginClient", "*** requestMediaProjection exception");
            e.printStackTrace();
            ((SunloginApplication) this.getApplication()).handleActivityResult(SunloginApplication.REQUEST_PROJECTION_CODE, Activity.RESULT_CANCELED, null);
            this.finish();
        }

    }

    protected void onStart() {
        super.onStart();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every request code is forwarded, not only the projection code, and the activity finishes
     * whatever the result.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("SunloginClient", "TranslucentActivity onActivityResult for requestMediaProjection");
        ((SunloginApplication) this.getApplication()).handleActivityResult(requestCode, resultCode, data);
        this.finish();
    }

    public static void setOnPermissionListener(IRequestPermission listener) {
        permissionListener = listener;
    }
}
