/*
 * Robolectric tests that drive the app against a local ApiServer and the shared RemoteClientJNI.
 * Every test creates its own server before anything else, and tearDown closes that one. tearDown
 * also puts back process-wide singleton state: it restores the Customization flag saved in setUp,
 * clears the auto-start flag, cancels any upgrade and unbinds the keepalive terminal. All waiting
 * goes through the static Harness helpers. They loop the main looper until the app's posted work
 * reaches the expected state, and fail after 10 s.
 */
package com.brivatia.sunlogin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brivatia.stubserver.ApiServer;
import com.brivatia.sunlogin.application.Main;
import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.dialog.UserPolicyUpdateDialog;
import com.brivatia.sunlogin.dialog.VersionUpgradeDialog;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.manager.VersionUpgradeManager;
import com.brivatia.sunlogin.receiver.AutoStartReceiver;
import com.brivatia.sunlogin.service.LocalSocketService;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.DeviceInfoUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.util.socket.NotificationSocketUtils;
import com.brivatia.sunlogin.view.LoginUI.LoginUIView;
import com.brivatia.sunlogin.view.MainUI.MainUIView;
import com.brivatia.sunlogin.websocket.keepalive.WebSocketManager;
import com.brivatia.sunlogin.websocket.keepalive.WebSocketStore;
import com.brivatia.sunlogin.websocket.keepalive.bean.MessageInfo;
import com.brivatia.sunlogin.websocket.keepalive.constant.WebSocketDao;
import com.brivatia.sunlogin.websocket.keepalive.dispatch.WebSocketMQ;

import dto.Controlclient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static com.brivatia.sunlogin.Harness.await;
import static com.brivatia.sunlogin.Harness.current;
import static com.brivatia.sunlogin.Harness.launch;
import static com.brivatia.sunlogin.Harness.register;
import static com.brivatia.sunlogin.Harness.serve;
import static com.brivatia.sunlogin.Harness.signIn;
import static com.brivatia.sunlogin.Harness.tap;
import static com.brivatia.sunlogin.Harness.text;
import static com.brivatia.sunlogin.Harness.value;
import static com.brivatia.sunlogin.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the engine and API stand-ins give the app: sign-in at boot, the keepalive bind and its messages, the version check, the black screen, a policy update. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogs.class)
public class EngineAndServerJobsTest {
    private static final String ACCOUNT = "jobs01";
    private static final String PASSWORD = "secret123";
    private static final String ACCESS = "open4321";
    private final Application app = RuntimeEnvironment.getApplication();
    private final RemoteClientJNI jni = RemoteClientJNI.getInstance();
    private ApiServer server;
    /**
     * The Customization flag as found before the test. It is put back in tearDown because three
     * tests switch it on.
     */
    private boolean customizable;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        customizable = Customization.getInstance().isCustomizable();
        // A static flag shared across tests, cleared on both sides because the boot test asserts
        // that it stays false.
        AutoStartReceiver.autoStartRunning = false;
        jni.logout();
    }

    @After
    public void tearDown() {
        jni.logout();
        NotificationSocketUtils.getInstance().cancelUpgrade();
        WebSocketManager.getInstance().unBindTerminal();
        AutoStartReceiver.autoStartRunning = false;
        Customization.getInstance().setCustomizable(customizable);
        server.close();
    }

    @Test
    public void bootSignsTheEngineInFromItsConfigAndTheMainScreenShowsTheDeviceCode() throws Exception {
        server = serve(ApiServer.start(0));
        register(server, ACCOUNT, PASSWORD);
        SPUtils.putBoolean("REQUEST_USER_POLICY", true, app);
        // with auto start saved off, a boot starts nothing
        UIUtils.saveAutoStartState(app, false);
        // With auto start saved off, the boot must start no service and must leave
        // autoStartRunning false. Both are checked.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(AutoStartReceiver.autoStartRunning);
        UIUtils.saveAutoStartState(app, true);
        // the run before the restart signed in; the new process holds nothing but the saved files
        RemoteClientJNI.initConfig(RemoteClientJNI.getConfigPath(app));
        jni.loginWithAccount(ACCOUNT, PASSWORD, null);
        waitFor("the first sign-in", () -> jni.getLogonStatus() == 1);
        jni.stop();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        // Robolectric records a started service instead of running it, so the recorded intent is
        // built into LocalSocketService and given onCreate and onStartCommand with start id 1.
        Robolectric.buildService(LocalSocketService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor("the engine signed in", () -> jni.getLogonStatus() == 1);

        Main main = launch();
        assertTrue(current(main) instanceof MainUIView);
        // The device code shown is the host's fastcode passed through UIUtils.FormatFastcode.
        assertEquals(UIUtils.FormatFastcode(ConfigUtils.getHostInfo().getFastcode()), text(main, R.id.fastcode));
        // the free host never expires, and Renew opens the server's renewal page
        assertEquals(main.getString(R.string.expire_data, "2099-12-31"), text(main, R.id.tv_header_expire));
        main.findViewById(R.id.btn_renew).performClick();
        // Clicking Renew may have started other activities first. The loop consumes them until it
        // reaches an ACTION_VIEW intent.
        Intent view;
        do {
            view = shadowOf(main).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(view.getAction()));
        // The renewal page is the server's base URL with /renew appended.
        assertEquals(server.baseUrl() + "/renew", view.getDataString());
    }

    @Test
    public void keepaliveBindsTheTerminalUnderTheRemoteIdAndTheUpgradeNoticeRunsTheCheck() throws Exception {
        // This server offers version 99.0 with a temporary APK file, so the check has an upgrade
        // to offer.
        server = serve(ApiServer.start(0, "99.0", tmp.newFile("client.apk").getPath()));
        register(server, ACCOUNT, PASSWORD);
        // This sign-in sends the client info from DeviceInfoUtils, unlike the boot test's null.
        jni.loginWithAccount(ACCOUNT, PASSWORD, DeviceInfoUtils.buildClientInfo(app));
        waitFor("engine sign-in", () -> jni.getLogonStatus() == 1);
        Customization.getInstance().setCustomizable(true); // the upgrade check runs only in customized builds
        // A bare Activity set up by Robolectric serves as the context passed to bindSocket.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // a fresh process: Robolectric keeps the app's singletons between tests of one JVM
        Harness.setStatic(WebSocketStore.class, "instance", null);
        // Unbinding and remembering the session id first lets the test show that bindSocket opened
        // a new session.
        WebSocketManager.getInstance().unBindTerminal();
        String oldSession = WebSocketStore.getInstance().getSessionId();

        // Success is a VersionUpgradeDialog that is showing. That proves the notice reached the
        // terminal and the check ran.
        NotificationSocketUtils.getInstance().bindSocket(activity, null);

        // the server sends the notice only to a terminal bound under its host's remote id
        waitFor("upgrade dialog", () -> ShadowDialog.getLatestDialog() instanceof VersionUpgradeDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(WebSocketStore.getInstance().getSessionId());
        assertNotEquals(oldSession, WebSocketStore.getInstance().getSessionId());
    }

    @Test
    public void eachVersionCheckEndsWithItsAnswerAndAnUnreachableServerEndsItWithAnError() throws Exception {
        server = serve(ApiServer.start(0)); // no upgrade on offer
        Customization.getInstance().setCustomizable(true);
        VersionUpgradeManager manager = new VersionUpgradeManager(app, false);
        // value() asserts completion and returns the first item. With nothing on offer, the answer
        // is false.
        assertEquals(false, value(manager.checkVersionUpgrade(null, false)));
        // the main screen's manager checks again when an upgrade notice comes
        assertEquals(false, value(manager.checkVersionUpgrade(null, true)));
        server.close();
        // With the server closed, the check must end with an error and no value rather than hang.
        // await fails the test after 10 s otherwise.
        await(manager.checkVersionUpgrade(null, true)).assertNoValues().assertError(Throwable.class);
    }

    @Test
    public void aReplyOnTheKeepaliveSocketEndsTheWaitForItsMessage() throws Exception {
        server = serve(ApiServer.start(0));
        // Sends a message with serial 7. The reply below must leave pendingMessages empty.
        MessageInfo message = new MessageInfo();
        message.setSerialNumber(7);
        WebSocketMQ.getInstance().sendMessage(message, ByteBuffer.wrap(new byte[]{1}));
        Controlclient.Payload reply = Controlclient.Payload.newBuilder()
                .setMd(Controlclient.Metadata.newBuilder().setDescription(WebSocketDao.DESCRIPTION.CLIENT_MESSAGE)).build();
        // The reply frame is an 8-byte serial of 7, two zero bytes and a zero int, then the
        // protobuf payload whose metadata description is CLIENT_MESSAGE.
        WebSocketMQ.getInstance().handleMessage(new Buffer().writeLong(7).writeByte(0).writeByte(0).writeInt(0)
                .write(reply.toByteArray()).readByteString());
        // pendingMessages is private, so reflection reads the map.
        Field waiting = WebSocketMQ.class.getDeclaredField("pendingMessages");
        waiting.setAccessible(true);
        assertTrue(((Map<?, ?>) waiting.get(WebSocketMQ.getInstance())).isEmpty());
    }

    @Test
    public void controllerBlackScreenShowsTheMaskAndTheSessionEndRemovesIt() throws Exception {
        server = serve(ApiServer.start(0));
        // maskCount later counts the views held by this service's WindowManager.
        WindowManager windows = Harness.connectMaskService().getSystemService(WindowManager.class);
        Main main = signIn(server, ACCOUNT, PASSWORD, ACCESS);
        int index = jni.remoteConnect("10.0.0.7", ConfigUtils.getHostInfo().getFastcode(), ACCESS, "desktop");
        assertTrue(index > 0);

        // The black screen must add one mask and report its state on. Disconnecting must remove
        // the mask, report the state off and leave Main on its main screen.
        assertTrue(jni.remoteBlackScreen(index, true));
        waitFor("mask shown", () -> maskCount(windows) == 1 && jni.remoteBlackScreenState());

        jni.remoteDisconnect(index);
        waitFor("mask removed", () -> maskCount(windows) == 0 && !jni.remoteBlackScreenState());
        assertTrue(current(main) instanceof MainUIView);
    }

    @Test
    public void policyUpdateAsksOnTheMainScreenAgreeIsRecordedRejectLogsOut() throws Exception {
        server = serve(ApiServer.start(0));
        // The two publications use different values, so the second counts as a new update that the
        // first agreement does not cover. privacyAgreed then reads false.
        server.publishPrivacyUpdate(1_700_000_000L);
        signIn(server, ACCOUNT, PASSWORD, ACCESS);
        tap(policyDialog().findViewById(R.id.agree));
        waitFor("agreement recorded", this::privacyAgreed);

        server.publishPrivacyUpdate(1_800_000_000L);
        assertFalse(privacyAgreed());
        // A fresh launch must show the dialog for the new update. Rejecting it must return to the
        // login screen with logon status 0.
        Main next = launch();
        tap(policyDialog().findViewById(R.id.reject));
        waitFor("logged out", () -> current(next) instanceof LoginUIView);
        assertEquals(0, jni.getLogonStatus());
    }

    /**
     * Waits up to 10 s for a UserPolicyUpdateDialog that is showing, then returns it.
     */
    private static Dialog policyDialog() {
        waitFor("policy dialog", () -> ShadowDialog.getLatestDialog() instanceof UserPolicyUpdateDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private boolean privacyAgreed() {
        // Asks the server directly over HTTP, so the result does not depend on the app. Any
        // network or JSON failure fails the test.
        Request request = new Request.Builder().url(server.baseUrl() + "/api/privacy?account=" + ACCOUNT).build();
        try (Response r = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(r.body().string()).getJSONObject("privacy").getBoolean("agreement");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Counts the views in the shadow window manager that hold a marqueeView with non-empty text.
     * The mask is the view expected to match, so 1 means shown and 0 means removed.
     */
    private static int maskCount(WindowManager windows) {
        int n = 0;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            TextView tips = v.findViewById(R.id.marqueeView);
            n += tips != null && tips.getText().length() > 0 ? 1 : 0;
        }
        return n;
    }
}
