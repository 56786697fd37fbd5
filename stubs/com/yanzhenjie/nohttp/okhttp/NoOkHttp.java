// Stand-in for NoHttp's OkHttp binding (com.yanzhenjie.nohttp.okhttp.NoOkHttp): request queues run by OkHttp 3.
package com.yanzhenjie.nohttp.okhttp;

import com.yolanda.nohttp.rest.RequestQueue;

public class NoOkHttp {
    public static RequestQueue newRequestQueue() {
        return newRequestQueue(3);
    }

    public static RequestQueue newRequestQueue(int threadPoolSize) {
        return new RequestQueue(threadPoolSize);
    }
}
