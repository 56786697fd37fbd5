package com.brivatia.sunlogin.view.LoginUI;

import android.content.Context;

import com.brivatia.stubserver.ApiServer;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.interfaces.IFastCodeRequestListener;
import com.brivatia.sunlogin.jni.DESUtils;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.login.Status;
import com.brivatia.sunlogin.service.LocalSocketService;
import com.brivatia.sunlogin.util.AccessPasswordUtil;
import com.brivatia.sunlogin.util.ConfigUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static android.os.Looper.getMainLooper;
import static com.brivatia.sunlogin.Harness.register;
import static com.brivatia.sunlogin.Harness.serve;
import static com.brivatia.sunlogin.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in through the login presenter, then controllers reaching the host (the engine stand-in plays them). */
@RunWith(RobolectricTestRunner.class)
public class RemoteAccessTest {
    private static final String ACCOUNT = "tester1";
    private static final String PASSWORD = "secret12";
    private ApiServer server;
    private RemoteClientJNI jni;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = serve(ApiServer.start(0));
        context = RuntimeEnvironment.getApplication();
        jni = ((SunloginApplication) context).getRemoteClientJNI();
        register(server, ACCOUNT, PASSWORD);
    }

    @After
    public void tearDown() {
        jni.logout();
        jni.removeAllGetStatusListener();
        LocalSocketService.setOnFastCodeRequestListener(null);
        server.close();
    }

    @Test
    public void presenterDeliversOnlineForAccountAndErrorForWrongPassword() {
        List<int[]> statuses = new CopyOnWriteArrayList<>();
        LoginUIContract.ILoginUIView view = (LoginUIContract.ILoginUIView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LoginUIContract.ILoginUIView.class}, (p, m, args) -> {
                    if (m.getName().equals("updateServiceStatus")) {
                        statuses.add(new int[]{(int) args[0], (int) args[1]});
                    }
                    return m.getReturnType() == boolean.class ? false : null;
                });
        LoginUIPresenter presenter = new LoginUIPresenter() {{
            attachView(view);
        }};
        presenter.loginAccount(context, ACCOUNT, "wrong-pass", jni);
        waitFor("error status", () -> !statuses.isEmpty() && last(statuses)[1] == 0);
        assertEquals(Status.ERROR_PASSWORD_WRONG.errorCode, last(statuses)[0]);

        presenter.loginAccount(context, ACCOUNT, PASSWORD, jni);
        waitFor("online status", () -> last(statuses)[1] == 1);
        assertEquals(0, last(statuses)[0]);
        assertEquals(ACCOUNT, ConfigUtils.getHostInfo().getAccount());
        presenter.cancelDisposable();
    }

    @Test
    public void controllerConnectsOnlyWithTheAccessPassword() {
        signIn();
        AccessPasswordUtil.setPassword(DESUtils.getInstance().encryptDES("open-4321"), context, jni);
        String code = ConfigUtils.getHostInfo().getFastcode();
        assertEquals(RemoteClientJNI.REMOTE_REFUSED, jni.remoteConnect("10.0.0.2", code, "wrong-4321", "desktop"));
        int index = jni.remoteConnect("10.0.0.2", code, "open-4321", "desktop");
        assertTrue(index > 0);
        assertTrue(jni.getControlList().contains("\"index\":" + index));
    }

    @Test
    public void requestWithoutPasswordReachesListenerAndIsAccepted() {
        signIn();
        List<String> shown = new CopyOnWriteArrayList<>();
        LocalSocketService.setOnFastCodeRequestListener(new IFastCodeRequestListener() {
            @Override
            public void showRequestDialog(long time, String name) {
                shown.add(name + ":" + time);
            }

            @Override
            public void onDismissRequest() {
                shown.add("dismissed");
            }
        });
        String code = ConfigUtils.getHostInfo().getFastcode();
        // Unanswered, the request is dropped when the countdown ends.
        assertTrue(jni.remoteAsk("10.0.0.3", code, "Ann", "desktop") > 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(RemoteClientJNI.REQUEST_SECONDS + 1));
        assertEquals("dismissed", last(shown));
        jni.acceptFastCodeRequest();
        assertFalse(jni.getControlList().contains("10.0.0.3"));

        shown.clear();
        assertTrue(jni.remoteAsk("10.0.0.4", code, "Bob", "desktop") > 0);
        shadowOf(getMainLooper()).idle();
        assertEquals("Bob:" + RemoteClientJNI.REQUEST_SECONDS, shown.get(0));
        jni.acceptFastCodeRequest();
        LocalSocketService.sendRequestComplete();
        assertTrue(jni.getControlList().contains("10.0.0.4"));
    }

    private void signIn() {
        jni.loginWithAccount(ACCOUNT, PASSWORD, null);
        waitFor("sign-in", () -> jni.getLogonStatus() == 1);
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
