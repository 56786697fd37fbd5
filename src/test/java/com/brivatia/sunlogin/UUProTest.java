/*
 * Plays the UU Pro accessory flows of the main screen end to end under Robolectric, with a bonded
 * simulated device whose GATT server answers with mode, battery, serial and firmware values, a
 * local API server for sign-in and firmware offers, and taps on the real screens. Each test starts
 * from signedIn, which starts the server and plays the accessory before signing in. Most tests go
 * on through connectedScreen, which also stores earlier consent, completes the GATT link and opens
 * the connected screen. The gatt field is filled only once the app asks for a link, so acceptLink
 * must follow sign-in and come before anything reads the accessory. BleManager,
 * BluetoothConnectUtils, BluetoothOperationUtil and RemoteClientJNI hold static state across
 * tests, so tearDown resets each of them and closes the server.
 */
package com.brivatia.sunlogin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivatia.stubserver.ApiServer;
import com.brivatia.sunlogin.application.Main;
import com.brivatia.sunlogin.constants.Constant;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.DfuService;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.BluetoothConnectUtils;
import com.brivatia.sunlogin.util.BluetoothOperationUtil;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.view.MainUI.MainUIView;
import com.brivatia.sunlogin.view.UUProUI.UUProConnectedUI;
import com.brivatia.sunlogin.view.UUProUI.UUProControlModeUI;
import com.brivatia.sunlogin.view.UUProUI.UUProSettingUI;
import com.brivatia.sunlogin.view.UUProUI.UUProUpgradeUI;
import com.brivatia.sunlogin.widget.UUProView;
import com.clj.fastble.BleManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;

import no.nordicsemi.android.dfu.DfuBaseService;

import static android.os.Looper.getMainLooper;
import static com.brivatia.sunlogin.Harness.current;
import static com.brivatia.sunlogin.Harness.gattService;
import static com.brivatia.sunlogin.Harness.serve;
import static com.brivatia.sunlogin.Harness.signIn;
import static com.brivatia.sunlogin.Harness.tap;
import static com.brivatia.sunlogin.Harness.text;
import static com.brivatia.sunlogin.Harness.touch;
import static com.brivatia.sunlogin.Harness.view;
import static com.brivatia.sunlogin.Harness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The UU Pro accessory from the main screen, played through Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowManagedDialogs.class, UUProTest.ShadowConnectionStateAdapter.class})
public class UUProTest {
    // The custom service and its mode characteristic. The accessory serves mode value 1, which the
    // control-mode test sees as the finger-mode icon and as engine status 1.
    private static final String UUPRO_SERVICE = "648e0001-2f43-4025-a78f-63782c3f8fbc";
    private static final String UUPRO_MODE = "648e0002-2f43-4025-a78f-63782c3f8fbc";

    // Holds the firmware file of the upgrade test, and JUnit removes it after each test.
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    // Assigned in signedIn and closed in tearDown without a null check, so every test must go
    // through signedIn.
    private ApiServer server;
    private BluetoothDevice accessory;
    // Captured by the connection interceptor when the app opens a GATT link. It stays null until
    // then, which is the condition acceptLink polls on.
    private BluetoothGatt gatt;

    /** Robolectric leaves the adapter's hidden getConnectionState "disconnected"; it is connected while a bonded device is, as on a phone. */
    @Implements(BluetoothAdapter.class)
    public static class ShadowConnectionStateAdapter extends ShadowBluetoothAdapter {
        /**
         * Only bonded devices are checked, so a connected device outside the bonded set still
         * gives disconnected, and an empty bonded set skips the loop and gives disconnected.
         */
        @Implementation
        protected int getConnectionState() {
            for (BluetoothDevice device : getBondedDevices()) {
                if (device.isConnected()) {
                    return BluetoothAdapter.STATE_CONNECTED;
                }
            }
            return BluetoothAdapter.STATE_DISCONNECTED;
        }
    }

    // Clears the connected flags and the saved connection type, and lifts BleManager's upgrade and
    // retry-forbid switches before destroying it. It then sets the engine's status back to 0 and
    // signs out, so the next test starts unlinked and signed out.
    @After
    public void tearDown() {
        BluetoothConnectUtils.setUUProConnected(false);
        BluetoothConnectUtils.setConnectedBleDevice(null);
        BluetoothOperationUtil.saveUUProConnectedType(null);
        BleManager.getInstance().upgradeBleDevice(false);
        BleManager.getInstance().forbidRetryConnected(false);
        BleManager.getInstance().destroy();
        RemoteClientJNI.getInstance().setUUProConnectedStatus(0);
        RemoteClientJNI.getInstance().logout();
        server.close();
    }

    /**
     * The accessory "UUPro_A1", bonded to the phone and, when connected, linked by the system: pointer
     * mode, battery 87 %, serial SN0042, firmware 1.0.
     */
    private void playAccessory(boolean connected) {
        // Taking the adapter from BleManager means the device created below is the same one the
        // app's own lookups find.
        BluetoothAdapter adapter = BleManager.getInstance().getBluetoothAdapter();
        shadowOf(adapter).setEnabled(true);
        // getRemoteDevice is called with the same address every time, so the accessory field and
        // the app refer to one device.
        accessory = adapter.getRemoteDevice("C0:11:22:33:44:55");
        shadowOf(accessory).setName("UUPro_A1");
        shadowOf(accessory).setConnected(connected);
        // Exactly one bonded device, which ShadowConnectionStateAdapter reads to answer
        // getConnectionState.
        shadowOf(adapter).setBondedDevices(Collections.singleton(accessory));
        // Grants the permissions listed in Constant.requestPermissionsR up front, so the main
        // screen reaches the connect popup without stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constant.requestPermissionsR);
        // Runs when the app calls connectGatt. It keeps the handle and registers three readable
        // and writable services: the custom mode service holding 1, the standard battery service
        // holding level 87, and device information holding the serial and firmware revision
        // strings.
        shadowOf(accessory).setGattConnectionInterceptor(g -> {
            gatt = g;
            ShadowBluetoothGatt s = shadowOf(g);
            int readWrite = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE;
            s.addDiscoverableService(gattService(UUPRO_SERVICE, readWrite, UUPRO_MODE, new byte[]{1}));
            s.addDiscoverableService(gattService("180f", readWrite, "2a19", new byte[]{87}));
            s.addDiscoverableService(gattService("180a", readWrite, "2a25", "SN0042".getBytes(), "2a26", "1.0".getBytes()));
        });
    }

    /** The accessory takes the GATT link the app asked for. */
    private void acceptLink() {
        // After the app's connectGatt call, a successful connected state change is simulated. The
        // main looper is then idled so that callbacks posted to the main thread have run before
        // the caller continues.
        waitFor("the app to link", () -> gatt != null);
        shadowOf(accessory).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(getMainLooper()).idle();
    }

    /** The connect popup, once the main screen is through its privacy query and permissions. */
    private static View popup() {
        // Polls because the popup appears only after asynchronous startup steps, and
        // getLatestPopupWindow returns null until one has been shown.
        waitFor("the popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    // Returns the first UUProView child of contentView, or null when none has been added. The
    // disconnect test calls isShown on the result directly, so it expects the button to stay
    // attached but hidden.
    private static View floatingButton(Main main) {
        ViewGroup content = main.findViewById(R.id.contentView);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof UUProView) {
                return content.getChildAt(i);
            }
        }
        return null;
    }

    private static void tapFloatingButton(Main main) {
        View button = floatingButton(main);
        assertTrue(button != null);
        touch(button);
    }

    /** Signs in to the main screen against the API server, with the accessory bonded and linked or only paired. */
    private Main signedIn(ApiServer api, boolean linked) throws Exception {
        // The order matters: the server must be serving before signIn uses it, and the accessory
        // must be bonded with its interceptor in place before signIn starts the main screen.
        server = serve(api);
        playAccessory(linked);
        return signIn(server, "uupro", "secret1", "access1");
    }

    /** A user who agreed to the UU Pro terms before: the app links on its own, and the floating button opens the connected screen. */
    private Main connectedScreen(ApiServer api) throws Exception {
        // Setting the agreement flag first skips the consent step that the popup test covers, so
        // the app links without a tap and acceptLink only has to complete that link.
        SPUtils.putBoolean("UU_PRO_USE_AGREEMENT", true, RuntimeEnvironment.getApplication());
        Main main = signedIn(api, true);
        acceptLink();
        tapFloatingButton(main);
        assertTrue(current(main) instanceof UUProConnectedUI);
        return main;
    }

    /** From the connected screen to its settings, once they have read the accessory and asked the server for firmware. */
    private static void openSettings(Main main) {
        // Tapping settings switches screens at once, but the content is populated asynchronously,
        // so content_view is polled until it is shown.
        tap(view(main, R.id.setting));
        assertTrue(current(main) instanceof UUProSettingUI);
        waitFor("the settings", () -> view(main, R.id.content_view).isShown());
    }

    private static void confirmDialog() {
        // Taps OK on the most recent dialog, which is how the disconnect and mode-switch
        // confirmations are accepted.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_ok));
    }

    @Test
    public void popupConnectsOnlyAfterConsentThenTheFloatingButtonOpensTheConnectedScreen() throws Exception {
        Main main = signedIn(ApiServer.start(0), true);
        View popup = popup();
        View connect = popup.findViewById(R.id.btn_agree_connect);
        // The connect button starts disabled and only ticking the privacy box enables it, so
        // consent always comes before linking.
        assertFalse(connect.isEnabled());
        tap(popup.findViewById(R.id.agree_uu_privacy));
        assertTrue(connect.isEnabled());
        tap(connect);
        // Tapping connect stores the agreement, the same flag that connectedScreen sets directly.
        assertTrue(SPUtils.getBoolean("UU_PRO_USE_AGREEMENT", false, RuntimeEnvironment.getApplication()));
        acceptLink();
        // The same popup view is reused: after the link its title becomes the connected one, and
        // the engine reports status 1.
        assertEquals(main.getString(R.string.uu_pro_connected_title), ((TextView) popup.findViewById(R.id.uu_pro_connect_title)).getText());
        assertEquals(1, RemoteClientJNI.getInstance().remoteUUProStatus());
        tap(popup.findViewById(R.id.btn_common));
        assertFalse(popup.isShown());
        tapFloatingButton(main);
        assertTrue(current(main) instanceof UUProConnectedUI);
    }

    @Test
    public void pairedButNotLinkedAccessoryGetsAButtonToBluetoothSettings() throws Exception {
        // With linked false the accessory is bonded but not connected, so the adapter shadow
        // reports disconnected and the popup offers the paired state, whose button starts the
        // system Bluetooth settings activity.
        Main main = signedIn(ApiServer.start(0), false);
        View popup = popup();
        assertEquals(main.getString(R.string.uu_pro_paired_title), ((TextView) popup.findViewById(R.id.uu_pro_connect_title)).getText());
        tap(popup.findViewById(R.id.btn_common));
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void connectedScreenShowsTheBatteryAndDisconnects() throws Exception {
        Main main = connectedScreen(ApiServer.start(0));
        // The 87 comes from the battery characteristic registered in playAccessory.
        assertEquals("Battery: 87%", text(main, R.id.uu_pro_current_power));
        tap(view(main, R.id.disconnected));
        // Confirming the disconnect dialog returns to the main view, closes the GATT handle and
        // hides the floating button.
        confirmDialog();
        assertTrue(current(main) instanceof MainUIView);
        assertTrue(shadowOf(gatt).isClosed());
        assertFalse(floatingButton(main).isShown());
    }

    @Test
    public void controlModeSwitchWritesTheModeAndTellsTheEngine() throws Exception {
        Main main = connectedScreen(ApiServer.start(0));
        openSettings(main);
        tap(view(main, R.id.operation_view));
        assertTrue(current(main) instanceof UUProControlModeUI);
        assertTrue(view(main, R.id.uupro_finger_mode_icon).isShown());
        assertEquals(1, RemoteClientJNI.getInstance().remoteUUProStatus());
        // the accessory is busy: the write fails and the screen says so, still in pointer mode
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        tap(view(main, R.id.uupro_touch_mode_view));
        confirmDialog();
        // A failed write is reported by a toast and changes nothing: the finger-mode icon stays
        // and the engine status stays 1.
        assertEquals(main.getString(R.string.switch_fail), Harness.toast());
        assertTrue(view(main, R.id.uupro_finger_mode_icon).isShown());
        assertEquals(1, RemoteClientJNI.getInstance().remoteUUProStatus());
        // Once writes succeed, the same tap and confirm write the single byte 0, and the engine
        // status follows to 0. Success is shown in a dialog rather than a toast.
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        tap(view(main, R.id.uupro_touch_mode_view));
        confirmDialog();
        assertArrayEquals(new byte[]{0}, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(0, RemoteClientJNI.getInstance().remoteUUProStatus());
        assertEquals(main.getString(R.string.switch_success), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_message)).getText());
    }

    // Returns the first started service aimed at DfuService, or null. waitFor keeps polling on
    // null until the upgrade has started it.
    private static Intent dfu() {
        return shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .filter(i -> DfuService.class.getName().equals(i.getComponent().getClassName())).findFirst().orElse(null);
    }

    @Test
    public void settingsShowSerialVersionAndTheUpgradeBadgeThenTheUpgradeDownloadsTheFileAndStartsDfu() throws Exception {
        // A small file that the server offers as the new firmware. The DFU start is later checked
        // against it byte for byte.
        File firmware = tmp.newFile("uupro.zip");
        Files.write(firmware.toPath(), new byte[]{'P', 'K', 3, 4, 42});
        // The server offers version 1.1 while the accessory reports 1.0, which is what shows the
        // new-version badge.
        Main main = connectedScreen(ApiServer.start(0, "1.1", firmware.getPath()));
        openSettings(main);
        assertTrue(view(main, R.id.has_new_version).isShown());
        assertEquals("SN: SN0042", text(main, R.id.tv_uupro_sn));
        assertEquals("Version 1.0", text(main, R.id.current_version));

        tap(view(main, R.id.about_uu_pro));
        assertTrue(current(main) instanceof UUProUpgradeUI);
        tap(view(main, R.id.upgrade_uu_pro));
        waitFor("DFU", () -> dfu() != null);
        // The DFU intent must target the accessory's address and point at a file whose bytes equal
        // the offered one, which shows the app downloaded it.
        assertEquals(accessory.getAddress(), dfu().getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        File zip = new File(dfu().getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        assertArrayEquals(Files.readAllBytes(firmware.toPath()), Files.readAllBytes(zip.toPath()));
    }

    @Test
    public void settingsShowWhenTheAccessoryGivesAnEmptyVersion() throws Exception {
        Main main = connectedScreen(ApiServer.start(0));
        // The full UUIDs are the short ids 180a and 2a26 in Bluetooth base-UUID form. The firmware
        // revision is emptied after linking but before the settings read it, and the settings must
        // still open and show the serial.
        gatt.getService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"))
                .getCharacteristic(UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb")).setValue(new byte[0]);
        openSettings(main);
        assertEquals("SN: SN0042", text(main, R.id.tv_uupro_sn));
    }

    @Test
    public void upgradeButtonStaysHiddenWhenNoFirmwareIsOffered() throws Exception {
        // No firmware arguments are given to start, so the server offers none and the about screen
        // keeps the upgrade button hidden.
        Main main = connectedScreen(ApiServer.start(0));
        openSettings(main);
        tap(view(main, R.id.about_uu_pro));
        assertFalse(view(main, R.id.upgrade_uu_pro).isShown());
    }
}
