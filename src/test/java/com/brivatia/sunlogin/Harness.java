package com.brivatia.sunlogin;

import com.brivatia.stubserver.ApiServer;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.throwable.RxThrowable;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import io.reactivex.Flowable;
import io.reactivex.subscribers.TestSubscriber;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the API stand-in server the app is pointed at, and waiting for what the app posts to the main thread. */
public final class Harness {
    private static final OkHttpClient HTTP = new OkHttpClient();

    private Harness() {
    }

    /** Points the app at the server. */
    public static ApiServer serve(ApiServer server) {
        SunloginApplication.setSlapi(server.baseUrl());
        return server;
    }

    /** A form POST as another client (a phone, a controller) sends it; gives the reply body. */
    public static String post(ApiServer server, String path, String... kv) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        try (Response r = HTTP.newCall(new Request.Builder().url(server.baseUrl() + path).post(form.build()).build()).execute()) {
            return r.body().string();
        }
    }

    /** Registers an account by e-mail. */
    public static void register(ApiServer server, String account, String password) throws IOException {
        String reply = post(server, "/api/register/email", "account", account, "email", account + "@mail.example", "password", password);
        assertTrue(reply, reply.contains("<error_code>0<"));
    }

    /** Runs the main looper (NoHttp and the engine stand-in deliver there) until done holds; fails after 10 s. */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Subscribes and waits until the stream ends. */
    public static <T> TestSubscriber<T> await(Flowable<T> flowable) {
        TestSubscriber<T> ts = flowable.test();
        waitFor("the reply", ts::isTerminated);
        return ts;
    }

    /** The one value of a stream that completes. */
    public static <T> T value(Flowable<T> flowable) {
        return await(flowable).assertComplete().values().get(0);
    }

    /** The one error of a stream that fails with an RxThrowable. */
    public static RxThrowable error(Flowable<?> flowable) {
        TestSubscriber<?> ts = await(flowable);
        ts.assertError(RxThrowable.class);
        return (RxThrowable) ts.errors().get(0);
    }
}
