/*
 * STAND-IN for the vendor's native remote-control engine (the library behind jni.RemoteClientJNI),
 * which cannot be had. Plain Java, no native code: it signs the host in against the API stand-in
 * server (<server>/engine/login, server = SunloginApplication's slapi setting), keeps the access
 * settings in an engine config file (initConfig/getConfigPath), and calls the app's listeners and
 * capture code as the engine would.
 *
 * Remote side. Nothing else here can play a controller, so these public calls do:
 *   remoteConnect(ip, deviceCode, password, plugin) -> session index (> 0), or REMOTE_REFUSED unless
 *       the host is online, deviceCode is its fast code and password is the access code
 *       (getFastCodePassword) or the access password (setAccessPassword).
 *   remoteAsk(ip, deviceCode, name, plugin) -> request id (> 0), or REMOTE_REFUSED when the host
 *       needs a password for requests (sendRequestNeedPassword(true)), is offline or is already
 *       asked. The request goes to LocalSocketService.onFastCodeRequest (the listener set by
 *       setOnFastCodeRequestListener, REQUEST_SECONDS to answer); acceptFastCodeRequest opens the
 *       session under the request id, rejectFastCodeRequest (also on time-out) drops it.
 *   remoteReadFrame(index) -> oldest queued H.264 frame of a desktop or camera session (empty: none
 *       yet, null: no capture).
 *   remoteDisconnect(index) -> ends the session from the controller's side.
 *   remoteUUProStatus() -> the UU Pro accessory state the app last told (1 connected, 0 not).
 *   remoteTouch(index, x, y, down) / remoteKey(index, keyCode, down) -> a controller's touch at x,y
 *       (screen pixels) or key (an Android key code), down or up, on a desktop session: handed to the
 *       chosen control way, OrayControlFactoryUtils.getDefaultControlFactory(); false without one.
 * plugin is a PluginName name. An opened session is in getControlList() and reported through
 * OnGetControlListInfo and OnPluginStateEvent(1, index, plugin). The desktop plugin asks for screen
 * capture through the IRequestMediaProjection given to initRemoteClient and starts
 * mediacodec.ScreenCapture on a grant; a refusal ends the session and calls the permission-cancel
 * listener. The camera plugin opens camera 0 through plugin.CameraCaptureHelper. In a desktop
 * session remoteBlackScreen(index, on) asks for the privacy mask; remoteBlackScreenState() reads
 * back what the app reported.
 *
 * A successful sign-in keeps the host's sign-in key in the engine config; initRemoteClient signs
 * in with it (a start after a boot), logout and doLogout drop it.
 */
package com.brivatia.sunlogin.jni;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.bean.ClientInfoBean;
import com.brivatia.sunlogin.bean.CodecParamBean;
import com.brivatia.sunlogin.blackscreen.BlackScreenManager;
import com.brivatia.sunlogin.entity.PluginName;
import com.brivatia.sunlogin.interfaces.IDisplayInfo;
import com.brivatia.sunlogin.interfaces.IRequestMediaProjection;
import com.brivatia.sunlogin.login.Status;
import com.brivatia.sunlogin.mediacodec.ScreenCapture;
import com.brivatia.sunlogin.plugin.CameraCaptureHelper;
import com.brivatia.sunlogin.service.LocalSocketService;
import com.brivatia.sunlogin.util.CodecParamUtil;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.OrayControlFactoryUtils;
import com.brivatia.sunlogin.util.UIUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps the host's sign-in state in mStatus (0 offline, 2 signing in, 4 signing in again while
 * online, 1 online, 3 waiting to retry) and runs every sign-in, retry and config upload on one
 * single-thread worker. Each cancelWork bumps mLoginSerial, so an answer or a retry that carries
 * an older serial is dropped. Status, host-info, control-list and plugin listeners run on the
 * calling or worker thread; only upload results and permission cancels are posted to the main
 * looper. Sessions and fast-code requests share one index counter. Once initConfig has set a path,
 * every change to the static engine config is written back to that file under INI_LOCK.
 */
public class RemoteClientJNI {
    private static final String TAG = "SunloginClient";
    private static final String SERVER = "http://slapi.example";
    public static final int REMOTE_REFUSED = -1;
    public static final int REQUEST_SECONDS = 30;

    public interface OnGetStatusListener {
        void OnGetServiceStatus(int errorCode, int status);
    }

    public interface OnGetControlListListener {
        void OnGetControlListInfo(boolean ok, String json);
    }

    public interface OnUpdateHostInfoListener {
        void OnUpdateHostInfo();
    }

    public interface OnPluginStateListener {
        void OnPluginStateEvent(int status, int index, String pluginName);
    }

    public interface OnUploadConfigListener {
        void onUploadSuccess();

        void onUploadFail(int errorCode, String errorMsg);
    }

    public interface OnRequestPermissionCancelListener {
        void onRequestPermissionCancel();
    }

    /** The black-screen (privacy mask) state, which the engine reports to controllers (remoteBlackScreenState). */
    public static class ScreenHelper {
        private volatile boolean open;

        public void openBlackScreen(boolean open) {
            this.open = open;
        }
    }

    private static class Session {
        int index;
        String ip;
        String time;
        String plugin;
        String id = UUID.randomUUID().toString();
        CameraCaptureHelper camera;
    }

    private static final Object INI_LOCK = new Object();
    private static Properties sIni = new Properties();
    private static String sIniPath;
    private static volatile boolean sLoginSuccess;
    private volatile static RemoteClientJNI mInstance;

    private final List<OnGetStatusListener> mStatusListeners = new CopyOnWriteArrayList<>();
    private final List<OnGetControlListListener> mControlListeners = new CopyOnWriteArrayList<>();
    private final List<OnUpdateHostInfoListener> mHostListeners = new CopyOnWriteArrayList<>();
    private final List<OnPluginStateListener> mPluginListeners = new CopyOnWriteArrayList<>();
    private OnUploadConfigListener mUploadListener;
    private OnRequestPermissionCancelListener mPermissionCancelListener;
    private final ScreenHelper mScreenHelper = new ScreenHelper();
    private final OkHttpClient mHttp = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
    private final ScheduledExecutorService mWorker = Executors.newSingleThreadScheduledExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private IDisplayInfo mDisplayInfo;
    private IRequestMediaProjection mProjectionRequest;
    private volatile int mStatus;
    private volatile int mLogonError;
    private volatile int mStatusCode;
    private String mAccount;
    private String mPassword;
    private String mKey;
    private ClientInfoBean mClientInfo;
    private int mLoginSerial;
    private Call mCall;
    private ScheduledFuture<?> mRetry;
    private int mRetrySeconds;
    private final Map<Integer, Session> mSessions = new LinkedHashMap<>();
    private int mNextIndex = 1;
    private Session mPendingRequest;
    private int mUUProStatus;
    private int mUUProPrevious;

    public static RemoteClientJNI getInstance() {
        if (mInstance == null) {
            synchronized (RemoteClientJNI.class) {
                if (mInstance == null) {
                    mInstance = new RemoteClientJNI();
                }
            }
        }
        return mInstance;
    }

    private RemoteClientJNI() {
    }

    // ---- engine config file ----

    public static String getConfigPath(Context context) {
        return new File(context.getFilesDir(), "engine.ini").getAbsolutePath();
    }

    public static void initConfig(String path) {
        synchronized (INI_LOCK) {
            sIniPath = path;
            sIni = new Properties();
            try (InputStream in = new FileInputStream(path)) {
                sIni.load(in);
            } catch (IOException e) {
                LogUtil.i(TAG, "[engine] new config " + path);
            }
        }
    }

    private static String ini(String key) {
        synchronized (INI_LOCK) {
            return sIni.getProperty(key, "");
        }
    }

    private static void putIni(String key, String value) {
        synchronized (INI_LOCK) {
            if (value == null) {
                sIni.remove(key);
            } else {
                sIni.setProperty(key, value);
            }
            if (sIniPath == null) {
                return;
            }
            try (OutputStream out = new FileOutputStream(sIniPath)) {
                sIni.store(out, null);
            } catch (IOException e) {
                LogUtil.e(TAG, "[engine] config not saved: " + e.getMessage());
            }
        }
    }

    /**
     * The access password that an older version kept under the older key "accesspassword", in plain
     * text; this version writes none (setAccessPassword keeps its own under "accesspwd").
     */
    public static String getIniAccessPassword() {
        return ini("accesspassword");
    }

    public void removeInitAccessPassword() {
        putIni("accesspassword", null);
    }

    public static String getIniExpireDate() {
        return ini("expiredate");
    }

    public static boolean isLoginSuccess() {
        return sLoginSuccess;
    }

    public static void setLoginSuccess(boolean success) {
        sLoginSuccess = success;
    }

    public void initRemoteClient(IDisplayInfo displayInfo, IRequestMediaProjection requestMediaProjection) {
        mDisplayInfo = displayInfo;
        mProjectionRequest = requestMediaProjection;
        String key = ini("loginkey");
        if (!TextUtils.isEmpty(key)) {
            loginWithCode(key, null);
        }
    }

    /** Ends every session and sign-in work, leaving the host offline. */
    public void stop() {
        synchronized (this) {
            cancelWork();
            mPendingRequest = null;
            mStatus = 0;
        }
        for (Session s : takeSessions()) {
            closePlugin(s);
        }
    }

    // ---- sign-in ----

    public void loginWithAccount(String account, String password, ClientInfoBean clientInfo) {
        synchronized (this) {
            mAccount = account;
            mPassword = password;
            mKey = null;
            mClientInfo = clientInfo;
        }
        startLogin();
    }

    public void loginWithCode(String key, ClientInfoBean clientInfo) {
        synchronized (this) {
            mAccount = null;
            mPassword = null;
            mKey = key;
            mClientInfo = clientInfo;
        }
        startLogin();
    }

    private void startLogin() {
        int serial;
        int status;
        synchronized (this) {
            cancelWork();
            mRetrySeconds = 0;
            serial = mLoginSerial;
            status = mStatus == 1 ? 4 : 2;
            mStatus = status;
        }
        report(0, status);
        mWorker.execute(() -> doLogin(serial, false));
    }

    /** Stops the running sign-in call and a planned retry; their results are dropped. */
    private void cancelWork() {
        mLoginSerial++;
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
        if (mRetry != null) {
            mRetry.cancel(false);
            mRetry = null;
        }
    }

    private synchronized boolean hasCredentials() {
        return mKey != null || mAccount != null;
    }

    private void doLogin(int serial, boolean heartbeat) {
        String server = SunloginApplication.ReplaceSlapi(SERVER);
        Call call;
        synchronized (this) {
            if (serial != mLoginSerial) {
                return;
            }
            FormBody.Builder form = new FormBody.Builder();
            if (mKey != null) {
                form.add("key", mKey);
            } else {
                form.add("account", String.valueOf(mAccount)).add("password", String.valueOf(mPassword));
            }
            if (mClientInfo != null && mClientInfo.getHostName() != null) {
                form.add("hostname", mClientInfo.getHostName());
            }
            if (mClientInfo != null && mClientInfo.getMacAddress() != null) {
                form.add("mac", mClientInfo.getMacAddress());
            }
            call = mCall = mHttp.newCall(new Request.Builder().url(server + "/engine/login").post(form.build()).build());
        }
        JSONObject reply = null;
        int code;
        try (Response response = call.execute()) {
            reply = new JSONObject(response.body().string());
            code = reply.optInt("code", Status.CLIENT_ERROR_CONNECT_FAILED.errorCode);
        } catch (Exception e) {
            LogUtil.i(TAG, "[engine] login failed: " + e.getMessage());
            code = Status.CLIENT_ERROR_CONNECT_FAILED.errorCode;
        }
        int status;
        synchronized (this) {
            if (serial != mLoginSerial) {
                return;
            }
            mCall = null;
            mStatusCode = code;
            if (code == 0) {
                saveHostIdentity(reply, server);
                mLogonError = 0;
                if (heartbeat) {
                    return;
                }
                status = 1;
            } else if (code == Status.CLIENT_ERROR_CONNECT_FAILED.errorCode && (heartbeat || mRetrySeconds > 0)) {
                // An unreachable server is retried while the app keeps checking.
                if (mRetrySeconds <= 0) {
                    mRetrySeconds = 30;
                }
                mLogonError = code;
                scheduleRetry();
                if (mStatus == 3) {
                    return;
                }
                status = 3;
            } else {
                mLogonError = code;
                mRetrySeconds = 0;
                status = 0;
            }
            mStatus = status;
        }
        report(code, status);
        if (status == 1) {
            for (OnUpdateHostInfoListener l : mHostListeners) {
                l.OnUpdateHostInfo();
            }
        }
    }

    private void saveHostIdentity(JSONObject reply, String server) {
        ConfigUtils.setConfig("fastcode", reply.optString("fastcode"));
        ConfigUtils.setConfig("sunlogincode", reply.optString("sunlogincode"));
        ConfigUtils.setConfig("license", reply.optString("license"));
        ConfigUtils.setConfig("licensepwd", reply.optString("licensepwd"));
        ConfigUtils.setConfig("hostname", reply.optString("hostname"));
        ConfigUtils.setConfig("sysserviceid", reply.optString("servicelevel"));
        ConfigUtils.setConfig("levelname", reply.optString("servicename"));
        ConfigUtils.setConfig("expires", reply.optString("expiredate"));
        ConfigUtils.setConfig("slapiserver", server);
        ConfigUtils.setConfig("account", reply.optString("account"));
        ConfigUtils.setConfig("userid", reply.optString("userid"));
        ConfigUtils.setConfig("remoteid", reply.optString("remoteid"));
        ConfigUtils.setConfig("renewurl", reply.optString("renewurl"));
        putIni("expiredate", reply.optString("expiredate"));
        putIni("loginkey", reply.optString("sunlogincode"));
        if (TextUtils.isEmpty(getFastCodePassword())) {
            setFastCodePassword(UIUtils.generateRandomFastCodePassword());
        }
    }

    private void scheduleRetry() {
        final int serial = mLoginSerial;
        mRetry = mWorker.schedule(() -> doLogin(serial, false), mRetrySeconds, TimeUnit.SECONDS);
    }

    private void report(int errorCode, int status) {
        for (OnGetStatusListener l : mStatusListeners) {
            l.OnGetServiceStatus(errorCode, status);
        }
    }

    /**
     * Online and check: asks the server again now (heartbeat). Offline after a sign-in: signs in
     * again after seconds, and keeps retrying while the server cannot be reached.
     */
    public void retryConnectedCheckStatus(boolean check, int seconds) {
        int error;
        synchronized (this) {
            if (!hasCredentials() || mStatus == 2 || mStatus == 3 || mStatus == 4) {
                return;
            }
            mRetrySeconds = seconds;
            if (mStatus == 1) {
                if (check) {
                    final int serial = mLoginSerial;
                    mWorker.execute(() -> doLogin(serial, true));
                }
                return;
            }
            scheduleRetry();
            mStatus = 3;
            error = mLogonError;
        }
        report(error, 3);
    }

    public synchronized boolean isRetryLogin() {
        return mStatus == 3;
    }

    public void cancelLogin() {
        synchronized (this) {
            cancelWork();
            mRetrySeconds = 0;
            if (mStatus != 1) {
                mStatus = 0;
            }
        }
    }

    public int getLogonStatus() {
        return mStatus;
    }

    public int getLogonError() {
        return mLogonError;
    }

    /** The code of the last sign-in answer: 0 accepted, else the refusal or connect-failed code. */
    public int getStatusCode() {
        return mStatusCode;
    }

    public void logout() {
        synchronized (this) {
            cancelWork();
            mRetrySeconds = 0;
            mAccount = null;
            mPassword = null;
            mKey = null;
            mPendingRequest = null;
            mStatus = 0;
            mLogonError = 0;
        }
        putIni("loginkey", null);
        sLoginSuccess = false;
        for (Session s : takeSessions()) {
            closePlugin(s);
            firePluginState(0, s);
        }
        fireControlList();
        report(0, 0);
    }

    /** Forgets what the signed-in host kept in the engine config. */
    public void doLogout() {
        putIni("expiredate", null);
        putIni("fastcodepwd", null);
        putIni("accesspwd", null);
        putIni("loginkey", null);
    }

    public String getUserId() {
        return ConfigUtils.getUserId();
    }

    public String getHostName() {
        return ConfigUtils.getHostName();
    }

    // ---- access settings ----

    /** Takes the access password as the text DESUtils.encryptDES makes; false if it is not such. */
    public boolean setAccessPassword(String desPassword) {
        if (TextUtils.isEmpty(desPassword) || TextUtils.isEmpty(DESUtils.getInstance().decryptDES(desPassword))) {
            return false;
        }
        putIni("accesspwd", desPassword);
        return true;
    }

    public void setFastCodePassword(String password) {
        putIni("fastcodepwd", password);
    }

    public String getFastCodePassword() {
        return ini("fastcodepwd");
    }

    public int getRefreshPasswordFrequency() {
        try {
            return Integer.parseInt(ini("refreshfrequency"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setRefreshPasswordFrequency(int frequency) {
        putIni("refreshfrequency", String.valueOf(frequency));
    }

    /** true: a controller must give a password; a request without one is refused. */
    public void sendRequestNeedPassword(boolean needPassword) {
        putIni("requestneedpassword", needPassword ? "1" : "0");
    }

    public boolean getLocalRequestNeedPassword() {
        return "1".equals(ini("requestneedpassword"));
    }

    /** The tip about keeping the host safe shows while no access password is set. */
    public boolean isDisplaySecretTips() {
        return TextUtils.isEmpty(ini("accesspwd"));
    }

    public void setOnUploadConfigListener(OnUploadConfigListener listener) {
        mUploadListener = listener;
    }

    /** Sends the access settings to the server; the upload listener hears the result. */
    public void uploadConfig() {
        mWorker.execute(() -> {
            int code;
            String message = "";
            FormBody form = new FormBody.Builder()
                    .add("fastcode", ConfigUtils.getConfig("fastcode"))
                    .add("requestneedpassword", getLocalRequestNeedPassword() ? "1" : "0")
                    .add("refreshfrequency", String.valueOf(getRefreshPasswordFrequency()))
                    .build();
            Request request = new Request.Builder()
                    .url(SunloginApplication.ReplaceSlapi(SERVER) + "/engine/config").post(form).build();
            try (Response response = mHttp.newCall(request).execute()) {
                JSONObject reply = new JSONObject(response.body().string());
                code = reply.optInt("code", Status.CLIENT_ERROR_CONNECT_FAILED.errorCode);
                message = reply.optString("message");
            } catch (Exception e) {
                code = Status.CLIENT_ERROR_CONNECT_FAILED.errorCode;
                message = String.valueOf(e.getMessage());
            }
            final int result = code;
            final String msg = message;
            runOnMain(() -> {
                OnUploadConfigListener l = mUploadListener;
                if (l == null) {
                    return;
                }
                if (result == 0) {
                    l.onUploadSuccess();
                } else {
                    l.onUploadFail(result, msg);
                }
            });
        });
    }

    public void resetCapture(int quality, Context context) {
        CodecParamBean param = CodecParamUtil.getCodecParameter(context, quality);
        resetCapture(param.getBitrate(), param.getFrameRate(), context);
    }

    public void resetCapture(int bitrate, int frameRate, Context context) {
        ScreenCapture.getInstance().resetCapture(bitrate, frameRate);
    }

    // The UU Pro state (1 connected, 0 not) goes to controllers: remoteUUProStatus reads it.
    public synchronized void setUUProConnectedStatus(int status) {
        mUUProPrevious = mUUProStatus;
        mUUProStatus = status;
    }

    /** Back to the state before the last setUUProConnectedStatus. */
    public synchronized void restoreUUProConnectedStatus() {
        mUUProStatus = mUUProPrevious;
    }

    public boolean isSupportRPC() {
        return true;
    }

    public void SendNotifyBlackScreen(boolean isOpen) {
        mScreenHelper.openBlackScreen(isOpen);
    }

    /** Remote side: asks for the privacy mask on or off in an open desktop session; false when index is none. */
    public boolean remoteBlackScreen(int index, boolean on) {
        if (!isDesktopSession(index)) {
            return false;
        }
        if (on) {
            BlackScreenManager.getInstance().openBlackScreen();
        } else {
            BlackScreenManager.getInstance().closeBlackScreen();
        }
        return true;
    }

    /** Remote side: the black-screen state that the app last reported. */
    public boolean remoteBlackScreenState() {
        return mScreenHelper.open;
    }

    public ScreenHelper getScreenHelper() {
        return mScreenHelper;
    }

    public synchronized String getPluginSession(int index) {
        Session s = mSessions.get(index);
        return s == null ? "" : s.id;
    }

    // ---- listeners ----

    public void addOnGetStatusListener(OnGetStatusListener l) {
        mStatusListeners.add(l);
    }

    public void removeOnGetStatusListener(OnGetStatusListener l) {
        mStatusListeners.remove(l);
    }

    public void removeAllGetStatusListener() {
        mStatusListeners.clear();
    }

    public void addOnGetControlListListener(OnGetControlListListener l) {
        mControlListeners.add(l);
    }

    public void removeAllOnGetControlListener() {
        mControlListeners.clear();
    }

    public void addOnUpdateHostInfoListener(OnUpdateHostInfoListener l) {
        mHostListeners.add(l);
    }

    public void removeAllOnUpdateHostInfoListener() {
        mHostListeners.clear();
    }

    public void addOnPluginStateListener(OnPluginStateListener l) {
        mPluginListeners.add(l);
    }

    public void removeAllOnPluginStateListener() {
        mPluginListeners.clear();
    }

    public void setOnRequestPermissionCancelListener(OnRequestPermissionCancelListener l) {
        mPermissionCancelListener = l;
    }

    // ---- sessions ----

    /** {"data":[{"ip","time","plugin","index"}]} of the open sessions. */
    public synchronized String getControlList() {
        JSONArray data = new JSONArray();
        try {
            for (Session s : mSessions.values()) {
                data.put(new JSONObject().put("ip", s.ip).put("time", s.time).put("plugin", s.plugin).put("index", s.index));
            }
            return new JSONObject().put("data", data).toString();
        } catch (Exception e) {
            return "{\"data\":[]}";
        }
    }

    /** Ends a session from this side; ip may be empty, the index finds it. */
    public void disconnectPlugin(String ip, String plugin, int index) {
        Session s;
        synchronized (this) {
            s = mSessions.get(index);
            if (s == null || !TextUtils.equals(s.plugin, plugin)) {
                return;
            }
            mSessions.remove(index);
        }
        closePlugin(s);
        fireControlList();
        firePluginState(0, s);
    }

    public void acceptFastCodeRequest() {
        Session s;
        synchronized (this) {
            s = mPendingRequest;
            mPendingRequest = null;
        }
        if (s != null) {
            openSession(s);
        }
    }

    public synchronized void rejectFastCodeRequest() {
        mPendingRequest = null;
    }

    // ---- remote side (see top comment) ----

    public int remoteConnect(String ip, String deviceCode, String password, String plugin) {
        Session s;
        synchronized (this) {
            if (!reachable(deviceCode) || TextUtils.isEmpty(password)) {
                return REMOTE_REFUSED;
            }
            String accessPassword = ini("accesspwd");
            boolean ok = password.equals(getFastCodePassword())
                    || (!TextUtils.isEmpty(accessPassword) && password.equals(DESUtils.getInstance().decryptDES(accessPassword)));
            if (!ok) {
                return REMOTE_REFUSED;
            }
            s = newSession(ip, plugin);
        }
        openSession(s);
        return s.index;
    }

    public int remoteAsk(String ip, String deviceCode, String name, String plugin) {
        int index;
        synchronized (this) {
            if (!reachable(deviceCode) || getLocalRequestNeedPassword() || mPendingRequest != null) {
                return REMOTE_REFUSED;
            }
            mPendingRequest = newSession(ip, plugin);
            index = mPendingRequest.index;
        }
        LocalSocketService.onFastCodeRequest(name, REQUEST_SECONDS);
        return index;
    }

    public byte[] remoteReadFrame(int index) {
        Session s;
        synchronized (this) {
            s = mSessions.get(index);
        }
        if (s == null) {
            return null;
        }
        if (s.camera != null) {
            return s.camera.getFrame();
        }
        return PluginName.PLUGIN_DESKTOP.getName().equals(s.plugin) ? ScreenCapture.getInstance().getTopFrame() : null;
    }

    public synchronized int remoteUUProStatus() {
        return mUUProStatus;
    }

    public void remoteDisconnect(int index) {
        Session s;
        synchronized (this) {
            s = mSessions.remove(index);
        }
        if (s != null) {
            closePlugin(s);
            fireControlList();
            firePluginState(0, s);
        }
    }

    public boolean remoteTouch(int index, int x, int y, boolean down) {
        if (!isDesktopSession(index)) {
            return false;
        }
        OrayControlFactoryUtils.getDefaultControlFactory().sendTouch(x, y, down);
        return true;
    }

    public boolean remoteKey(int index, int keyCode, boolean down) {
        if (!isDesktopSession(index)) {
            return false;
        }
        OrayControlFactoryUtils.getDefaultControlFactory().sendKey(keyCode, down);
        return true;
    }

    private synchronized boolean isDesktopSession(int index) {
        Session s = mSessions.get(index);
        return s != null && PluginName.PLUGIN_DESKTOP.getName().equals(s.plugin);
    }

    private boolean reachable(String deviceCode) {
        String fastcode = ConfigUtils.getConfig("fastcode");
        return mStatus == 1 && deviceCode != null && !TextUtils.isEmpty(fastcode)
                && fastcode.equals(deviceCode.replaceAll("\\s", ""));
    }

    private Session newSession(String ip, String plugin) {
        Session s = new Session();
        s.index = mNextIndex++;
        s.ip = ip;
        s.plugin = plugin;
        s.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        return s;
    }

    private void openSession(Session s) {
        synchronized (this) {
            mSessions.put(s.index, s);
        }
        fireControlList();
        firePluginState(1, s);
        if (PluginName.PLUGIN_DESKTOP.getName().equals(s.plugin)) {
            mProjectionRequest.requestMediaProjection((resultCode, data) -> {
                boolean started = resultCode == Activity.RESULT_OK
                        && isOpen(s) && ScreenCapture.getInstance().startCapture(resultCode, data, mDisplayInfo);
                if (!started) {
                    remoteDisconnect(s.index);
                    if (resultCode != Activity.RESULT_OK && mPermissionCancelListener != null) {
                        runOnMain(mPermissionCancelListener::onRequestPermissionCancel);
                    }
                }
            });
        } else if (PluginName.PLUGIN_CAMERA.getName().equals(s.plugin)) {
            s.camera = new CameraCaptureHelper(mDisplayInfo);
            if (s.camera.openCamera(0) != 0) {
                remoteDisconnect(s.index);
            }
        }
    }

    private synchronized boolean isOpen(Session s) {
        return mSessions.get(s.index) == s;
    }

    private void closePlugin(Session s) {
        if (s.camera != null) {
            s.camera.closeCamera(0);
        } else if (PluginName.PLUGIN_DESKTOP.getName().equals(s.plugin) && !hasDesktopSession()) {
            ScreenCapture.getInstance().stopCapture(true);
        }
    }

    private synchronized boolean hasDesktopSession() {
        for (Session s : mSessions.values()) {
            if (PluginName.PLUGIN_DESKTOP.getName().equals(s.plugin)) {
                return true;
            }
        }
        return false;
    }

    private synchronized List<Session> takeSessions() {
        List<Session> list = new ArrayList<>(mSessions.values());
        mSessions.clear();
        return list;
    }

    private void fireControlList() {
        String json = getControlList();
        for (OnGetControlListListener l : mControlListeners) {
            l.OnGetControlListInfo(true, json);
        }
    }

    private void firePluginState(int status, Session s) {
        for (OnPluginStateListener l : mPluginListeners) {
            l.OnPluginStateEvent(status, s.index, s.plugin);
        }
    }

    private void runOnMain(Runnable r) {
        mMainHandler.post(r);
    }
}
