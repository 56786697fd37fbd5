package com.brivatia.sunlogin.view;

import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.TextView;

import com.brivatia.stubserver.ApiServer;
import com.brivatia.sunlogin.Harness;
import com.brivatia.sunlogin.ShadowManagedDialogs;
import com.brivatia.sunlogin.application.Main;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.receiver.KnoxAdminReceiver;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.KnoxUtils;
import com.brivatia.sunlogin.util.SPUtils;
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
import org.robolectric.shadows.ShadowToast;

import static com.brivatia.sunlogin.Harness.current;
import static com.brivatia.sunlogin.Harness.tap;
import static com.brivatia.sunlogin.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 16, Settings: the Samsung no-root screen on a Knox device. The Knox firmware is played by the test
 * fixtures in com.samsung.android.knox; its licence service refuses every key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogs.class)
public class SamsungScreenTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = Harness.serve(ApiServer.start(0));
        RemoteClientJNI.getInstance().logout();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void knoxDeviceReachesTheSamsungScreenWhichNeedsANetworkAndIsRefusedTheLicence() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("samsung");
        // the app is already a device admin, so the screen goes straight to the licence
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, KnoxAdminReceiver.class));
        SPUtils.putBoolean("first_start", false, app);
        SPUtils.putBoolean("REQUEST_USER_POLICY", true, app);
        Main main = Harness.launch();
        Harness.idleFor(2100);
        assertTrue(current(main) instanceof UnLoginTipsUI);
        Button next = current(main).getView().findViewById(R.id.btn_to_login);
        assertEquals(main.getString(R.string.unlogin_samsung_btn_ok), next.getText().toString());
        assertTrue(current(main).getView().findViewById(R.id.skip).isShown());
        tap(next);
        assertTrue(current(main) instanceof SamsungUnRootUI);
        Button activate = current(main).getView().findViewById(R.id.btn_active_device);

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(activate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.not_network_retry), ((TextView) dialog.findViewById(R.id.text_message)).getText().toString());
        tap(dialog.findViewById(R.id.button_ok));
        assertTrue(activate.isEnabled());
        assertTrue(current(main) instanceof SamsungUnRootUI);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        tap(activate);
        waitFor("the login screen", () -> current(main) instanceof LoginUIView);
        assertFalse(KnoxUtils.isLicenseActive(app));
        assertEquals(main.getString(R.string.samsung_unroot_fail),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
    }
}
