package com.brivatia.sunlogin;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.brivatia.stubserver.ApiServer;
import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.application.Main;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.view.AccessPwdVerifyUI;
import com.brivatia.sunlogin.view.MainUI.MainUIView;
import com.brivatia.sunlogin.throwable.RxThrowable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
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

/** Shared by the tests: the API stand-in server the app is pointed at, the app launched and used as a person does, and waiting for what the app posts to the main thread. */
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

    /** Launches the app as Android does: the launcher activity Main. */
    public static Main launch() {
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    public static FragmentUI current(Main main) {
        return main.getLocalManager().getCurrentUI();
    }

    /** Lets the main thread's clock run on. */
    public static void idleFor(int millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void tap(View view) {
        assertTrue("not on screen: " + view, view.isShown());
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    public static void pressBack(Main main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * A returning user (guide seen, privacy policy agreed) registers the account, launches the app, signs in
     * on the login screen and sets the access password: gives Main on the main screen.
     */
    public static Main signIn(ApiServer server, String account, String password, String accessPassword) throws IOException {
        register(server, account, password);
        SPUtils.putBoolean("first_start", false, RuntimeEnvironment.getApplication());
        SPUtils.putBoolean("REQUEST_USER_POLICY", true, RuntimeEnvironment.getApplication());
        Main main = launch();
        idleFor(2100);
        View login = current(main).getView();
        ((EditText) login.findViewById(R.id.editUsername)).setText(account);
        ((EditText) login.findViewById(R.id.editlogin_psw)).setText(password);
        tap(login.findViewById(R.id.accountLogin));
        waitFor("the access password screen", () -> current(main) instanceof AccessPwdVerifyUI);
        View setPassword = current(main).getView();
        tap(setPassword.findViewById(R.id.setupButton));
        ((EditText) setPassword.findViewById(R.id.accessPwdEdit)).setText(accessPassword);
        tap(setPassword.findViewById(R.id.save));
        assertTrue(current(main) instanceof MainUIView);
        return main;
    }
}
