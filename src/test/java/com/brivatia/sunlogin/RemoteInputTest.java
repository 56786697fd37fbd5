/*
 * Drives the app's accessibility service and remote-input paths under Robolectric against a local
 * ApiServer. A host takes touch and key input through the remote client engine, and the tests
 * check where that input lands: as a dispatched gesture, or as bytes written to a Bluetooth GATT
 * characteristic. Other tests check how the installed service is found and enabled through secure
 * settings, and how the black-screen mask window is added through the connected service or dropped
 * when the system refuses it. Static state in the Bluetooth utilities, BleManager, the control
 * factory and the engine login is reset after every test, so each test builds its own connection
 * before sending input.
 */
package com.brivatia.sunlogin;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.RectF;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.ToggleButton;

import com.brivatia.stubserver.ApiServer;
import com.brivatia.sunlogin.application.Main;
import com.brivatia.sunlogin.blackscreen.BlackScreenManager;
import com.brivatia.sunlogin.blackscreen.WindowDarkServiceManager;
import com.brivatia.sunlogin.dialog.CustomDialog;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.ControlAccessibilityService;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.BluetoothConnectUtils;
import com.brivatia.sunlogin.util.BluetoothOperationUtil;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.OrayControlFactoryUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.util.appops.AppOsPermissionWithRoot;
import com.brivatia.sunlogin.view.AncillaryServiceSettingsUI;
import com.brivatia.sunlogin.view.RemoteControlWaysUI;
import com.brivatia.sunlogin.wrapper.BleGattCallbackWrapper;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.brivatia.sunlogin.Harness.current;
import static com.brivatia.sunlogin.Harness.idleFor;
import static com.brivatia.sunlogin.Harness.launch;
import static com.brivatia.sunlogin.Harness.register;
import static com.brivatia.sunlogin.Harness.serve;
import static com.brivatia.sunlogin.Harness.signIn;
import static com.brivatia.sunlogin.Harness.tap;
import static com.brivatia.sunlogin.Harness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's accessibility service, and a controller's input reaching the chosen control way. */
@RunWith(RobolectricTestRunner.class)
public class RemoteInputTest {
    private static final String PASSWORD = "secret123";
    private final Application app = RuntimeEnvironment.getApplication();
    private final RemoteClientJNI jni = RemoteClientJNI.getInstance();
    private ApiServer server;
    /**
     * Set only by connectAccessibilityService; tearDown uses it to unbind and destroy the service,
     * and it stays null in tests that never connect one.
     */
    private ServiceController<ControlAccessibilityService> accessibility;

    @Before
    public void setUp() {
        server = serve(ApiServer.start(0));
        // Resetting the control factory before each test keeps a control way chosen in an earlier
        // test from carrying over.
        OrayControlFactoryUtils.resetControlFactory();
    }

    @After
    public void tearDown() {
        if (accessibility != null) {
            // The controller takes the bound service down by unbinding first and then destroying
            // it.
            accessibility.unbind().destroy();
        }
        // These flags and the saved connection type are static and would otherwise leave the next
        // test looking connected to the accessory.
        BluetoothConnectUtils.setUUProConnected(false);
        BluetoothConnectUtils.setConnectedBleDevice(null);
        BluetoothOperationUtil.saveUUProConnectedType(null);
        BleManager.getInstance().destroy();
        OrayControlFactoryUtils.resetControlFactory();
        jni.logout();
        server.close();
    }

    @Test
    public void chosenAccessibilityWayDispatchesTheControllersTouchAsAGesture() throws Exception {
        // The service is connected first, so it already exists when the accessibility way is
        // chosen and input arrives.
        ControlAccessibilityService service = connectAccessibilityService();
        Harness.connectMaskService();
        SPUtils.putBoolean("is_remote_control_phone", true, app); // phone control switched on
        Main main = signIn(server, "waysuser", PASSWORD, "open-4321");
        main.getLocalManager().startFragment(RemoteControlWaysUI.class, null, null, false);
        View ways = current(main).getView();
        tap(ways.findViewById(R.id.remote_control_accessibility_service_view)); // shown only with accessibility control on
        // The icon on the accessibility row is how the screen marks that way as chosen.
        assertEquals(View.VISIBLE, ways.findViewById(R.id.remote_control_accessibility_service_icon).getVisibility());

        int index = desktopSession();
        // A press and a release at the same point; remoteTouch returns whether the engine accepted
        // each event.
        assertTrue(jni.remoteTouch(index, 120, 340, true));
        assertTrue(jni.remoteTouch(index, 120, 340, false));

        List<ShadowAccessibilityService.GestureDispatch> gestures = shadowOf(service).getGesturesDispatched();
        // The press and the release together must produce one gesture, not one gesture per event.
        assertEquals(1, gestures.size());
        RectF bounds = new RectF();
        gestures.get(0).description().getStroke(0).getPath().computeBounds(bounds, true);
        // A tap gives a stroke whose path bounds collapse to the single point (120, 340), so left
        // equals right and top equals bottom.
        assertEquals(new RectF(120, 340, 120, 340), bounds);
    }

    @Test
    public void settingsScreenShowsCaptureAndControlOnOnceTheInstalledServiceIsEnabled() throws Exception {
        // the system lists the services that answer the accessibility intent behind its bind permission
        List<AccessibilityServiceInfo> installed = new ArrayList<>();
        // Queries the package manager the way the system finds accessibility services, asking for
        // metadata so that the service's configuration is read into AccessibilityServiceInfo.
        for (ResolveInfo r : app.getPackageManager().queryIntentServices(
                new Intent(AccessibilityService.SERVICE_INTERFACE), PackageManager.GET_META_DATA)) {
            assertEquals(Manifest.permission.BIND_ACCESSIBILITY_SERVICE, r.serviceInfo.permission);
            installed.add(new AccessibilityServiceInfo(r, app));
        }
        // Exactly one service must answer the intent, and its config must grant gesture dispatch,
        // which the touch test depends on.
        assertEquals(1, installed.size());
        assertEquals(ControlAccessibilityService.class.getName(), installed.get(0).getResolveInfo().serviceInfo.name);
        assertTrue((installed.get(0).getCapabilities() & AccessibilityServiceInfo.CAPABILITY_CAN_PERFORM_GESTURES) != 0);
        // The shadow AccessibilityManager reports only the list set here, so the installed
        // services have to be handed to it.
        shadowOf(app.getSystemService(AccessibilityManager.class)).setInstalledAccessibilityServiceList(installed);
        // An installed service that is not enabled must count as no service.
        assertFalse(AppOsPermissionWithRoot.hasAccessibilityService(app));

        enable(installed.get(0).getId()); // the user turns it on in the system settings
        assertTrue(AppOsPermissionWithRoot.hasAccessibilityService(app));
        Main main = launch();
        idleFor(2100);
        main.getLocalManager().startFragment(AncillaryServiceSettingsUI.class, null, null, false);
        View screen = current(main).getView();
        ToggleButton control = screen.findViewById(R.id.tb_control_phone);
        // Screen capture must already show as on once the service is enabled, without any tap.
        assertTrue(((ToggleButton) screen.findViewById(R.id.tb_get_screen)).isChecked());
        tap(control);
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        // Turning control on asks for confirmation, and the toggle is checked only after OK.
        dialog.findViewById(R.id.button_ok).performClick();
        assertTrue(control.isChecked());
    }

    @Test
    public void uuProTouchModeSendsTheControllersTouchAndKeyAsHidPackets() throws Exception {
        BluetoothGatt gatt = connectUUPro();
        register(server, "uuuser", PASSWORD);
        jni.loginWithAccount("uuuser", PASSWORD, null);
        // waitFor polls until the logon status reads 1, the value this test treats as signed in.
        waitFor("engine sign-in", () -> jni.getLogonStatus() == 1);
        int index = desktopSession();

        // A point at half the width and a quarter of the height of the full screen.
        int x = UIUtils.getScreenFullWidth(app) / 2, y = UIUtils.getScreenFullHeight(app) / 4;
        assertTrue(jni.remoteTouch(index, x, y, true));
        // Idling the main looper lets the write posted there reach the GATT before the bytes are
        // read.
        shadowOf(getMainLooper()).idle();
        // Coordinates are scaled to the 0..0x7fff range the packet carries. For a screen 480
        // pixels wide, x = 240 gives 240 * 32767 / 480 = 16383, sent as bytes 0x3f 0xff.
        int ax = x * 0x7fff / UIUtils.getScreenFullWidth(app), ay = y * 0x7fff / UIUtils.getScreenFullHeight(app);
        // Each coordinate is sent high byte first; the last byte is a slot that the next line
        // fills with the checksum.
        byte[] touch = {(byte) 0xaa, 5, 1, 5, 1, (byte) (ax >> 8), (byte) ax, (byte) (ay >> 8), (byte) ay, 0};
        touch[9] = checksum(touch);
        assertArrayEquals(touch, shadowOf(gatt).getLatestWrittenBytes());

        assertTrue(jni.remoteKey(index, KeyEvent.KEYCODE_A, true));
        shadowOf(getMainLooper()).idle();
        // The checksum is already worked out here: 4 + 1 + 3 + 0 + 0 + 29 (KEYCODE_A) = 37 = 0x25.
        assertArrayEquals(new byte[]{(byte) 0xaa, 4, 1, 3, 0, 0, KeyEvent.KEYCODE_A, 0x25}, shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void blackScreenMaskIsAddedThroughTheConnectedAccessibilityService() throws Exception {
        ControlAccessibilityService service = connectAccessibilityService();
        // Connects the mask service and turns its binder into the IWindowsDarkInterface proxy that
        // callers use.
        IWindowsDarkInterface binder = IWindowsDarkInterface.Stub.asInterface(Harness.connectMaskService().onBind(null));
        List<String> heard = new ArrayList<>();
        // The listener is registered after the service has connected, so only the later disconnect
        // is expected.
        binder.registerAccessibilityServiceDisconnectListener(new IAccessibilityServiceListener.Stub() {
            public void onConnect() { heard.add("connect"); }
            public void onDisconnect() { heard.add("disconnect"); }
        });
        BlackScreenManager manager = BlackScreenManager.getInstance();

        manager.openBlackScreen();
        // waitFor lets the add finish; the mask is found in the window manager by its marquee
        // view.
        waitFor("mask shown", () -> mask() != null);
        // The mask view's context must be the accessibility service itself, meaning the window was
        // added through that service.
        assertSame(service, mask().getContext());

        manager.closeBlackScreen();
        waitFor("mask removed", () -> mask() == null);
        accessibility.unbind();
        // Exactly one callback: no connect is replayed when the listener registers, and unbinding
        // sends a single disconnect.
        assertEquals("[disconnect]", heard.toString());
    }

    @Test
    public void blackScreenMaskThatTheSystemRefusesIsNotUpdatedLater() {
        // Outside an accessibility service the system refuses the overlay window.
        WindowManager windows = app.getSystemService(WindowManager.class);
        // A dynamic proxy over the real window manager: addView throws BadTokenException, and
        // every other call is passed on by reflection to the real one.
        WindowManager refusing = (WindowManager) Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
                new Class<?>[]{WindowManager.class}, (p, m, args) -> {
                    if (m.getName().equals("addView")) {
                        throw new WindowManager.BadTokenException("permission denied for window type 2032");
                    }
                    return m.invoke(windows, args);
                });
        WindowDarkServiceManager darkManager = new WindowDarkServiceManager();
        // The wrapper hands out the refusing window manager only for WINDOW_SERVICE; every other
        // service comes from the application.
        darkManager.showMaskView(new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return Context.WINDOW_SERVICE.equals(name) ? refusing : super.getSystemService(name);
            }
        });
        darkManager.updateView(true); // the controller lifts the mask to light
        shadowOf(getMainLooper()).idle();
        // Nothing reaches the real window manager: the later update must not add the mask that was
        // refused.
        assertNull(mask());
    }

    /** The system binds the enabled service and calls onServiceConnected; its config lets it dispatch gestures. */
    private ControlAccessibilityService connectAccessibilityService() throws Exception {
        // Writes the component's flattened short name into the enabled-services setting before the
        // service is created.
        enable(new ComponentName(app, ControlAccessibilityService.class).flattenToShortString());
        accessibility = Robolectric.buildService(ControlAccessibilityService.class).create();
        ControlAccessibilityService service = accessibility.get();
        // The shadow service treats gesture dispatch as allowed only once this is set.
        shadowOf(service).setCanDispatchGestures(true);
        // onServiceConnected is protected on AccessibilityService, so it is called by reflection,
        // as the system would call it after binding.
        Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);
        return service;
    }

    private void enable(String serviceId) {
        // Overwrites the enabled list with this single id, so only one service is enabled at a
        // time.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, serviceId);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
    }

    private int desktopSession() {
        // Opens a desktop session to this host's own fast code using the engine's current
        // password; a positive index is the session handle that remoteTouch and remoteKey take.
        int index = jni.remoteConnect("10.0.0.9", ConfigUtils.getHostInfo().getFastcode(), jni.getFastCodePassword(), "desktop");
        assertTrue(index > 0);
        return index;
    }

    /** The accessory in touch mode, connected as the app's UU Pro popup leaves it. */
    private BluetoothGatt connectUUPro() {
        BluetoothAdapter adapter = BleManager.getInstance().getBluetoothAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("C0:11:22:33:44:66");
        BluetoothGatt[] gatt = new BluetoothGatt[1];
        // The interceptor runs when the app opens GATT. It keeps the created BluetoothGatt and
        // adds a service with one writable characteristic, so the shadow records the app's writes.
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt[0] = g;
            ((ShadowBluetoothGatt) Shadow.extract(g)).addDiscoverableService(Harness.gattService("6E400001-B5A3-F393-E0A9-E50E24DCCA9E",
                    BluetoothGattCharacteristic.PROPERTY_WRITE, "6E400002-B5A3-F393-E0A9-E50E24DCCA9E", null));
        });
        BleDevice bleDevice = new BleDevice(device);
        BluetoothConnectUtils.connectBluetooth(bleDevice, new BleGattCallbackWrapper());
        // Reports the connection as successful, and the idle delivers the resulting callbacks to
        // the app's wrapper.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(getMainLooper()).idle();
        // Sets the static state the way the popup leaves it: the device, touch-board mode, then
        // connected. The control factory is reset only once that state is in place.
        BluetoothConnectUtils.setConnectedBleDevice(bleDevice);
        BluetoothOperationUtil.saveUUProConnectedType(BluetoothOperationUtil.UU_PRO_USE_TOUCH_BOARD);
        BluetoothConnectUtils.setUUProConnected(true);
        OrayControlFactoryUtils.resetControlFactory();
        // Null here means the app never opened a GATT connection to the device.
        assertNotNull(gatt[0]);
        return gatt[0];
    }

    /**
     * Sums every byte between the leading 0xaa and the checksum slot as an unsigned value and
     * keeps the low 8 bits; for example, bytes summing to 300 give 300 & 0xff = 44.
     */
    private static byte checksum(byte[] packet) {
        int sum = 0;
        for (int i = 1; i < packet.length - 1; i++) {
            sum += packet[i] & 0xff;
        }
        return (byte) sum;
    }

    private View mask() {
        // Searches the views held by the application's window manager shadow; the mask is the one
        // that contains R.id.marqueeView, and null means no mask window is attached.
        WindowManager windows = (WindowManager) app.getSystemService(WindowManager.class);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (v.findViewById(R.id.marqueeView) != null) {
                return v;
            }
        }
        return null;
    }
}
