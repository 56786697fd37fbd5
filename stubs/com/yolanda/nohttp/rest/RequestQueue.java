// Stand-in for NoHttp (com.yolanda.nohttp.rest) RequestQueue: runs requests on a thread pool through OkHttp,
// follows redirects through the request's RedirectHandler, and calls the listener on the main thread.
package com.yolanda.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yolanda.nohttp.BasicRequest;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.IBasicRequest;
import com.yolanda.nohttp.RedirectHandler;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private static final int MAX_REDIRECTS = 10;
    private final ExecutorService executor;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<BasicRequest> requests = ConcurrentHashMap.newKeySet();

    public RequestQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(Math.max(1, threadPoolSize), r -> {
            Thread t = new Thread(r, "NoHttp-request");
            t.setDaemon(true);
            return t;
        });
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        requests.add(request);
        main.post(() -> {
            if (!request.isCanceled()) listener.onStart(what);
        });
        executor.execute(() -> {
            final Response<T> response = perform(request);
            main.post(() -> {
                requests.remove(request);
                if (request.isCanceled()) return;
                if (response.isSucceed()) listener.onSucceed(what, response);
                else listener.onFailed(what, response);
                listener.onFinish(what);
            });
        });
    }

    private static <T> Response<T> perform(Request<T> request) {
        Headers headers = null;
        try {
            BasicRequest current = request;
            for (int hop = 0; ; hop++) {
                if (request.isCanceled()) throw new java.io.IOException("Canceled");
                RedirectHandler handler = current.getRedirectHandler();
                byte[] body;
                try (okhttp3.Response reply = current.execute(handler == null)) {
                    headers = new Headers(reply);
                    body = reply.body() != null ? reply.body().bytes() : new byte[0];
                    if (reply.isRedirect() && handler != null && hop < MAX_REDIRECTS
                            && headers.getValue("Location") != null && !handler.isDisallowedRedirect(headers)) {
                        IBasicRequest next = handler.onRedirect(headers);
                        if (next instanceof BasicRequest) {
                            current = (BasicRequest) next;
                            continue;
                        }
                    }
                }
                return new Response<>(request, headers, request.parseResponse(headers, body), null);
            }
        } catch (Exception e) {
            return new Response<>(request, headers, null, e);
        }
    }

    /** The app tags no request with a sign, so none matches. */
    public void cancelBySign(Object sign) {
    }

    public void cancelAll() {
        for (BasicRequest request : requests) request.cancel();
    }

    /** Stops the queue's work: everything waiting or running is cancelled. */
    public void stop() {
        // Unlike NoHttp, whose stop ends the queue's dispatcher threads, this stub only cancels
        // the requests it tracks right now; its thread pool keeps running, so requests added
        // afterwards still run and report.
        cancelAll();
    }
}
