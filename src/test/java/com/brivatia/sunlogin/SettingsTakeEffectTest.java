/*
 * Signs in against a local ApiServer, changes settings on their screens under Robolectric, then
 * checks the effect elsewhere in the app. The checks cover the shown fast code after a refresh
 * choice and a controller's session, the wake lock under keep online, the encoder the screen
 * capture holds after soft encoding, and the register screen's toast for a short account name.
 * Controllers are simulated by connecting to the host's own fast code through the engine
 * singleton. Its login and listeners are cleared after each test, so every test starts signed out.
 */
package com.brivatia.sunlogin;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brivatia.stubserver.ApiServer;
import com.brivatia.sunlogin.application.Main;
import com.brivatia.sunlogin.codec.AvcEncoderUtil;
import com.brivatia.sunlogin.codec.CodecUtil;
import com.brivatia.sunlogin.codec.X264EncoderUtil;
import com.brivatia.sunlogin.entity.PluginName;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.mediacodec.ScreenCapture;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.CodecParamUtil;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.view.AdvancedSettingsUI;
import com.brivatia.sunlogin.view.SecurityAccessUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.stream.Stream;

import static com.brivatia.sunlogin.Harness.grantCapture;
import static com.brivatia.sunlogin.Harness.hardwareEncoder;
import static com.brivatia.sunlogin.Harness.idleFor;
import static com.brivatia.sunlogin.Harness.launch;
import static com.brivatia.sunlogin.Harness.menu;
import static com.brivatia.sunlogin.Harness.pressBack;
import static com.brivatia.sunlogin.Harness.tap;
import static com.brivatia.sunlogin.Harness.toast;
import static com.brivatia.sunlogin.Harness.touch;
import static com.brivatia.sunlogin.Harness.view;
import static com.brivatia.sunlogin.Harness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings chosen on their screens take effect where the app uses them; the register screen states the account-name rule it checks. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTakeEffectTest {
    private ApiServer server;
    private final RemoteClientJNI jni = RemoteClientJNI.getInstance();

    @Before
    public void setUp() throws Exception {
        server = Harness.serve(ApiServer.start(0));
        // Logging out again here means a session from any earlier test cannot carry over into this
        // one.
        jni.logout();
        Harness.freshWakeupReceiver();
        Harness.sharedStorage();
    }

    @After
    public void tearDown() throws Exception {
        jni.logout();
        // the main screens of this test listen to the engine as long as the process lives: as when they close
        jni.removeAllGetStatusListener();
        jni.removeAllOnGetControlListener();
        jni.removeAllOnPluginStateListener();
        jni.removeAllOnUpdateHostInfoListener();
        server.close();
    }

    @Test
    public void dailyRefreshKeepsTheCodeOnEachReturnAndAfterEachSessionGivesANewOneWhenTheControllerLeaves() throws Exception {
        Main main = Harness.signIn(server, "dora01", "secret123", "open4321");
        // The first bottom-sheet row is the choice this test treats as the daily refresh.
        chooseRefresh(main, R.id.bottom_sheet_dialog_center_first);
        String daily = code(main);
        // Visiting security settings and returning, done twice, must leave the shown code
        // unchanged.
        for (int i = 0; i < 2; i++) {
            menu(main, R.id.tab_button_setAccessPwd, SecurityAccessUI.class);
            pressBack(main);
            assertEquals(daily, code(main));
        }

        // With the second row chosen, the code must hold while a controller is connected and
        // change once it disconnects.
        chooseRefresh(main, R.id.bottom_sheet_dialog_center_second);
        String code = code(main);
        // The file-plugin session uses the code currently shown as its password.
        int session = jni.remoteConnect("10.0.0.2", ConfigUtils.getHostInfo().getFastcode(), code, PluginName.PLUGIN_FILE.getName());
        // The controller list becoming visible is how the test knows the session reached the main
        // screen.
        waitFor("the controller in the list", () -> main.findViewById(R.id.list).isShown());
        assertEquals(code, code(main));
        jni.remoteDisconnect(session);
        waitFor("a new code", () -> !code.equals(code(main)));
        // The new code on screen must equal the engine's current fast code password.
        assertEquals(jni.getFastCodePassword(), code(main));
    }

    @Test
    public void keepOnlineHoldsTheWakeLockWhenTheScreenGoesOffWithoutAController() throws Exception {
        Main main = Harness.signIn(server, "finn01", "secret123", "open4321");
        // Opens advanced settings from the menu, then the process protection row that holds the
        // keep-online toggle.
        tap(menu(main, R.id.tab_button_setParam, AdvancedSettingsUI.class).findViewById(R.id.rl_process_protection));
        ToggleButton keepOnline = view(main, R.id.tdb_force_online);
        touch(keepOnline); // the screen acts only on presses
        // Turning keep online on asks for confirmation, and OK checks the toggle.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_ok));
        assertTrue(keepOnline.isChecked());

        // The screen-off broadcast reaches the app's receivers, and idleFor(0) runs what they
        // posted before the lock is read.
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(0);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // a controller comes and leaves while the screen stays off: keep online holds the locks
        int session = jni.remoteConnect("10.0.0.2", ConfigUtils.getHostInfo().getFastcode(), "open4321", PluginName.PLUGIN_FILE.getName());
        waitFor("the controller in the list", () -> main.findViewById(R.id.list).getVisibility() == View.VISIBLE);
        jni.remoteDisconnect(session);
        waitFor("the controller gone", () -> main.findViewById(R.id.list).getVisibility() != View.VISIBLE);
        idleFor(0);
        // The lock must still be held after the controller leaves, because the screen never came
        // back on.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idleFor(0);
        // Turning the screen back on must release the lock.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void softEncodingGivesTheDesktopSessionTheX264EncoderAndOffTheHardwareOne() throws Exception {
        // A hardware encoder is made available, so the session first gets AvcEncoderUtil.
        hardwareEncoder();
        Main main = Harness.signIn(server, "gina01", "secret123", "open4321");
        int session = jni.remoteConnect("10.0.0.2", ConfigUtils.getHostInfo().getFastcode(), "open4321", PluginName.PLUGIN_DESKTOP.getName());
        grantCapture();
        assertTrue(encoder() instanceof AvcEncoderUtil);

        // switched on during the session, with the speed preset: saving restarts its capture; the preset keeps its bitrate
        tap(menu(main, R.id.tab_button_setParam, AdvancedSettingsUI.class).findViewById(R.id.rl_image_quality));
        tap(view(main, R.id.tdb_soft_mode));
        tap(view(main, R.id.speed_first_view));
        tap(view(main, R.id.save));
        assertTrue(encoder() instanceof X264EncoderUtil);
        // The speed preset must keep a 600000 bitrate with soft encoding on.
        assertEquals(600000, CodecParamUtil.getCodecParameter(main).getBitrate());

        // pictures handed to the capture's encoder reach the controller as H.264, the first leading with an SPS
        for (int i = 0; i < 3; i++) {
            // Encodes the capture's own mYuv buffer, read by reflection, three times.
            encoder().encodeData(field(ScreenCapture.getInstance(), "mYuv"));
        }
        byte[] first = jni.remoteReadFrame(session);
        // The first frame must start with a 4-byte start code followed by 0x67.
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x67}, Arrays.copyOf(first, 5));
        // takeWhile stops at the first empty read, so exactly two more frames must be queued after
        // the first, three in all.
        assertEquals(2, Stream.generate(() -> jni.remoteReadFrame(session)).takeWhile(f -> f.length > 0).count());
        jni.remoteDisconnect(session);
        // Disconnecting the only session must stop capture and leave the control list empty.
        assertFalse(ScreenCapture.getInstance().isCapturing());
        assertEquals("{\"data\":[]}", jni.getControlList());
    }

    @Test
    public void tooShortAccountNameIsToldTheRuleTheCodeChecks() {
        SPUtils.putBoolean("first_start", false, RuntimeEnvironment.getApplication());
        Main main = launch();
        idleFor(2100);
        tap(view(main, R.id.g_headtitle_right_button));
        tap(view(main, R.id.g_headtitle_right_button)); // the account tab
        tap(view(main, R.id.agree_privacy));
        ((EditText) view(main, R.id.account_register_account_editText)).setText("ab1");
        tap(view(main, R.id.account_register_register_button));
        idleFor(0);
        assertEquals("Account name must be 5 to 16 letters, digits or hyphens, not digits only", toast());
    }

    private static String code(Main main) {
        // The fast code password as it is shown on the main screen.
        return ((TextView) main.findViewById(R.id.fastcode_password)).getText().toString();
    }

    /** Security settings: picks a refresh frequency (a row of the bottom sheet) and saves, back to the main screen. */
    private static void chooseRefresh(Main main, int row) {
        tap(menu(main, R.id.tab_button_setAccessPwd, SecurityAccessUI.class).findViewById(R.id.passcode_refresh));
        // The refresh row opens a popup window, and the chosen row is looked up in the latest
        // popup's content.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row));
        tap(view(main, R.id.save));
    }

    /** The encoder that the screen capture holds. */
    private static CodecUtil encoder() throws Exception {
        // Reads the private mCodec field of the capture singleton, so each call sees the encoder
        // instance in use at that moment.
        return field(ScreenCapture.getInstance(), "mCodec");
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object of, String name) throws Exception {
        // getDeclaredField searches only the runtime class, not its superclasses, and throws
        // NoSuchFieldException for a missing name. The unchecked cast fails with
        // ClassCastException only where the caller assigns the result.
        Field field = of.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(of);
    }
}
