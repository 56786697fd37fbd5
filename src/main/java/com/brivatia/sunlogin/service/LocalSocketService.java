/*
 * Static state links the engine, the screen and the root task. The screen sets and clears the
 * fast-code and root-status listeners, and the engine's callbacks read them when they run.
 * Fast-code requests run on the main thread through one shared handler, so the countdown runnable
 * is only touched from that thread. A new request, or sendRequestComplete, removes the pending
 * tick before anything else happens. The service instance itself only binds the notification,
 * calls the application's engine getter, and ends the application when it is destroyed.
 */
package com.brivatia.sunlogin.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.brivatia.sunlogin.activity.AutoStartActivity;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.interfaces.IFastCodeRequestListener;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.NotificationManagerUtils;
import com.brivatia.sunlogin.util.RootTools;
import com.brivatia.sunlogin.util.ThreadPoolManager;

/**
 * The app's local foreground service, started and bound while the main screen is up (or at auto
 * start). It keeps the engine alive, passes the engine's fast-code access requests to the screen
 * with a countdown, and runs the root task.
 */
public class LocalSocketService extends Service {
    private static final String TAG = "SunloginClient";
    private static final String START_FROM = "local_start_service_from";

    public interface OnRootStatusListener {
        void onRootStatus();
    }

    public static volatile boolean isTaskRunning;
    private static volatile OnRootStatusListener rootStatusListener;
    private static volatile IFastCodeRequestListener fastCodeRequestListener;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The pending countdown tick, or null when no request is waiting. It is only read and written
     * on the main thread.
     */
    private static Runnable requestCountDown;

    public static void setOnFastCodeRequestListener(IFastCodeRequestListener listener) {
        fastCodeRequestListener = listener;
    }

    /**
     * Called by the engine when a controller asks for access with the fast code. The screen's
     * listener is asked with a countdown of the given seconds; without an answer, or without a
     * listener, the request is rejected.
     */
    public static void onFastCodeRequest(String name, long timeOutSeconds) {
        mainHandler.post(() -> {
            // A request that arrives while another is counting down replaces it. The old tick is
            // removed without a reject call of its own.
            stopCountDown();
            if (fastCodeRequestListener == null) {
                RemoteClientJNI.getInstance().rejectFastCodeRequest();
                return;
            }
            // An array so the anonymous runnable can decrement the count it captures. Example: 3
            // seconds shows 3, 2 and 1 at one-second steps, and the fourth tick rejects and
            // dismisses.
            final long[] left = {timeOutSeconds};
            requestCountDown = new Runnable() {
                @Override
                public void run() {
                    // Read again on every tick, so a listener removed during the countdown ends it
                    // with a reject on the next tick.
                    IFastCodeRequestListener listener = fastCodeRequestListener;
                    if (left[0] <= 0 || listener == null) {
                        requestCountDown = null;
                        RemoteClientJNI.getInstance().rejectFastCodeRequest();
                        if (listener != null) {
                            listener.onDismissRequest();
                        }
                        return;
                    }
                    listener.showRequestDialog(left[0]--, name);
                    mainHandler.postDelayed(this, 1000);
                }
            };
            // The first tick runs at once, so the dialog shows the full count without waiting a
            // second.
            requestCountDown.run();
        });
    }

    /**
     * The screen answered (or closed) the request dialog: the countdown ends.
     */
    public static void sendRequestComplete() {
        mainHandler.post(LocalSocketService::stopCountDown);
    }

    private static void stopCountDown() {
        if (requestCountDown != null) {
            mainHandler.removeCallbacks(requestCountDown);
            requestCountDown = null;
        }
    }

    public static void setRootStatusListener(OnRootStatusListener listener) {
        rootStatusListener = listener;
    }

    public static void removeRootStatusListener() {
        rootStatusListener = null;
    }

    /**
     * Asks for root off the main thread; once it is granted the root-status listener hears of it.
     */
    public static void runTaskWithRoot() {
        // While a task is pending, further calls return at once.
        if (isTaskRunning) {
            return;
        }
        isTaskRunning = true;
        ThreadPoolManager.getShortPool().execute(() -> {
            boolean granted = RootTools.haveRootPermission();
            LogUtil.i(TAG, "[LocalSocketService] root task, granted " + granted);
            // Cleared before the listener runs, so the listener can start another root task.
            isTaskRunning = false;
            OnRootStatusListener listener = rootStatusListener;
            if (granted && listener != null) {
                listener.onRootStatus();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManagerUtils.bindNotification(intent, startId, this);
        SunloginApplication app = (SunloginApplication) getApplication();
        // Only the call matters here; the returned engine is not kept.
        app.getRemoteClientJNI();
        // Full application setup runs only when the start intent says it came from the auto-start
        // receiver. A null intent from a sticky restart skips it.
        if (intent != null && AutoStartActivity.AUTO_START_RECEIVER.equals(intent.getStringExtra(START_FROM))) {
            app.initialize(this);
        }
        // If the process is killed, the system recreates the service and calls this again with a
        // null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A plain Binder: binding only ties the service's life to the screen, and the binder
        // declares no calls of its own.
        return new Binder();
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        // the app ends with its local service: Main's quit dialog leaves the exit to this
        ((SunloginApplication) getApplication()).exit();
        super.onDestroy();
    }
}
