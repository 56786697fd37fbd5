/*
 * Runs the keep-alive WebSocket connection and restarts it after failures. connectedWssInfo either
 * reuses the cached login info from WebSocketStore or fetches client info and then a wss server,
 * and passes the result to WebSocketClient with a handle that forwards traffic to WebSocketMQ.
 * When a connection fails, WebSocketRetryManager picks a delay and a timed Flowable calls back
 * into connectedWssInfo. If there is no active network, the retry waits for onAvailable instead.
 * The boolean fields carry state between these asynchronous paths, and disConnectWebSocket stops
 * the cycle until connectedWssInfo is called directly.
 */
package com.brivatia.sunlogin.websocket.keepalive;

import android.net.ConnectivityManager;
import android.net.Network;

import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.NetWorkUtil;
import com.brivatia.sunlogin.util.NetworkTools;
import com.brivatia.sunlogin.util.RetryConnect;
import com.brivatia.sunlogin.util.SubscribeUtils;
import com.brivatia.sunlogin.websocket.keepalive.bean.WssLoginInfo;
import com.brivatia.sunlogin.websocket.keepalive.constant.WebSocketDao.CONSTANT_INFO;
import com.brivatia.sunlogin.websocket.keepalive.dispatch.WebSocketMQ;
import com.brivatia.sunlogin.websocket.keepalive.interfaces.IHandleMessage;
import com.brivatia.sunlogin.websocket.keepalive.interfaces.IWebSocketConnect;
import com.brivatia.sunlogin.websocket.keepalive.interfaces.IWebSocketHandle;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import okio.ByteString;

/**
 * Extends NetworkCallback so that onAvailable can resume an attempt that was postponed for lack of
 * network. It also receives loginError and brokerSession once connectWss registers it with
 * WebSocketMQ.
 */
public class WebSocketManager extends ConnectivityManager.NetworkCallback
        implements IHandleMessage.INormalMessageHandler {
    private static final String CLASS_FORMAT = "[WebSocketManager]";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile WebSocketManager instance;

    private static final String TAG = "SunloginClient";

    private Disposable connectWssDisposable;
    private Disposable bindDisposable;
    private Disposable retryConnectDisposable;
    private Disposable unBindDisposable;
    private Disposable clientIdDisposable;
    private IWebSocketHandle handle;
    private IWebSocketConnect iWebSocketConnect;
    private boolean disConnectCalled;//是否调用disconnect
    private boolean isAuthorizationFail; //账号授权是否失败
    private boolean useCacheWssFail;//是否使用缓存的wss地址失败
    private boolean isNeedRetryNetWork; //重连时是否有网络
    private boolean isBindTerminal; //是否调用过bindTerminal

    public static WebSocketManager getInstance() {
        if (instance == null) {
            synchronized (WebSocketManager.class) {
                if (instance == null) {
                    instance = new WebSocketManager();
                }
            }
        }
        return instance;
    }

    private WebSocketManager() {
        // Hands this NetworkCallback to NetworkTools along with the application context.
        NetworkTools.initRequestNetwork(ContextHolder.getContext(), this);
    }

    public void attachUpgradeNotification(IHandleMessage.IUpgradeMessageHandler iUpgradeMessageHandler) {
        WebSocketMQ.getInstance().setUpgradeMessageHandler(iUpgradeMessageHandler);
    }

    /**
     * connect WebSocket，获取连接信息
     */
    public void connectedWssInfo(final IWebSocketConnect iWebSocketConnect) {
        // isSupportWebSocket always returns true here, so this guard never exits.
        if (!isSupportWebSocket()) {
            return;
        }

        // Stored even when there is no network, so a later retryConnect reuses the same caller
        // callback.
        this.iWebSocketConnect = iWebSocketConnect;
        // With no active network nothing is requested; the flag set in the else branch lets
        // onAvailable retry later.
        if (NetWorkUtil.hasActiveNet(ContextHolder.getContext())) {
            isNeedRetryNetWork = false;
            // Cleared here so that timers scheduled after this call are allowed to reconnect
            // again.
            disConnectCalled = false;
            // The cached path skips both HTTP requests and connects at once.
            if (isUsingWss()) {
                connectWss(WebSocketStore.getInstance().getWssLoginInfo());
            } else {
                // doAfterNext runs after onNext, so connectWss starts with the new info before
                // WebSocketStore saves it. An error from either request reaches
                // connectWebSocketFail with no response, so the default backoff applies.
                connectWssDisposable = WebSocketUtils.getClientInfoRequest()
                        .flatMap(clientInfo -> WebSocketUtils.requestWssServer(clientInfo.getClientId(), clientInfo.getSecret()))
                        .doAfterNext((wssLoginInfo) -> WebSocketStore.getInstance().parseWssLoginInfo(wssLoginInfo))
                        .subscribe(wssLoginInfo ->
                                        connectWss(wssLoginInfo),
                                throwable -> connectWebSocketFail(throwable, null)
                        );
            }
            // Cleared only after isUsingWss has been read, so an authorization or cached-entry
            // failure affects the choice for this attempt only.
            isAuthorizationFail = false;
            useCacheWssFail = false;
        } else {
            isNeedRetryNetWork = true;
        }
    }

    private boolean isSupportWebSocket() {
        return true;
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);

        // Retries only when not connected and an earlier attempt was postponed because the network
        // was down.
        if (!isConnectWebSocket() && isNeedRetryNetWork) {
            retryConnect();
        }
    }

    private boolean isUsingWss() {
        // The cache is used only if the last failure did not ask for new wss info, the store holds
        // a complete unexpired entry, and neither failure flag is set.
        return !WebSocketRetryManager.getInstance().isRetryAfterGetWss() && WebSocketStore.getInstance().isReUsingWss()
                && !isAuthorizationFail && !useCacheWssFail;
    }

    private void retryConnect() {
        LogUtil.i(TAG, CLASS_FORMAT + "retryConnect");
        // Cancels any pending timer, so a network-triggered retry does not also fire a delayed
        // one.
        SubscribeUtils.disposable(retryConnectDisposable);
        // After disConnectWebSocket, timers and network callbacks do nothing.
        if (!disConnectCalled) {
            connectedWssInfo(iWebSocketConnect);
        }
    }

    /**
     * 开始连接 WebSocket
     *
     * @param wssLoginInfo 连接信息
     */
    private void connectWss(final WssLoginInfo wssLoginInfo) {
        // Built once and reused for every connect. Its callbacks read iWebSocketConnect when they
        // run, so they follow the latest callback stored by connectedWssInfo.
        if (handle == null) {
            handle = new IWebSocketHandle() {
                @Override
                public void onConnect(Response response) {
                    LogUtil.i(TAG, CLASS_FORMAT + " onConnect >>>>>>");
                    // A successful connect resets the backoff, so the next failure waits 5 s
                    // again.
                    WebSocketRetryManager.getInstance().resetRetryInfo();
                    if (iWebSocketConnect != null) {
                        iWebSocketConnect.onConnect(response);
                    }
                }

                @Override
                public void handleMessage(String message) {
                    WebSocketMQ.getInstance().handleMessage(message);
                }

                @Override
                public void handleMessage(ByteString bytes) {
                    WebSocketMQ.getInstance().handleMessage(bytes);
                }

                @Override
                public void closeWebSocket(int code, String reason) {
                    LogUtil.i(TAG, CLASS_FORMAT + " closeWebSocket >>>>>> code" + code + " reason " + reason);
                }

                @Override
                public void connectFail(Throwable throwable, Response response) {
                    // Schedules the internal retry first, then informs the caller.
                    connectWebSocketFail(throwable, response);
                    if (iWebSocketConnect != null) {
                        iWebSocketConnect.connectFail(throwable, response);
                    }
                }
            };
        }

        // Makes this object the receiver of loginError and brokerSession.
        WebSocketMQ.getInstance().setNormalMessageHandler(this);
        WebSocketClient.getInstance().connect(wssLoginInfo.getEndpoint(), wssLoginInfo.getClientId(),
                wssLoginInfo.getAuth(), handle);
    }

    private void connectWebSocketFail(Throwable throwable, Response response) {
        LogUtil.i(TAG, CLASS_FORMAT + " connectFail >>>>>> throwable " + throwable.getMessage());
        // If the failed attempt used the cached entry, this makes isUsingWss fetch fresh info next
        // time.
        if (WebSocketStore.getInstance().isUseCacheWss()) {
            useCacheWssFail = true;
        }
        // A null response only clears the retry manager's earlier Retry-After and wss flags.
        WebSocketRetryManager.getInstance().dispatchWebSocketConnectFail(response);
        prepareReConnect();
    }

    private void prepareReConnect() {
        if (NetWorkUtil.hasActiveNet(ContextHolder.getContext())) {
            isNeedRetryNetWork = false;
            // For example, with no Retry-After the first failure waits 5 s and the second waits 15
            // s.
            int seconds = WebSocketRetryManager.getInstance().getRetryConnect();
            LogUtil.i(TAG, CLASS_FORMAT + "delay retryAfter " + seconds);
            sendDelayReConnect(seconds);
        } else {
            isNeedRetryNetWork = true;
        }
    }

    private void sendDelayReConnect(int time) {
        SubscribeUtils.disposable(retryConnectDisposable);
        // Emits once after the given number of seconds. The earlier timer is disposed first, so at
        // most one delayed retry is pending.
        retryConnectDisposable = Flowable.just(time).delay(time, TimeUnit.SECONDS)
                .subscribe((integer) -> retryConnect());
    }

    /**
     * 绑定终端,触发获取 client_id
     */
    public void bindTerminal(String currentAccount) {
        // The flag is set only in the success callback, so a failed attempt can be repeated.
        if (isBindTerminal) {
            return;
        }
        if (!isSupportWebSocket()) {
            return;
        }

        // Clears the in-memory wss info, so the cache is read again from the new account's keys.
        setCurrentAccount(currentAccount);
        // On success it sends the bind request and connects with no caller callback. Errors are
        // only logged and isBindTerminal stays false.
        clientIdDisposable = WebSocketUtils.getClientInfoRequest()
                .retryWhen(new RetryConnect(1, 1000L))
                .compose(SubscribeUtils.switchSchedulers())
                .subscribe(clientInfo -> {
                            bindDisposable = WebSocketUtils.bindRequest();
                            connectedWssInfo(null);
                            isBindTerminal = true;
                        },
                        (throwable) -> LogUtil.e(TAG, "bindTerminal " + throwable.getMessage()));
    }

    /**
     * 解绑
     */
    public void unBindTerminal() {
        // Cleared first, so a later bindTerminal is not blocked.
        isBindTerminal = false;
        if (!isSupportWebSocket()) {
            return;
        }
        unBindDisposable = WebSocketUtils.unBindRequest();
        disConnectWebSocket();
    }

    private void setCurrentAccount(String currentAccount) {
        WebSocketStore.getInstance().setCurrentAccount(currentAccount);
    }

    /**
     * 发送消息
     */
    public void sendMessage(ByteBuffer message) {
        // Outgoing data goes through WebSocketMQ, not directly to WebSocketClient.
        WebSocketMQ.getInstance().sendMessage(message);
    }

    public void disConnectWebSocket() {
        // Blocks any pending delayed retry. The retryConnectDisposable is not in the list
        // disposed below.
        disConnectCalled = true;
        disposable();
        WebSocketClient.getInstance().disConnect();
        // Resets the backoff so the next session starts from the first delay.
        WebSocketRetryManager.getInstance().resetRetryInfo();
    }

    public boolean isConnectWebSocket() {
        return WebSocketClient.getInstance().isConnected();
    }

    private void disposable() {
        SubscribeUtils.disposable(connectWssDisposable, bindDisposable, unBindDisposable, clientIdDisposable);
    }

    @Override
    public void loginError(long status, long errorCode, String message) {
        LogUtil.i(TAG, CLASS_FORMAT + "loginError errorCode :" + errorCode + " message : " + message);
        // Any other error code clears the flag and causes no reconnect.
        isAuthorizationFail = errorCode == CONSTANT_INFO.INVALID_AUTHORIZATION;
        if (isAuthorizationFail) {
            if (isConnectWebSocket()) {
                // disConnectWebSocket sets disConnectCalled, and the call below clears it again.
                // isAuthorizationFail forces fresh wss info instead of the cached entry.
                disConnectWebSocket();
            }
            // isAuthorizationFail is still true when isUsingWss runs, so fresh wss info is
            // requested.
            connectedWssInfo(iWebSocketConnect);
        }
    }

    @Override
    public void brokerSession(String sessionId, long pingInterval) {
        // Applies the ping interval sent by the broker and keeps the session id in WebSocketStore.
        WebSocketClient.getInstance().setPingInterval(pingInterval);
        WebSocketStore.getInstance().saveSessionId(sessionId);
    }
}
