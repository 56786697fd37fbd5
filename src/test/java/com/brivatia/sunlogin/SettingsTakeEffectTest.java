package com.brivatia.sunlogin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brivatia.stubserver.ApiServer;
import com.brivatia.sunlogin.activity.TranslucentActivity;
import com.brivatia.sunlogin.application.Main;
import com.brivatia.sunlogin.codec.AvcEncoderUtil;
import com.brivatia.sunlogin.codec.X264EncoderUtil;
import com.brivatia.sunlogin.entity.PluginName;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.mediacodec.ScreenCapture;
import com.brivatia.sunlogin.receiver.WakeupReceiver;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import static com.brivatia.sunlogin.Harness.current;
import static com.brivatia.sunlogin.Harness.idleFor;
import static com.brivatia.sunlogin.Harness.launch;
import static com.brivatia.sunlogin.Harness.pressBack;
import static com.brivatia.sunlogin.Harness.tap;
import static com.brivatia.sunlogin.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
        jni.logout();
        // a fresh process has no WakeupReceiver yet; an earlier test's one is bound to that test's application
        forget(WakeupReceiver.class, "instance");
        // a phone with shared storage: the security screen asks whether the app may manage it
        ShadowEnvironment.addExternalDir("sdcard");
    }

    @After
    public void tearDown() throws Exception {
        // x264's native library is missing here, so an x264 encoder cannot be released: drop the capture instead
        forget(ScreenCapture.class, "mInstance");
        jni.logout();
        // the main screens of this test listen to the engine as long as the process lives: as when they close
        jni.removeAllGetStatusListener();
        jni.removeAllOnGetControlListener();
        jni.removeAllOnPluginStateListener();
        jni.removeAllOnUpdateHostInfoListener();
        server.close();
    }

    @Test
    public void dailyRefreshKeepsTheCodeOnEachReturnToTheMainScreen() throws Exception {
        Main main = Harness.signIn(server, "dora01", "secret123", "open4321");
        chooseRefresh(main, R.id.bottom_sheet_dialog_center_first);
        String code = code(main);
        for (int i = 0; i < 2; i++) {
            menu(main, R.id.tab_button_setAccessPwd);
            pressBack(main);
            assertEquals(code, code(main));
        }
    }

    @Test
    public void afterEachSessionRefreshGivesANewCodeWhenTheControllerLeaves() throws Exception {
        Main main = Harness.signIn(server, "erin01", "secret123", "open4321");
        chooseRefresh(main, R.id.bottom_sheet_dialog_center_second);
        String code = code(main);
        int session = jni.remoteConnect("10.0.0.2", ConfigUtils.getHostInfo().getFastcode(), code, PluginName.PLUGIN_FILE.getName());
        waitFor("the controller in the list", () -> main.findViewById(R.id.list).isShown());
        assertEquals(code, code(main));
        jni.remoteDisconnect(session);
        waitFor("a new code", () -> !code.equals(code(main)));
        assertEquals(jni.getFastCodePassword(), code(main));
    }

    @Test
    public void keepOnlineHoldsTheWakeLockWhenTheScreenGoesOffWithoutAController() throws Exception {
        Main main = Harness.signIn(server, "finn01", "secret123", "open4321");
        menu(main, R.id.tab_button_setParam);
        tap(view(main, R.id.rl_process_protection));
        ToggleButton keepOnline = view(main, R.id.tdb_force_online);
        keepOnline.setPressed(true); // a finger on it: the screen acts only on presses
        tap(keepOnline);
        keepOnline.setPressed(false);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_ok));
        assertTrue(keepOnline.isChecked());

        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(0);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void softEncodingGivesTheDesktopSessionTheX264EncoderAndOffTheHardwareOne() throws Exception {
        // a phone with a hardware H.264 encoder
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 360))
                        .setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
                .build());
        Main main = Harness.signIn(server, "gina01", "secret123", "open4321");
        jni.remoteConnect("10.0.0.2", ConfigUtils.getHostInfo().getFastcode(), "open4321", PluginName.PLUGIN_DESKTOP.getName());
        grantScreenCapture();
        assertTrue(encoder() instanceof AvcEncoderUtil);

        // switched on during the session: saving restarts its capture
        menu(main, R.id.tab_button_setParam);
        tap(view(main, R.id.rl_image_quality));
        tap(view(main, R.id.tdb_soft_mode));
        tap(view(main, R.id.save));
        assertTrue(encoder() instanceof X264EncoderUtil);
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
        assertEquals("Account name must be 5 to 16 letters, digits or hyphens, not digits only",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
    }

    private static <T extends View> T view(Main main, int id) {
        return current(main).getView().findViewById(id);
    }

    private static String code(Main main) {
        return ((TextView) main.findViewById(R.id.fastcode_password)).getText().toString();
    }

    /** Opens the side menu of the main screen and taps one of its items. */
    private static void menu(Main main, int item) {
        tap(main.findViewById(R.id.menu_button));
        // Robolectric draws no frames, and the drawer slides in as frames are drawn: draw them
        Canvas screen = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 40; frame++) {
            idleFor(16);
            main.getWindow().getDecorView().draw(screen);
        }
        tap(main.findViewById(item));
    }

    /** Security settings: picks a refresh frequency (a row of the bottom sheet) and saves, back to the main screen. */
    private static void chooseRefresh(Main main, int row) {
        menu(main, R.id.tab_button_setAccessPwd);
        tap(view(main, R.id.passcode_refresh));
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row));
        tap(view(main, R.id.save));
    }

    /** The user allows screen capture in the system dialog that the session's request opens. */
    private static void grantScreenCapture() {
        ComponentName translucent = new ComponentName(RuntimeEnvironment.getApplication(), TranslucentActivity.class);
        Intent ask; // screens that the app opened since come first
        do {
            ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!translucent.equals(ask.getComponent()));
        TranslucentActivity asking = Robolectric.buildActivity(TranslucentActivity.class, ask).setup().get();
        // the grant carries the system's projection token: here a binder of our own
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(SettingsTakeEffectTest.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (p, m, a) -> m.getReturnType() == boolean.class ? Boolean.TRUE
                        : m.getReturnType() == int.class ? Integer.valueOf(0) : null);
        Binder token = new Binder();
        token.attachInterface(projection, IMediaProjection.class.getName());
        Bundle grant = new Bundle();
        grant.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        Intent request = asking.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent();
        shadowOf(asking).receiveResult(request, Activity.RESULT_OK, new Intent().putExtras(grant));
        idleFor(0);
    }

    /** The encoder that the screen capture holds. */
    private static Object encoder() throws Exception {
        Field codec = ScreenCapture.class.getDeclaredField("mCodec");
        codec.setAccessible(true);
        return codec.get(ScreenCapture.getInstance());
    }

    private static void forget(Class<?> singleton, String field) throws Exception {
        Field instance = singleton.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
