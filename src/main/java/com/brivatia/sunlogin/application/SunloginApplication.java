/*
 * Acts as the process-wide hub of the client: onCreate publishes the instance through getApp(),
 * and helpers such as the config, log manager, account manager and native remote client are built
 * on first request and then reused. initialize() runs one-time startup of receivers, the music
 * service and logging. Start/stop pairs manage the background services. A main-looper handler
 * drives a 45-second logon-status heartbeat. requestMediaProjection() and handleActivityResult()
 * carry a screen-capture permission request through a translucent activity back to its callback.
 * exit() stops services, receivers, BLE and the native client before finishing or ending the
 * process.
 */
package com.brivatia.sunlogin.application;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.clj.fastble.BleManager;
import com.brivatia.sunlogin.activity.TranslucentActivity;
import com.brivatia.sunlogin.callback.NetworkCallbackImpl;
import com.brivatia.sunlogin.databasehelper.ClientAccountManager;
import com.brivatia.sunlogin.google.analytics.AnalyticsManager;
import com.brivatia.sunlogin.interfaces.DisplayInfoImp;
import com.brivatia.sunlogin.interfaces.IRequestMediaProjection;
import com.brivatia.sunlogin.interfaces.RequestMediaProjectionImpl;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.manager.InputAgentManager;
import com.brivatia.sunlogin.receiver.KeepaliveReceiver;
import com.brivatia.sunlogin.receiver.WakeupReceiver;
import com.brivatia.sunlogin.service.BackgroundMusicService;
import com.brivatia.sunlogin.service.LocalSocketService;
import com.brivatia.sunlogin.service.ScreenAndLockService;
import com.brivatia.sunlogin.system.Config;
import com.brivatia.sunlogin.system.LogManager;
import com.brivatia.sunlogin.system.ObjectMap;
import com.brivatia.sunlogin.system.SystemProperty;
import com.brivatia.sunlogin.util.AppHelp;
import com.brivatia.sunlogin.util.CodecParamUtil;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.KnoxUtils;
import com.brivatia.sunlogin.util.LockerUtils;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.ManufacturerUtils;
import com.brivatia.sunlogin.util.PermissionUtils;
import com.brivatia.sunlogin.util.PushManagerUtils;
import com.brivatia.sunlogin.util.RootTools;
import com.brivatia.sunlogin.util.ServiceUtil;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.ThreadPoolManager;
import com.brivatia.sunlogin.util.UriParseUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class SunloginApplication extends Application {
    private static final String TAG = SunloginApplication.class.getSimpleName();
    /**
     * Request code that handleActivityResult() matches to route a screen-capture permission result
     * to the pending callback.
     */
    public static final int REQUEST_PROJECTION_CODE = 1;
    public static final int REQUEST_BATTERYOPTIMIZATION_CODE = 2;
    /**
     * Message code for the logon-status heartbeat; MSG_DELAY is 45,000 ms between beats.
     */
    private static final int MSG_WHAT_TIME = 1010;
    private static final int MSG_DELAY = 1000 * 45;
    /**
     * Used only as a monitor object: exit() waits on it while the background stop notifies it.
     */
    private final Message stopMonitor = new Message();
    /**
     * Guards initialize() so its startup work runs only on the first call.
     */
    private final AtomicBoolean mIsInitialize = new AtomicBoolean(false);
    /**
     * Set in onCreate; getApp() returns this static reference.
     */
    public static SunloginApplication mApp;
    private Handler mMainHandler;
    private Config mConfig;
    private SystemProperty mSystemProperty;
    private ObjectMap mObjectMap;
    private LogManager mLogManager;
    private AnalyticsManager mAnalyticsManager;
    private ClientAccountManager mAccountManager;
    private static String mSlapi;
    public Intent mLocalServerIntent;//LocalSocketService即在android本地的服务
    /**
     * Pending screen-capture callback, replaced on each request and cleared once a matching result
     * is delivered.
     */
    private IRequestMediaProjection.OnMediaProjectionCompleted mediaProjectionCompleted = null;
    private RemoteClientJNI mRemoteClientJNI;
    private NetworkCallbackImpl mNetworkCallback;
    /**
     * Starts unknown; isRootPermission() passes it to RootTools to decide root access.
     */
    public static RootTools.PhoneRootStatus rootStatus = RootTools.PhoneRootStatus.STATUS_UNKNOWN;
    private TaskPermission taskPermission;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the SDK init so getApp() already returns this instance while and after
        // initSDK runs.
        mApp = this;
        LogUtil.i(TAG, "---Application::onCreate");
        ContextHolder.initContext(getApplicationContext());
        AppHelp.initSDK(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex must be installed right after the base context is attached, before other
        // classes load.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }


    public static SunloginApplication getApp() {
        return mApp;
    }

    /*
     * @return the configuration of application
     */
    public Config getConfig() {
        if (mConfig == null) {
            mConfig = new Config(this);
        }
        return mConfig;
    }

    /*
     * @return the handler of the main looper
     */
    public Handler getMainHandler() {
        if (mMainHandler == null) {
            // Created lazily on the main looper, so heartbeat work in handleMessage always runs on
            // the UI thread.
            mMainHandler = new Handler(getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MSG_WHAT_TIME:
                            postLogonStatus();
                            break;
                    }
                }
            };
        }
        return mMainHandler;
    }

    /**
     * Logs the native logon status, runs a status check, then reschedules itself. Once called, it
     * repeats every 45 s until removeLogonStatus() or exit() removes the message. Removing first
     * keeps only one pending heartbeat, even when called while one is already queued.
     */
    public void postLogonStatus() {
        LogUtil.i("SunloginClient", "get Login Status isOnline >>> " + (getRemoteClientJNI().getLogonStatus() == 1) + " currentStatus " + getRemoteClientJNI().getLogonStatus());
        checkServiceStatus(true);
        getMainHandler().removeMessages(MSG_WHAT_TIME);
        getMainHandler().sendEmptyMessageDelayed(MSG_WHAT_TIME, MSG_DELAY);
    }

    public void removeLogonStatus() {
        getMainHandler().removeMessages(MSG_WHAT_TIME);
    }

    /**
     * 请求截屏权限（MediaProjection），超时未响应时重新打开透明界面
     */
    public void requestMediaProjection(IRequestMediaProjection.OnMediaProjectionCompleted mediaProjectionCompleted) {
        LogUtil.i("SunloginClient", "RequestMediaProjection .....");
        this.mediaProjectionCompleted = mediaProjectionCompleted;
        if (taskPermission == null) taskPermission = new TaskPermission();
        // Re-opens the translucent activity if no answer comes within 6000 ms. removeCallbacks
        // first keeps only one retry pending across repeated requests. TaskPermission does not
        // reschedule itself, so each request retries at most once.
        if (getMainHandler() != null && taskPermission != null) {
            getMainHandler().removeCallbacks(taskPermission);
            getMainHandler().postDelayed(taskPermission, 6000);
        }
        // When the activity reports the permission step, the pending retry is cancelled so the
        // activity is not launched again.
        TranslucentActivity.setOnPermissionListener(() -> {
            if (getMainHandler() != null && taskPermission != null) {
                getMainHandler().removeCallbacks(taskPermission);
            }
        });
        startTranslucentActivity();
    }

    private class TaskPermission implements Runnable{

        @Override
        public void run() {
            LogUtil.i("SunloginClient", "TaskPermission .....");
            startTranslucentActivity();
        }
    }


    private void startTranslucentActivity(){
        Intent intent = new Intent(getApplicationContext(), TranslucentActivity.class);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 处理ActivityResult结果，截屏用
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Consumes the result only for the projection request code while a callback is pending.
        // The callback is cleared after use, so a second result for the same request returns false
        // and is left to the caller. A statistics event records whether the result was OK.
        if (requestCode == REQUEST_PROJECTION_CODE && mediaProjectionCompleted != null) {
            String answer = resultCode == Activity.RESULT_OK ? "允许" : "拒绝";
            StatisticUtil.sendSensorEvent("主界面_截屏", "主界面_截屏_权限", answer);
            mediaProjectionCompleted.onRequestCompleted(resultCode, data);
            mediaProjectionCompleted = null;
            return true;
        }
        return false;
    }

    /**
     * @return the configuration of system
     */
    public SystemProperty getSystemProperty() {
        if (mSystemProperty == null) {
            mSystemProperty = new SystemProperty(this);
        }
        return mSystemProperty;
    }

    /**
     * @return the object map
     */
    public ObjectMap getObjectMap() {
        if (mObjectMap == null) {
            mObjectMap = new ObjectMap();
        }
        return mObjectMap;
    }

    /**
     * Built once and only here: the tag is set and the log thread started before the instance is
     * returned, so later calls reuse the running thread.
     */
    public LogManager getLogManager() {
        if (mLogManager == null) {
            mLogManager = new LogManager(getApplicationContext(), LogManager.ClientName);
            mLogManager.setTag("SunloginClient", LogManager.LocalSocketTag);
            mLogManager.startLogThread();
        }
        return mLogManager;
    }

    public AnalyticsManager getAnalyticsManager() {
        if (mAnalyticsManager == null) {
            mAnalyticsManager = new AnalyticsManager(this);
        }
        return mAnalyticsManager;
    }

    public ClientAccountManager getAccountManager (){
        if(mAccountManager==null){
            mAccountManager = new ClientAccountManager(this);
        }
        return mAccountManager;
    }

    /**
     * Stores only what parseUriHost returns for the given value. stopService() resets it to null.
     */
    public static void setSlapi(String slapi) {
        slapi = UriParseUtils.parseUriHost(slapi);
        LogUtil.i("SunloginClient", "[Application] set slapi: " + slapi);
        mSlapi = slapi;
    }

    /**
     * @return the string with the default slapi host replaced by the configured one
     */
    public static String ReplaceSlapi(String str) {
        // Replacement happens only when a host was set and it is neither the default host nor the
        // literal text "null". Example: with mSlapi "a.b", "x slapi.example y" becomes "x a.b y".
        // With mSlapi null, the string comes back unchanged.
        if (!TextUtils.isEmpty(mSlapi) && !mSlapi.equals("slapi.example") && !mSlapi.equals("null"))
            str = str.replace("slapi.example", mSlapi);
        return str;
    }

    /**
     * The intent is kept so unBindService() can unbind and stop the same service later. Starting
     * the service as well as binding it lets it stay alive after unbinding until stopService is
     * called.
     */
    public void startLocalService() {
        if (mLocalServerIntent == null) {
            mLocalServerIntent = new Intent(this, LocalSocketService.class);
        }
        ServiceUtil.startService(getApplicationContext(), mLocalServerIntent);
        bindService(mLocalServerIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public void startLoginService() {
        // Starts the local socket service only after a successful login. It uses a fresh intent
        // that is not stored in mLocalServerIntent.
        if (RemoteClientJNI.isLoginSuccess()) {
            Intent intent = new Intent(getApplicationContext(), LocalSocketService.class);
            ServiceUtil.startService(getApplicationContext(), intent);
        }
    }

    /**
     * Returns false when startLocalService() was never called. The intent is cleared after
     * unbinding, so it is unbound at most once; the connection is kept for a later start.
     */
    public boolean unBindService() {
        if (mLocalServerIntent != null) {
            if (mServiceConn != null) {
                unbindService(mServiceConn);
            }
            stopService(mLocalServerIntent);
            mLocalServerIntent = null;
            return true;
        }
        return false;
    }

    public void startMusicService() {
        Log.i("AndroidSunlogin", "startMusicService ......");
        // Starts only when not already running. mForceQuit is cleared before the start and set
        // before the stop, so the service can read which way it was driven.
        if (!BackgroundMusicService.isServiceRunning()) {
            BackgroundMusicService.mForceQuit = false;
            ServiceUtil.startService(this, new Intent(getApplicationContext(), BackgroundMusicService.class));
        }
    }

    public void stopMusicService() {
        Log.i("AndroidSunlogin", "stopMusicService ......");
        if (BackgroundMusicService.isServiceRunning()) {
            BackgroundMusicService.mForceQuit = true;
            ServiceUtil.stopService(this, new Intent(getApplicationContext(), BackgroundMusicService.class));
        }
    }

    /**
     * Writes a static flag on the service class directly; no running instance is needed.
     */
    public void setCapturedToMusicService(boolean isCaptured) {
        BackgroundMusicService.mIsCaptured = isCaptured;
    }

    public void startScreenAndLockService() {
        Intent intent = new Intent(getApplicationContext(), ScreenAndLockService.class);
        ServiceUtil.startBackgroundService(this, intent);
    }

    public void stopScreenAndLockService() {
        Intent intent = new Intent(getApplicationContext(), ScreenAndLockService.class);
        ServiceUtil.stopService(this, intent);
    }

    public void startWakeupReceiver() {
        WakeupReceiver.getInstance(getApplicationContext()).setupReceiver(this);
    }

    public void stopWakeupReceiver() {
        WakeupReceiver.getInstance(getApplicationContext()).cancelReceiver(getApplicationContext());
    }

    public void startKeepAliveReceiver() {
        KeepaliveReceiver.getInstance(getApplicationContext()).setupAlarm(this);
    }

    public void stopKeepAliveReceiver() {
        KeepaliveReceiver.getInstance(getApplicationContext()).cancelAlarm();
    }

    /**
     * 取配置，初始化服务，并往服务放进参数（地址，协议等等，继承回调）
     * */
    public RemoteClientJNI getRemoteClientJNI() {
        // Built once: the config path must be loaded by initConfig before getInstance, and
        // initRemoteClient then receives the display-info and media-projection handlers. exit()
        // nulls the field, so a later call rebuilds and re-initialises the client.
        if (mRemoteClientJNI == null) {
            RemoteClientJNI.initConfig(RemoteClientJNI.getConfigPath(getApplicationContext()));
            mRemoteClientJNI = RemoteClientJNI.getInstance();
            mRemoteClientJNI.initRemoteClient(new DisplayInfoImp(getApplicationContext()), new RequestMediaProjectionImpl(getApplicationContext()));
        }
        return mRemoteClientJNI;
    }

    public NetworkCallbackImpl getNetworkCallback() {
        if (mNetworkCallback == null) {
            mNetworkCallback = NetworkCallbackImpl.getInstance();
        }
        return mNetworkCallback;
    }

    /**
     * Stops services and receivers first. The native client is then stopped on a pool thread,
     * which nulls the field and wakes the waiting thread.
     */
    public void exit() {
        LogUtil.i(TAG, "start onExit >>>>>");
        stopService();
        ThreadPoolManager.getShortPool().execute(() -> {
            if (mRemoteClientJNI != null) {
                mRemoteClientJNI.stop();
                mRemoteClientJNI = null;
            }
            LockerUtils.notifyAll(stopMonitor);
        });
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
        getMainHandler().removeMessages(MSG_WHAT_TIME);
        // Waits at most 3000 ms for the background stop to signal stopMonitor, so exit still goes on
        // if the native stop hangs; the BLE teardown above runs while that stop is in progress.
        LockerUtils.waitFor(stopMonitor, 3000);
        LogUtil.i(TAG, "end onExit >>>>>");
        // If Main.mainContext is set, only that activity is finished; otherwise the process is
        // ended with System.exit(0).
        if (Main.mainContext != null) {
            Main.mainContext.finish();
        } else {
            System.exit(0);
        }
    }

    /**
     * Kills the input agent, stops the music and screen-lock services and cancels both receivers.
     * Clearing mSlapi makes ReplaceSlapi() return strings unchanged until setSlapi() is called
     * again.
     */
    public void stopService() {
        InputAgentManager.syncKillInputAgent(getApplicationContext());
        stopMusicService();
        stopScreenAndLockService();
        stopKeepAliveReceiver();
        stopWakeupReceiver();
        mSlapi = null;
    }

    public void setAlias(String account) {
        PushManagerUtils.setAlias(account, this);
    }

    /**
     * 安卓本地做心跳
     * */
    public void checkServiceStatus(boolean todo) {
        LogUtil.i("SunloginClient", " checkServiceStatus >>>  " + todo);
        if (getRemoteClientJNI().isRetryLogin()) {
            return;
        }
        getRemoteClientJNI().retryConnectedCheckStatus(todo, 30);
    }

    /**
     * Binding only logs the connection; no binder is kept, so the bind serves to tie the service's
     * lifetime to the application.
     */
    private ServiceConnection mServiceConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.i("SunloginClient", "onServiceConnected:" + name);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public static boolean isRootPermission() {
        return RootTools.isRootPermission(rootStatus);
    }

    /**
     * The log manager and its thread are created only when write-storage permission is held;
     * without it, this call does nothing.
     */
    public void startLogManager(Context context) {
        if (PermissionUtils.hasWriteStoragePermission(context)) {
            getLogManager();
        }
    }

    /**
     * 计划第一次进入主界面后之后的初始化动作
     */
    public void initialize(Context context) {
        // Later calls only log. The first call sets the flag before the work, so a repeated call
        // from inside this work does not run it again.
        LogUtil.i(TAG, "---Application::initialize");
        if (!mIsInitialize.get()) {
            mIsInitialize.set(true);
            CodecParamUtil.initCodecParameter(context);
            startWakeupReceiver();
            startKeepAliveReceiver();
            startMusicService();
            startLogManager(context);
            // The Knox device check runs only on Samsung devices.
            if (ManufacturerUtils.isSamsung()) {
                KnoxUtils.checkDeviceSupport();
            }
        }
    }

}
