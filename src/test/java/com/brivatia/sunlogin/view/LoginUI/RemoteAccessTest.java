/*
 * Signs in against a local ApiServer through the application's RemoteClientJNI, first via
 * LoginUIPresenter with a proxy view that records status updates, then directly. It then checks
 * that remote connects need the access password. setUp registers the account. tearDown logs out,
 * drops status listeners and closes the server, because the JNI object belongs to the application
 * rather than to the test. Status updates arrive asynchronously, so every check first waits with
 * waitFor and then reads the latest recorded pair.
 */
package com.brivatia.sunlogin.view.LoginUI;

import android.content.Context;

import com.brivatia.stubserver.ApiServer;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.jni.DESUtils;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.login.Status;
import com.brivatia.sunlogin.util.AccessPasswordUtil;
import com.brivatia.sunlogin.util.ConfigUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.brivatia.sunlogin.Harness.register;
import static com.brivatia.sunlogin.Harness.serve;
import static com.brivatia.sunlogin.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sign-in through the login presenter, then a controller reaching the host (the engine stand-in plays it). */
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
        server.close();
    }

    @Test
    public void presenterDeliversOnlineForAccountAndErrorForWrongPassword() {
        // A copy-on-write list, because the proxy appends from the presenter's callback while the
        // test thread keeps polling it.
        List<int[]> statuses = new CopyOnWriteArrayList<>();
        LoginUIContract.ILoginUIView view = (LoginUIContract.ILoginUIView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LoginUIContract.ILoginUIView.class}, (p, m, args) -> {
                    if (m.getName().equals("updateServiceStatus")) {
                        statuses.add(new int[]{(int) args[0], (int) args[1]});
                    }
                    // Methods returning boolean must get a boolean, since null would fail unboxing
                    // there; every other method gets null.
                    return m.getReturnType() == boolean.class ? false : null;
                });
        // Double-brace form: an anonymous subclass whose instance initialiser attaches the proxy
        // view before any login call.
        LoginUIPresenter presenter = new LoginUIPresenter() {{
            attachView(view);
        }};
        presenter.loginAccount(context, ACCOUNT, "wrong-pass", jni);
        // Each pair is {code, online flag}; wait for an offline entry, then expect the
        // wrong-password code in it.
        waitFor("error status", () -> !statuses.isEmpty() && last(statuses)[1] == 0);
        assertEquals(Status.ERROR_PASSWORD_WRONG.errorCode, last(statuses)[0]);

        presenter.loginAccount(context, ACCOUNT, PASSWORD, jni);
        // The list still holds the failed attempt, so this waits on the last entry reaching the
        // online flag 1.
        waitFor("online status", () -> last(statuses)[1] == 1);
        assertEquals(0, last(statuses)[0]);
        assertEquals(ACCOUNT, ConfigUtils.getHostInfo().getAccount());
        // Releases the presenter's pending subscriptions so they do not outlive the test.
        presenter.cancelDisposable();
    }

    @Test
    public void controllerConnectsOnlyWithTheAccessPassword() {
        signIn();
        // The access password is passed in already DES-encrypted.
        AccessPasswordUtil.setPassword(DESUtils.getInstance().encryptDES("open-4321"), context, jni);
        String code = ConfigUtils.getHostInfo().getFastcode();
        // A wrong access password is refused with REMOTE_REFUSED. The right one returns a positive
        // session index, which then appears in the control-list JSON as "index":n.
        assertEquals(RemoteClientJNI.REMOTE_REFUSED, jni.remoteConnect("10.0.0.2", code, "wrong-4321", "desktop"));
        int index = jni.remoteConnect("10.0.0.2", code, "open-4321", "desktop");
        assertTrue(index > 0);
        assertTrue(jni.getControlList().contains("\"index\":" + index));
    }

    private void signIn() {
        jni.loginWithAccount(ACCOUNT, PASSWORD, null);
        waitFor("sign-in", () -> jni.getLogonStatus() == 1);
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
