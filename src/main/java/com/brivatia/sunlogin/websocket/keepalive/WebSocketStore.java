/*
 * Keeps the connection state for the keep-alive layer. This covers client credentials (in memory
 * and in SPUtils), the wss login info and the time it was fetched (in memory and persisted under
 * keys suffixed with the current account), and the broker session id. isReUsingWss loads the
 * persisted entry lazily and accepts it only if it is complete and its TTL has not run out,
 * counted from requestWssTime. setCurrentAccount drops the in-memory info so the next check reads
 * that account's entry.
 */
package com.brivatia.sunlogin.websocket.keepalive;

import android.text.TextUtils;

import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.websocket.keepalive.bean.ClientInfo;
import com.brivatia.sunlogin.websocket.keepalive.bean.WssLoginInfo;
import com.brivatia.sunlogin.websocket.keepalive.constant.WebSocketDao.CONSTANT_INFO;

import java.util.HashMap;

public class WebSocketStore {
    /**
     * Volatile so the double-checked locking publishes a fully built object.
     */
    private static volatile WebSocketStore instance;

    private ClientInfo currentClientInfo;
    private String currentAccount;
    private String sessionId;
    private WssLoginInfo wssLoginInfo;
    private long requestWssTime;
    private boolean isUseCacheWss;
    /**
     * A 30 s safety margin taken off the server TTL in isValidTTL.
     */
    private static final long REQUEST_TIME_OUT = 30 * 1000L;

    public static WebSocketStore getInstance() {
        if (instance == null) {
            synchronized (WebSocketStore.class) {
                if (instance == null) {
                    instance = new WebSocketStore();
                }
            }
        }
        return instance;
    }

    private WebSocketStore() {
    }

    /**
     * Saves and returns credentials only when both id and secret are present; otherwise nothing is
     * saved and null is returned.
     */
    public ClientInfo parseClientId(HashMap<String, String> headMap) {
        if (headMap != null) {
            String clientId = headMap.get(CONSTANT_INFO.CLIENT_ID);
            String secret = headMap.get(CONSTANT_INFO.SECRET);
            if (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(secret)) {
                saveClientInfo(clientId, secret);
                return getClientInfo();
            }
        }
        return null;
    }

    public ClientInfo getClientInfo() {
        // Loaded from preferences once. The result is non-null even when nothing was saved.
        if (currentClientInfo == null) {
            String clientId = SPUtils.getString(CONSTANT_INFO.CLIENT_ID, "",
                    ContextHolder.getContext());
            String secret = SPUtils.getString(CONSTANT_INFO.SECRET, "",
                    ContextHolder.getContext());
            currentClientInfo = new ClientInfo(clientId, secret);
        }
        return currentClientInfo;
    }

    public boolean isRequestClientId() {
        if (currentClientInfo == null) {
            getClientInfo();
        }
        // getClientInfo never leaves the field null, so the result is true only when the id or the
        // secret is empty.
        return currentClientInfo == null || TextUtils.isEmpty(currentClientInfo.getClientId())
                || TextUtils.isEmpty(currentClientInfo.getSecret());
    }

    private void saveClientInfo(String clientID, String secret) {
        if (!TextUtils.isEmpty(clientID) && !TextUtils.isEmpty(secret)) {
            currentClientInfo = new ClientInfo(clientID, secret);
            SPUtils.putString(CONSTANT_INFO.CLIENT_ID, clientID,
                    ContextHolder.getContext());
            SPUtils.putString(CONSTANT_INFO.SECRET, secret,
                    ContextHolder.getContext());
        }
    }

    public void parseWssLoginInfo(WssLoginInfo wssLoginInfo) {
        // Fresh data, so a later failure will not be blamed on the cache.
        isUseCacheWss = false;
        // The TTL is measured from this fetch time.
        requestWssTime = System.currentTimeMillis();
        this.wssLoginInfo = wssLoginInfo;
        saveWssInfo(wssLoginInfo);
    }

    public boolean isUseCacheWss() {
        return isUseCacheWss;
    }

    public void setCurrentAccount(String currentAccount) {
        this.currentAccount = currentAccount;
        // requestWssTime returns to 0 until a cached entry or a new fetch sets it.
        wssLoginInfo = null;
        requestWssTime = 0;
    }

    public void saveWssInfo(WssLoginInfo wssLoginInfo) {
        // Nothing is persisted without an account or with incomplete info.
        if (TextUtils.isEmpty(currentAccount) || wssLoginInfo == null
                || TextUtils.isEmpty(wssLoginInfo.getEndpoint())
                || TextUtils.isEmpty(wssLoginInfo.getClientId())
                || TextUtils.isEmpty(wssLoginInfo.getAuth())) {
            return;
        }
        // The time and the info are saved together so a reload restores both.
        SPUtils.putLong(getKeyAccount(CONSTANT_INFO.REQUEST_TIME),
                requestWssTime, ContextHolder.getContext());
        SPUtils.putObject(getKeyAccount(CONSTANT_INFO.WSS_LOGIN_INFO),
                wssLoginInfo, ContextHolder.getContext());
    }

    private WssLoginInfo getLocalWssLoginInfo() {
        WssLoginInfo localWssLoginInfo = null;
        if (!TextUtils.isEmpty(currentAccount)) {
            localWssLoginInfo = (WssLoginInfo) SPUtils.getObject(getKeyAccount(CONSTANT_INFO.WSS_LOGIN_INFO),
                    ContextHolder.getContext());
            long requestTime = SPUtils.getLong(getKeyAccount(CONSTANT_INFO.REQUEST_TIME),
                    0L, ContextHolder.getContext());

            // Only a complete entry sets isUseCacheWss and the stored time. An incomplete one is
            // still returned but isReUsingWss rejects it.
            if (localWssLoginInfo != null && !TextUtils.isEmpty(localWssLoginInfo.getClientId())
                    && !TextUtils.isEmpty(localWssLoginInfo.getEndpoint())
                    && !TextUtils.isEmpty(localWssLoginInfo.getAuth())) {
                isUseCacheWss = true;
                requestWssTime = requestTime;
            }
        }
        return localWssLoginInfo;
    }

    private String getKeyAccount(String key) {
        // For example, key K and account acc1 give "K_acc1".
        return key + "_" + currentAccount;
    }

    public boolean isReUsingWss() {
        // Persisted data is read only when nothing is held in memory.
        if (wssLoginInfo == null) {
            wssLoginInfo = getLocalWssLoginInfo();
        }
        return wssLoginInfo != null
                && !TextUtils.isEmpty(wssLoginInfo.getEndpoint())
                && !TextUtils.isEmpty(wssLoginInfo.getAuth())
                && !TextUtils.isEmpty(wssLoginInfo.getClientId())
                && isValidTTL(wssLoginInfo.getExpireTTl());
    }

    public WssLoginInfo getWssLoginInfo() {
        return wssLoginInfo;
    }

    public void saveSessionId(String sessionID) {
        sessionId = sessionID;
    }

    public String getSessionId() {
        return sessionId;
    }

    private boolean isValidTTL(long expireTtl) {
        long now = System.currentTimeMillis();
        // Trace: with a TTL of 3600 s fetched 600 s ago, 600000 + 30000 < 3600000, so the entry is
        // valid. It stops being valid once 3570 s have passed.
        return expireTtl > 0
                && (now - requestWssTime + REQUEST_TIME_OUT) < expireTtl * 1000L;
    }
}
