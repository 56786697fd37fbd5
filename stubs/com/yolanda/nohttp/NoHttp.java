// Stand-in for NoHttp (com.yolanda.nohttp) NoHttp: settings and factories; every request is run by OkHttp 3.
package com.yolanda.nohttp;

import android.content.Context;

import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.StringRequest;

import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class NoHttp {
    private static int connectTimeout = 10000;
    private static int readTimeout = 10000;
    private static OkHttpClient client;
    private static X509TrustManager trustManager;

    /** OkHttp needs no context; this only resets the shared client. */
    public static synchronized void initialize(Context context) {
        client = null;
    }

    public static synchronized void setDefaultConnectTimeout(int timeout) {
        connectTimeout = timeout;
        client = null;
    }

    public static synchronized void setDefaultReadTimeout(int timeout) {
        readTimeout = timeout;
        client = null;
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new StringRequest(url, method);
    }

    public static DownloadRequest createDownloadRequest(String url, String fileFolder, String fileName,
                                                       boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, fileFolder, fileName, isRange, isDeleteOld);
    }

    public static DownloadQueue newDownloadQueue(int threadPoolSize) {
        return new DownloadQueue(threadPoolSize);
    }

    static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .build();
        }
        return client;
    }

    /** OkHttp wants a trust manager next to a socket factory; the factory's own one still checks certificates. */
    static synchronized X509TrustManager trustManager() throws Exception {
        if (trustManager == null) {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) trustManager = (X509TrustManager) tm;
            }
        }
        return trustManager;
    }
}
