package com.brivatia.sunlogin;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brivatia.stubserver.ApiServer;
import com.brivatia.sunlogin.activity.AutoStartActivity;
import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.blackscreen.BlackScreenManager;
import com.brivatia.sunlogin.dialog.VersionUpgradeDialog;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.receiver.AutoStartReceiver;
import com.brivatia.sunlogin.service.BlackScreenConnService;
import com.brivatia.sunlogin.service.LocalSocketService;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.DeviceInfoUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.util.socket.NotificationSocketUtils;
import com.brivatia.sunlogin.websocket.WebSocketClient;
import com.brivatia.sunlogin.websocket.keepalive.WebSocketManager;
import com.brivatia.sunlogin.websocket.keepalive.WebSocketStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;

import static android.os.Looper.getMainLooper;
import static com.brivatia.sunlogin.Harness.register;
import static com.brivatia.sunlogin.Harness.serve;
import static com.brivatia.sunlogin.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the app's components (receivers, bound service) and its two websocket channels. */
@RunWith(RobolectricTestRunner.class)
public class ComponentsAndChannelsTest {
    private static final String PASSWORD = "secret123";
    private ApiServer server;
    private boolean customizable;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        customizable = Customization.getInstance().isCustomizable();
        AutoStartReceiver.autoStartRunning = false;
    }

    @After
    public void tearDown() {
        WebSocketClient.getInstance().disConnect();
        WebSocketManager.getInstance().disConnectWebSocket();
        AutoStartReceiver.autoStartRunning = false;
        Customization.getInstance().setCustomizable(customizable);
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void keepaliveSessionThenUpgradeNotificationRunsTheUpgradeCheck() throws Exception {
        server = serve(ApiServer.start(0, "99.0", tmp.newFile("client.apk").getPath()));
        String account = "keeper";
        register(server, account, PASSWORD);
        RemoteClientJNI.getInstance().loginWithAccount(account, PASSWORD,
                DeviceInfoUtils.buildClientInfo(RuntimeEnvironment.getApplication()));
        waitFor("engine sign-in", () -> !ConfigUtils.getLicense().isEmpty());
        Customization.getInstance().setCustomizable(true); // the upgrade check runs only in customized builds
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // a fresh process: Robolectric keeps the app's singletons between tests of one JVM
        setStatic(WebSocketStore.class, "instance", null);
        WebSocketManager.getInstance().unBindTerminal();
        String oldSession = WebSocketStore.getInstance().getSessionId();

        NotificationSocketUtils.getInstance().bindSocket(activity, null);

        waitFor("upgrade dialog", () -> ShadowDialog.getLatestDialog() instanceof VersionUpgradeDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(WebSocketStore.getInstance().getSessionId());
        assertNotEquals(oldSession, WebSocketStore.getInstance().getSessionId());
        NotificationSocketUtils.getInstance().cancelUpgrade();
        WebSocketManager.getInstance().unBindTerminal();
    }

    @Test
    public void blackScreenMaskOpensAndClosesThroughTheBoundService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BlackScreenConnService service = Robolectric.setupService(BlackScreenConnService.class);
        ComponentName name = new ComponentName(app, BlackScreenConnService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(null));
        WindowManager windows = (WindowManager) service.getSystemService(WindowManager.class);
        BlackScreenManager manager = BlackScreenManager.getInstance();
        if (shadowOf(app).getBoundServiceConnections().isEmpty()) {
            // built (and bound) by an earlier test of this JVM: connect it as Android would
            Field connection = BlackScreenManager.class.getDeclaredField("serviceConnection");
            connection.setAccessible(true);
            ((ServiceConnection) connection.get(manager)).onServiceConnected(name, service.onBind(null));
        }

        manager.openBlackScreen();
        waitFor("mask shown", () -> maskCount(windows) == 1);
        assertTrue(manager.isOpenShowMask());

        manager.closeBlackScreen();
        waitFor("mask removed", () -> maskCount(windows) == 0);
        assertFalse(manager.isOpenShowMask());
    }

    @Test
    public void bootStartsTheLocalServiceOnlyWithAutoStartSavedOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        UIUtils.saveAutoStartState(app, false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(AutoStartReceiver.autoStartRunning);

        UIUtils.saveAutoStartState(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocalSocketService.class.getName(), started.getComponent().getClassName());
        assertEquals(AutoStartActivity.AUTO_START_RECEIVER, started.getStringExtra("local_start_service_from"));
        assertTrue(AutoStartReceiver.autoStartRunning);
    }

    private static int maskCount(WindowManager windows) {
        int n = 0;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            TextView tips = v.findViewById(R.id.marqueeView);
            n += tips != null && tips.getText().length() > 0 ? 1 : 0;
        }
        return n;
    }

    private static void setStatic(Class<?> cls, String field, Object value) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
