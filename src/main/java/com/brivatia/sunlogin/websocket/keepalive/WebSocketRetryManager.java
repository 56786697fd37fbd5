/*
 * Works out how many seconds to wait before reconnecting. dispatchWebSocketConnectFail records
 * what the failure response asked for, and getRetryConnect turns that and a running failure count
 * into a delay. resetRetryInfo starts the count over after a connect or disconnect.
 */
package com.brivatia.sunlogin.websocket.keepalive;

import android.text.TextUtils;

import com.brivatia.sunlogin.util.DataFormatUtils;
import com.brivatia.sunlogin.websocket.keepalive.constant.WebSocketDao.CONSTANT_INFO;

import okhttp3.Response;

public class WebSocketRetryManager {
    private static WebSocketRetryManager retryManager;
    private int retryAfterTime;
    private int retryCount;
    private boolean retryAfterGetWss;

    private static final int RECONNECT_MAX = 5;
    private static final int RECONNECT_FIRST_WAIT = 5;
    private static final int RECONNECT_SECOND_WAIT = 15;
    private static final int RECONNECT_MAX_WAIT = 120;

    private WebSocketRetryManager() {
    }

    public static WebSocketRetryManager getInstance() {
        if (retryManager == null) {
            synchronized (WebSocketRetryManager.class) {
                if (retryManager == null) {
                    retryManager = new WebSocketRetryManager();
                }
            }
        }
        return retryManager;
    }

    public void dispatchWebSocketConnectFail(Response response) {
        // Each failure clears the previous values, so an old Retry-After or wss flag does not
        // carry over.
        retryAfterTime = 0;
        retryAfterGetWss = false;
        if (response != null) {
            int code = response.code();
            // The status codes 429, 500, 503 and 504 honour a Retry-After header.
            if (isRetryAfterStatusCode(code)) {
                String retryAfter = response.header(CONSTANT_INFO.RETRY_AFTER);
                if (!TextUtils.isEmpty(retryAfter)) {
                    // A positive parsed value is returned by getRetryConnect as is and does not
                    // advance retryCount.
                    retryAfterTime = DataFormatUtils.string2Int(retryAfter, RECONNECT_MAX_WAIT);
                }
            } else if (isRetryAfterGetWssStatusCode(code)) {
                // Statuses 401, 404 and 409 make isUsingWss false, so the next attempt fetches new
                // wss info.
                retryAfterGetWss = true;
            }
        }
    }

    public void resetRetryInfo() {
        retryCount = 0;
        retryAfterTime = 0;
    }

    public int getRetryConnect() {
        // A server-given delay wins and leaves retryCount unchanged.
        if (retryAfterTime > 0) {
            return retryAfterTime;
        }
        // Trace: the count goes 1 → 5 s, 2 → 15 s, 3 to 5 → random 20 to 119 s, and 6 or more →
        // 120 s.
        retryCount++;
        if (retryCount == 1) {
            return RECONNECT_FIRST_WAIT;
        } else if (retryCount == 2) {
            return RECONNECT_SECOND_WAIT;
        } else if (retryCount > 2 && retryCount <= RECONNECT_MAX) {
            // Math.random() * 100 lies in [0, 100), so the cast gives 0 to 99, plus 20.
            return 20 + (int) (Math.random() * 100);
        } else if (retryCount > RECONNECT_MAX) {
            return RECONNECT_MAX_WAIT;
        }
        return RECONNECT_MAX_WAIT;
    }

    public boolean isRetryAfterGetWss() {
        return retryAfterGetWss;
    }

    private boolean isRetryAfterGetWssStatusCode(int code) {
        return code == 404 || code == 401 || code == 409;
    }

    private boolean isRetryAfterStatusCode(int code) {
        return code == 429 || code == 503 || code == 500 || code == 504;
    }
}
