/*
 * Static helpers for the keepalive socket: Rx chains that fetch a client id and secret, request
 * the secure server's login data, and bind or unbind this device to a remote host, plus a
 * reflective change to a live OkHttp socket's ping interval. Client state is shared through the
 * WebSocketStore singleton. getClientInfoRequest either parses a fresh response through it or
 * emits what it already holds, and bindRequest, unBindRequest and getClientId read the stored
 * client id. Every parse failure becomes one RxThrowable carrying PARSE_JSON_ERROR_CODE.
 */
package com.brivatia.sunlogin.websocket.keepalive;

import android.os.Build;
import android.text.TextUtils;

import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.entity.HostInfo;
import com.brivatia.sunlogin.throwable.RxThrowable;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.DeviceInfoUtils;
import com.brivatia.sunlogin.util.JSONUtils;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.RetryConnect;
import com.brivatia.sunlogin.websocket.keepalive.bean.ClientInfo;
import com.brivatia.sunlogin.websocket.keepalive.bean.WssLoginInfo;
import com.brivatia.sunlogin.websocket.keepalive.constant.WebSocketDao.CONSTANT_INFO;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.WebSocket;
import okhttp3.internal.Util;
import okhttp3.internal.ws.RealWebSocket;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketUtils {
    private static final String TAG = WebSocketManager.class.getSimpleName();
    private static final String CLASS_FORMAT = "[WebSocketManager]";

    public static Flowable<HashMap<String, String>> getClientInfo() {
        // The response is reduced to a map with only the CLIENT_ID and SECRET keys, and failures
        // pass through RetryConnect(2, 1000L) before reaching the subscriber.
        return WebSocketRequest.getWebSocketClientId().map(result -> {
            return JSONUtils.parseJSONSimple(result, CONSTANT_INFO.CLIENT_ID, CONSTANT_INFO.SECRET);
        }).retryWhen(new RetryConnect(2, 1000L));
    }

    public static Flowable<WssLoginInfo> requestWssServer(String clientId, String secret) {
        // retryWhen comes after flatMap, so a response that fails parseWssLoginInfo is retried
        // just like a failed request.
        return WebSocketRequest.requestWssServer(clientId, secret).flatMap(wssLoginResult -> {
            return parseWssLoginInfo(wssLoginResult);
        }).retryWhen(new RetryConnect(2, 1000L));
    }

    public static Flowable<ClientInfo> getClientInfoRequest() {
        if (WebSocketStore.getInstance().isRequestClientId()) {
            return getClientInfo().flatMap(clientInfo -> {
                ClientInfo clientInfoNow = WebSocketStore.getInstance().parseClientId(clientInfo);
                // A null parse result becomes the shared parse error rather than an empty stream.
                if (clientInfoNow == null) {
                    return error();
                }
                return Flowable.just(clientInfoNow);
            });
        }
        // Flowable.just rejects null, so this path needs WebSocketStore to already hold client
        // info.
        return Flowable.just(WebSocketStore.getInstance().getClientInfo());
    }

    /**
     * Returns the subscription for the caller to dispose, or null when isBindClient fails and
     * nothing is sent. Errors left after RetryConnect(1, 1500L) are only logged.
     */
    public static Disposable bindRequest() {
        ClientInfo clientInfo = WebSocketStore.getInstance().getClientInfo();
        HostInfo hostInfo = ConfigUtils.getHostInfo();
        String uniqueId = DeviceInfoUtils.getDeviceUniqueId(ContextHolder.getContext());

        if (isBindClient(clientInfo, hostInfo)) {
            return
                    WebSocketRequest.requestBindTerminal(uniqueId, getPhoneInfo(), clientInfo.getClientId(),
                                    hostInfo.getRemoteId(), Customization.getInstance().getCustomizeKey())
                            .retryWhen(new RetryConnect(1, 1500L))
                            .subscribe(bindResult -> {
                                LogUtil.i(TAG, CLASS_FORMAT + " bindRequest result" + bindResult);
                            }, throwable -> {
                                LogUtil.i(TAG, CLASS_FORMAT + " bindRequest throwable" + throwable.getMessage());
                            });
        }
        return null;
    }

    //绑定的时候需要获取当前的客户端信息是否存在
    private static boolean isBindClient(ClientInfo clientInfo, HostInfo hostInfo) {
        // Needs stored client info with a non-empty id, a non-empty remote id and a non-empty
        // customize key. hostInfo is dereferenced without a check, so it must not be null.
        if (clientInfo != null && !TextUtils.isEmpty(clientInfo.getClientId()) &&
                !TextUtils.isEmpty(hostInfo.getRemoteId()) && !TextUtils.isEmpty(Customization.getInstance().getCustomizeKey())) {
            return true;
        }
        return false;
    }

    public static Disposable unBindRequest() {
        ClientInfo clientInfo = WebSocketStore.getInstance().getClientInfo();
        // Needs only the stored client id. There is no retry here, and null is returned when no id
        // is stored.
        if (clientInfo != null && !TextUtils.isEmpty(clientInfo.getClientId())) {
            return WebSocketRequest.requestUnBindTerminal(clientInfo.getClientId()).subscribe(unBindResult -> {
                LogUtil.i(TAG, CLASS_FORMAT + " unBindRequest result" + unBindResult);
            }, throwable -> {
                LogUtil.i(TAG, CLASS_FORMAT + " unBindRequest throwable" + throwable.getMessage());
            });
        }
        return null;
    }

    public static String getClientId() {
        ClientInfo clientInfo = WebSocketStore.getInstance().getClientInfo();
        String clientId;
        // Missing client info and an empty id both give "" rather than null.
        if (clientInfo != null && !TextUtils.isEmpty(clientInfo.getClientId())) {
            clientId = clientInfo.getClientId();
        } else {
            clientId = "";
        }
        LogUtil.i("SunloginClient", "getClientID >>> " + clientId);
        return clientId;
    }

    /**
     * Expects a body shaped like {"endpoint": ..., "client_auth": {"client_id": ..., "auth": ...,
     * "expire_ttl": number}}. Any absent key or wrong type throws JSONException, which, like an
     * empty or null string, yields the parse error.
     */
    private static Flowable<WssLoginInfo> parseWssLoginInfo(String wssLoginInfoResult) {
        if (!TextUtils.isEmpty(wssLoginInfoResult)) {
            try {
                JSONObject wssLoginJson = new JSONObject(wssLoginInfoResult);
                String wssUrl = wssLoginJson.getString(CONSTANT_INFO.END_POINT);
                JSONObject clientAuthObject = wssLoginJson.getJSONObject(CONSTANT_INFO.CLIENT_AUTH);
                String clientId = clientAuthObject.getString(CONSTANT_INFO.CLIENT_ID);
                String clientAuth = clientAuthObject.getString(CONSTANT_INFO.AUTH);
                long ttl = clientAuthObject.getLong(CONSTANT_INFO.EXPIRE_TTL);
                WssLoginInfo wssLoginInfo = new WssLoginInfo();
                wssLoginInfo.setEndpoint(wssUrl);
                wssLoginInfo.setClientId(clientId);
                wssLoginInfo.setAuth(clientAuth);
                wssLoginInfo.setExpireTTl(ttl);
                return Flowable.just(wssLoginInfo);
            } catch (JSONException e) {
                return error();
            }
        }
        return error();
    }

    /**
     * Generic so it fits any stream type. Every failure routed here shares one code and message,
     * so subscribers cannot tell a missing client id from malformed JSON.
     */
    private static <T> Flowable<T> error() {
        RxThrowable throwable = new RxThrowable(CONSTANT_INFO.PARSE_JSON_ERROR_CODE, CONSTANT_INFO.PARSE_JSON_ERROR_MSG);
        return Flowable.error(throwable);
    }

    public static boolean checkServerUri(String url) {
        if (url.regionMatches(true, 0, "ws:", 0, 3)) {
            return false;
        }
        return url.regionMatches(true, 0, "wss:", 0, 4);
    }

    public static String getPhoneInfo() {
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        return (manufacturer + " " + model);
    }

    public static void setPingInterval(long pingInterval, TimeUnit unit, OkHttpClient client, WebSocket webSocket) {
        try {
            // Util.checkDuration converts the interval to milliseconds and throws for negative or
            // out-of-range values. If the result equals the client's configured ping interval,
            // nothing changes. A null client compares against 0, so a zero interval with no client
            // also returns here.
            if (Util.checkDuration("interval", pingInterval, unit) ==
                    (client != null ? client.pingIntervalMillis() : 0L)) {
                return;
            }
            // Swaps RealWebSocket's private executor for a new single-thread scheduler that runs
            // the inner PingRunnable every pingInterval, then shuts the old executor down. Any
            // reflection failure is caught and only logged.
            Field field = Class.forName("okhttp3.internal.ws.RealWebSocket").getDeclaredField("executor");
            field.setAccessible(true);
            ScheduledExecutorService executorService = (ScheduledExecutorService) field.get(webSocket);
            for (Class<?> innerClass : Class.forName("okhttp3.internal.ws.RealWebSocket").getDeclaredClasses()) {
                if ("PingRunnable".equals(innerClass.getSimpleName())) {
                    Constructor<?> declaredConstructor = innerClass.getDeclaredConstructor(RealWebSocket.class);
                    declaredConstructor.setAccessible(true);
                    Object pingRunnable = declaredConstructor.newInstance(webSocket);
                    ScheduledExecutorService newExecutor = new ScheduledThreadPoolExecutor(1, Util.threadFactory("ws-ping", false));
                    newExecutor.scheduleAtFixedRate((Runnable) pingRunnable, pingInterval, pingInterval, unit);
                    field.set(webSocket, newExecutor);
                    executorService.shutdown();
                }
            }

        } catch (Exception e) {
            LogUtil.i(TAG, "setPingInterval fail error " + e.getMessage());
        }
    }
}
