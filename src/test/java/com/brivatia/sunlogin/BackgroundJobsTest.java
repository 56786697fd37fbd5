package com.brivatia.sunlogin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivatia.stubserver.ApiServer;
import com.brivatia.sunlogin.application.Main;
import com.brivatia.sunlogin.constants.Constant;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.receiver.KeepaliveReceiver;
import com.brivatia.sunlogin.receiver.KnoxAdminReceiver;
import com.brivatia.sunlogin.receiver.KnoxLicenseReceiver;
import com.brivatia.sunlogin.receiver.WakeupReceiver;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.KnoxUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.view.LoginUI.LoginUIView;
import com.brivatia.sunlogin.view.SamsungUnRootUI;
import com.brivatia.sunlogin.view.UnLoginTipsUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static android.os.Looper.getMainLooper;
import static com.brivatia.sunlogin.Harness.current;
import static com.brivatia.sunlogin.Harness.idleFor;
import static com.brivatia.sunlogin.Harness.tap;
import static com.brivatia.sunlogin.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What runs beside the screens: the keepalive alarm, the wake locks, the account-info provider and the Knox activation. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogs.class)
public class BackgroundJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final RemoteClientJNI jni = RemoteClientJNI.getInstance();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.serve(ApiServer.start(0));
        jni.logout();
        // a fresh process: the receiver registers with this test's application
        setStatic(WakeupReceiver.class, "instance", null);
    }

    @After
    public void tearDown() throws Exception {
        jni.logout();
        server.close();
        setStatic(KnoxUtils.class, "sKnoxApiLevel", null);
        KnoxAdminReceiver.setListener(null);
        KnoxLicenseReceiver.setListener(null);
    }

    @Test
    public void keepaliveAlarmSendsTheHeartbeat() throws Exception {
        Main main = Harness.signIn(server, "keeper2", "secret123", "open4321");
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().stream()
                .filter(a -> KeepaliveReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                .findFirst().get();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(60_000, alarm.getIntervalMs());

        // the server went away: the heartbeat finds it and the main screen shows the reconnecting
        server.close();
        alarms.fireAlarm(alarm);
        View loading = main.findViewById(R.id.layout_loading);
        waitFor("reconnecting", loading::isShown);
        assertEquals(main.getString(R.string.CONNECT_SERVER), ((TextView) main.findViewById(R.id.tv_loading)).getText().toString());
        assertEquals(3, jni.getLogonStatus());
    }

    @Test
    public void locksHeldOnlyWhileTheScreenIsOffWithAControllerConnected() throws Exception {
        Harness.signIn(server, "waker3", "secret123", "open4321");
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertEquals("SunloginWakeLockTag", shadowOf(wakeLock).getTag());
        WifiManager wifi = app.getSystemService(WifiManager.class);

        screen(false);
        assertFalse(wakeLock.isHeld());
        screen(true);
        int index = jni.remoteConnect("10.0.0.7", ConfigUtils.getHostInfo().getFastcode(), jni.getFastCodePassword(), "file");
        assertTrue(index > 0);
        shadowOf(getMainLooper()).idle();
        assertFalse(wakeLock.isHeld());

        screen(false);
        assertTrue(wakeLock.isHeld());
        assertEquals(1, shadowOf(wifi).getActiveLockCount());
        screen(true);
        assertFalse(wakeLock.isHeld());
        assertEquals(0, shadowOf(wifi).getActiveLockCount());
    }

    @Test
    public void accountInfoProviderGivesTheHostRowOnlyWhileSignedIn() throws Exception {
        Uri uri = Uri.parse("content://" + Constant.AUTHORITY + "/accountinfo");
        assertNull(app.getContentResolver().query(uri, null, null, null, null));

        Main main = Harness.signIn(server, "provider4", "secret123", "open4321");
        try (Cursor row = app.getContentResolver().query(uri, null, null, null, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals(ConfigUtils.getHostInfo().getCode(), row.getString(row.getColumnIndexOrThrow("keycode")));
            assertEquals(ConfigUtils.getHostInfo().getFastcode(), row.getString(row.getColumnIndexOrThrow("fastcode")));
        }

        tap(main.findViewById(R.id.menu_button));
        drawFrames(main); // the drawer slides open
        tap(main.findViewById(R.id.tab_button_logout));
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edit_password)).setText("secret123");
        tap(ask.findViewById(R.id.btn_edit_ok));
        waitFor("the login screen", () -> current(main) instanceof LoginUIView);
        assertNull(app.getContentResolver().query(uri, null, null, null, null));
    }

    @Test
    public void knoxActivationWithAdminGrantedAndLicenceRefusedShowsActivationFailed() {
        ShadowBuild.setManufacturer("samsung");
        SPUtils.putBoolean("first_start", false, app);
        Main main = Harness.launch();
        idleFor(2100);
        assertTrue(current(main) instanceof UnLoginTipsUI);
        tap(main.findViewById(R.id.btn_to_login));
        assertTrue(current(main) instanceof SamsungUnRootUI);
        tap(main.findViewById(R.id.btn_active_device));

        // the system asks the user to make the app a device admin; the user agrees
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        ComponentName admin = ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();

        // the played Knox firmware's licence server refuses the key
        assertTrue(current(main) instanceof LoginUIView);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Activation failed", ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString());
        assertTrue(KnoxUtils.isAdminActive(app));
        assertFalse(KnoxUtils.isLicenseActive(app));
    }

    /** Robolectric draws no frames: draws them, so that what animates on the screen moves on. */
    private static void drawFrames(Main main) {
        Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            idleFor(16);
            main.getWindow().getDecorView().draw(new Canvas(frame));
        }
    }

    private void screen(boolean on) {
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(on);
        app.sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
        shadowOf(getMainLooper()).idle();
    }

    private static void setStatic(Class<?> cls, String field, Object value) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
