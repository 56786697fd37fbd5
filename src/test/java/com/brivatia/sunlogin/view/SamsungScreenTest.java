/*
 * Walks the unrooted-device screen that a returning start shows when ShadowBuild reports the
 * manufacturer, through its activation: a network check, a device-admin request, then licence
 * activation. The test grants device admin itself, in order: it sets the active admin on the
 * DevicePolicyManager shadow, broadcasts the enable intent to that component, then returns
 * RESULT_OK. KnoxUtils keeps an API level in the static sKnoxApiLevel, and KnoxAdminReceiver and
 * KnoxLicenseReceiver hold static listeners, so tearDown resets all three along with the engine
 * login and the server.
 */
package com.brivatia.sunlogin.view;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.brivatia.stubserver.ApiServer;
import com.brivatia.sunlogin.Harness;
import com.brivatia.sunlogin.ShadowManagedDialogs;
import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.application.Main;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.receiver.KnoxAdminReceiver;
import com.brivatia.sunlogin.receiver.KnoxLicenseReceiver;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.KnoxUtils;
import com.brivatia.sunlogin.view.LoginUI.LoginUIView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import static com.brivatia.sunlogin.Harness.current;
import static com.brivatia.sunlogin.Harness.idleFor;
import static com.brivatia.sunlogin.Harness.offline;
import static com.brivatia.sunlogin.Harness.startedForResult;
import static com.brivatia.sunlogin.Harness.tap;
import static com.brivatia.sunlogin.Harness.toast;
import static com.brivatia.sunlogin.Harness.view;
import static com.brivatia.sunlogin.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Samsung no-root screen on a Knox device and its activation. The Knox firmware is played by the
 * test fixtures in com.samsung.android.knox; its licence service refuses every key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogs.class)
public class SamsungScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() {
        server = Harness.serve(ApiServer.start(0));
        RemoteClientJNI.getInstance().logout();
    }

    @After
    public void tearDown() throws Exception {
        RemoteClientJNI.getInstance().logout();
        server.close();
        // Setting the level back to null keeps the value forced in one test from reaching the
        // next.
        Harness.setStatic(KnoxUtils.class, "sKnoxApiLevel", null);
        KnoxAdminReceiver.setListener(null);
        KnoxLicenseReceiver.setListener(null);
    }

    @Test
    public void knoxDeviceReachesTheSamsungScreenWhichNeedsANetworkGetsDeviceAdminAndIsRefusedTheLicence() {
        ShadowBuild.setManufacturer("samsung");
        // With the manufacturer set, a returning start lands on UnLoginTipsUI, whose next button
        // carries the manufacturer-specific label and which also offers skip.
        Main main = Harness.returningStart();
        assertTrue(current(main) instanceof UnLoginTipsUI);
        Button next = view(main, R.id.btn_to_login);
        assertEquals(main.getString(R.string.unlogin_samsung_btn_ok), next.getText().toString());
        assertTrue(view(main, R.id.skip).isShown());
        tap(next);
        assertTrue(current(main) instanceof SamsungUnRootUI);
        Button activate = view(main, R.id.btn_active_device);

        // Offline, activation stops at a retry notice. After OK the button is enabled again and
        // the screen stays.
        offline(() -> {
            tap(activate);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.not_network_retry), ((TextView) dialog.findViewById(R.id.text_message)).getText().toString());
            tap(dialog.findViewById(R.id.button_ok));
            assertTrue(activate.isEnabled());
            assertTrue(current(main) instanceof SamsungUnRootUI);
        });

        tap(activate);
        // the system asks the user to make the app a device admin; the user agrees
        Intent ask = startedForResult(main, i -> DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(i.getAction()));
        ComponentName admin = ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        // The result is delivered last, once the admin state and broadcast are in place.
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);

        // the played Knox firmware's licence server refuses the key
        waitFor("the login screen", () -> current(main) instanceof LoginUIView);
        // The refused licence is reported by a toast and the app moves on to login. Admin stays
        // active and the licence does not.
        assertEquals("Activation failed", toast());
        assertTrue(KnoxUtils.isAdminActive(app));
        assertFalse(KnoxUtils.isLicenseActive(app));
    }

    @Test
    public void onAnEarlierKnoxDeviceWhoseCompatibleKeyGetsNoAnswerTheCountdownOpensTheLoginScreenOnce() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        // Admin is made active before start, so this test needs no device-admin result.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, KnoxAdminReceiver.class));
        Main main = Harness.returningStart();
        Harness.setStatic(KnoxUtils.class, "sKnoxApiLevel", 20); // below Knox 2.8; no answer comes for the backwards compatible key here
        tap(view(main, R.id.btn_to_login));
        tap(view(main, R.id.btn_active_device));
        // the countdown's last second
        Field left = SamsungUnRootUI.class.getDeclaredField("mLastTimes");
        left.setAccessible(true);
        ((AtomicInteger) left.get(current(main))).set(0);
        waitFor("the login screen", () -> current(main) instanceof LoginUIView);
        FragmentUI login = current(main);
        Thread.sleep(2500); // the countdown's timer would tick twice more
        idleFor(0);
        // The same fragment is still current, so the later ticks did not open a second login
        // screen.
        assertSame(login, current(main));
    }
}
