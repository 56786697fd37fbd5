package com.brivatia.sunlogin.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.viewpager.widget.ViewPager;

import com.brivatia.stubserver.ApiServer;
import com.brivatia.sunlogin.Harness;
import com.brivatia.sunlogin.ShadowManagedDialogs;
import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.application.Main;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.constants.StorageConstant;
import com.brivatia.sunlogin.dialog.SuggestAndScoreDialog;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.system.LogManager;
import com.brivatia.sunlogin.util.CodecParamUtil;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.DisplayUtils;
import com.brivatia.sunlogin.view.MainUI.MainUIView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static com.brivatia.sunlogin.Harness.current;
import static com.brivatia.sunlogin.Harness.grantCapture;
import static com.brivatia.sunlogin.Harness.hardwareEncoder;
import static com.brivatia.sunlogin.Harness.menu;
import static com.brivatia.sunlogin.Harness.offline;
import static com.brivatia.sunlogin.Harness.startedForResult;
import static com.brivatia.sunlogin.Harness.tap;
import static com.brivatia.sunlogin.Harness.toast;
import static com.brivatia.sunlogin.Harness.touch;
import static com.brivatia.sunlogin.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: the main menu's screens, reached by taps as a signed-in user reaches them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogs.class)
public class SettingsScreensTest {
    private static final String ACCOUNT = "settings01";
    private static final String ACCESS_PASSWORD = "open4321";
    private ApiServer server;
    private RemoteClientJNI jni;

    @Before
    public void setUp() {
        Harness.sharedStorage();
        server = Harness.serve(ApiServer.start(0));
        jni = RemoteClientJNI.getInstance();
        jni.logout();
    }

    @After
    public void tearDown() {
        jni.logout();
        server.close();
    }

    @Test
    public void askToAcceptIsUploadedAndARequestWithoutPasswordIsThenRefused() throws Exception {
        Main main = signIn();
        jni.setRefreshPasswordFrequency(3); // a refresh frequency beyond the three the screen offers shows as never
        View screen = menu(main, R.id.tab_button_setAccessPwd, SecurityAccessUI.class);
        assertEquals(main.getString(R.string.never), ((TextView) screen.findViewById(R.id.passcode_refresh_text)).getText().toString());
        ToggleButton ask = screen.findViewById(R.id.ask_accept);
        assertFalse(ask.isChecked());
        tap(ask);
        tap(screen.findViewById(R.id.save));
        waitFor("the upload", () -> current(main) instanceof MainUIView);
        assertEquals(main.getString(R.string.save_success), toast());

        Map<String, String> upload = server.lastRequest("/engine/config");
        assertEquals(fastcode(), upload.get("fastcode"));
        assertEquals("1", upload.get("requestneedpassword"));
        assertEquals(RemoteClientJNI.REMOTE_REFUSED, jni.remoteAsk("10.0.0.5", fastcode(), "Ann", "file"));
    }

    @Test
    public void resetAccessPasswordRefusesABlankOneAndTheNewOneReplacesTheOld() throws Exception {
        Main main = signIn();
        tap(menu(main, R.id.tab_button_setAccessPwd, SecurityAccessUI.class).findViewById(R.id.reset_password));
        assertTrue(current(main) instanceof AccessPwdVerifyUI);
        View reset = current(main).getView();
        EditText password = reset.findViewById(R.id.accessPwdEdit);

        password.setText("   ");
        tap(reset.findViewById(R.id.save));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.access_password_dialogpass_isempty),
                ((TextView) dialog.findViewById(R.id.text_message)).getText().toString());
        tap(dialog.findViewById(R.id.button_ok));
        assertTrue(current(main) instanceof AccessPwdVerifyUI);

        password.setText("fresh8765");
        tap(reset.findViewById(R.id.save));
        assertTrue(current(main) instanceof SecurityAccessUI);
        assertEquals(main.getString(R.string.save_success), toast());
        assertEquals(RemoteClientJNI.REMOTE_REFUSED, jni.remoteConnect("10.0.0.6", fastcode(), ACCESS_PASSWORD, "file"));
        assertTrue(jni.remoteConnect("10.0.0.6", fastcode(), "fresh8765", "file") > 0);
    }

    @Test
    public void batteryExemptionIsRequestedAndThenShownEnabled() throws Exception {
        Main main = signIn();
        tap(menu(main, R.id.tab_button_setParam, AdvancedSettingsUI.class).findViewById(R.id.rl_process_protection));
        assertTrue(current(main) instanceof BatterySettingUI);
        View battery = current(main).getView();
        View toggle = battery.findViewById(R.id.tb_battery);
        assertFalse(battery.findViewById(R.id.tv_battery_open).isShown());

        touch(toggle);
        Intent request = startedForResult(main, i -> Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(i.getAction()));
        assertEquals("package:" + main.getPackageName(), request.getDataString());
        // the user allows it in the system's dialog
        shadowOf(main.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(main.getPackageName(), true);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        TextView enabled = battery.findViewById(R.id.tv_battery_open);
        assertTrue(enabled.isShown());
        assertEquals("Enabled", enabled.getText().toString());
        assertFalse(toggle.isShown());
    }

    @Test
    public void deviceScreenSizeRefusesEmptyAndTooLargeAndTheNextCaptureUsesAGoodOne() throws Exception {
        hardwareEncoder();
        Main main = signIn();
        tap(menu(main, R.id.tab_button_setParam, AdvancedSettingsUI.class).findViewById(R.id.rl_device_screen));
        assertTrue(current(main) instanceof DeviceScreenSettingUI);
        View screen = current(main).getView();
        EditText width = screen.findViewById(R.id.edit_screen_width);
        EditText height = screen.findViewById(R.id.edit_screen_height);
        Point real = DisplayUtils.getScreenSize(main);
        assertEquals(real.x + "x" + real.y, width.getText() + "x" + height.getText());

        width.setText("");
        tap(screen.findViewById(R.id.btn_ds_ok));
        assertEquals(main.getString(R.string.set_width_tip), toast());
        width.setText(String.valueOf(real.x + 2));
        tap(screen.findViewById(R.id.btn_ds_ok));
        assertEquals(main.getString(R.string.set_size_tip), toast());
        assertTrue(current(main) instanceof DeviceScreenSettingUI);

        width.setText("240");
        height.setText("400");
        tap(screen.findViewById(R.id.btn_ds_ok));
        assertEquals(main.getString(R.string.save_success), toast());
        assertTrue(current(main) instanceof AdvancedSettingsUI);
        assertEquals(new Point(240, 400), CodecParamUtil.getParamSize(main));

        // the next capture: a controller opens the desktop and the user grants the screen capture
        assertTrue(jni.remoteConnect("10.0.0.7", fastcode(), ACCESS_PASSWORD, "desktop") > 0);
        grantCapture();
        Point captured = new Point();
        for (Display display : main.getSystemService(DisplayManager.class).getDisplays()) {
            if ("ScreenCapture".equals(display.getName())) {
                display.getRealSize(captured);
            }
        }
        assertEquals(new Point(240, 400), captured);
    }

    @Test
    public void logViewerShowsTheLogAndCopiesAndMailsIt() throws Exception {
        Main main = signIn();
        // what logcat gave the app's log reader (no logcat runs here)
        List<String> logcat = logcatLines(main);
        logcat.add("05-06 07:08:09.100 I/SunloginClient( 321): [engine] online");
        logcat.add("05-06 07:08:10.200 I/SunloginClient( 321): [keepalive] heartbeat");
        String log = logcat.get(0) + "\n" + logcat.get(1) + "\n";
        View screen = menu(main, R.id.tab_button_showLog, LookupLogUI.class);
        assertEquals(log, ((TextView) screen.findViewById(R.id.logText)).getText().toString());

        // Robolectric's media store wants a MIME type for the name, and its table has none for .log
        shadowOf(MimeTypeMap.getSingleton()).clearMappings();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("log", "text/plain");
        tap(screen.findViewById(R.id.copyLogButton));
        assertEquals(log, main.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        // this week's log file is copied to Downloads
        try (Cursor copy = main.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH}, null, null, null)) {
            assertTrue(copy.moveToFirst());
            assertTrue(copy.getString(0), copy.getString(0).endsWith("_client_week.log"));
            assertEquals(StorageConstant.LOG_FILE_DOWNLOAD_PATH, copy.getString(1));
        }

        tap(screen.findViewById(R.id.sendEmailButton));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals(log, mail.getStringExtra(Intent.EXTRA_TEXT));

        // the log reader, ended here for want of logcat, can be stopped and started again
        LogManager logs = ((SunloginApplication) main.getApplication()).getLogManager();
        logs.stopLogThread();
        logs.startLogThread();
    }

    @Test
    public void feedbackNeedsTextReachesTheServerAndFailsWhenItIsDown() throws Exception {
        Main main = signIn();
        View screen = menu(main, R.id.tab_button_suggest, AdviceFeedBackUI.class);
        View send = screen.findViewById(R.id.btn_commit);
        EditText advice = screen.findViewById(R.id.adviceEdit);
        advice.setText("T");
        advice.setText("");
        touch(send);
        assertFalse(send.isEnabled());
        assertNull(server.lastRequest("/api/feedback"));

        advice.setText("The screen froze twice today");
        ((EditText) screen.findViewById(R.id.et_contact_way)).setText("ann@mail.example");
        touch(send);
        waitFor("the thanks", () -> screen.findViewById(R.id.feed_back_success).isShown());
        assertFalse(screen.findViewById(R.id.feed_back_view).isShown());
        Map<String, String> sent = server.lastRequest("/api/feedback");
        assertEquals(ACCOUNT, sent.get("account"));
        assertEquals("The screen froze twice today", sent.get("content"));
        assertEquals("ann@mail.example", sent.get("contact"));

        tap(screen.findViewById(R.id.close));
        View again = menu(main, R.id.tab_button_suggest, AdviceFeedBackUI.class);
        ((EditText) again.findViewById(R.id.adviceEdit)).setText("Once more");
        server.close();
        touch(again.findViewById(R.id.btn_commit));
        String fail = main.getString(R.string.feed_back_fail);
        waitFor("the failure", () -> fail.equals(toast()));
        assertFalse(again.findViewById(R.id.feed_back_success).isShown());
    }

    @Test
    public void aboutShowsTheVersionAndOpensRatingWebsiteAndBothPolicies() throws Exception {
        Main main = signIn();
        View about = menu(main, R.id.tab_button_about, AboutSettingUI.class);
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertEquals("Version " + version, ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.copyright_info)).getText().toString()
                .contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));

        tap(about.findViewById(R.id.rating_view));
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating instanceof SuggestAndScoreDialog && rating.isShowing());
        tap(rating.findViewById(R.id.btn_encourage));
        assertFalse(rating.isShowing());
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        tap(about.findViewById(R.id.website_address));
        assertEquals(main.getString(R.string.VersionInfo4), shadowOf(main).getNextStartedActivity().getDataString());

        // no network: the policy is not opened
        offline(() -> {
            tap(about.findViewById(R.id.privacy_agreement));
            assertEquals(main.getString(R.string.set_network), toast());
            assertTrue(current(main) instanceof AboutSettingUI);
        });

        tap(about.findViewById(R.id.privacy_agreement));
        assertEquals("http://url.example/privacy", loadedUrl(main, PrivacyPolicyUI.class));
        Harness.pressBack(main);
        tap(about.findViewById(R.id.user_policy_view));
        assertEquals("http://links.example/bqaqsq", loadedUrl(main, AgreementPolicyUI.class));
    }

    @Test
    public void useGuideOpensFromTheMainScreenPagesCopiesTheLinkAndCloses() throws Exception {
        Main main = signIn();
        tap(main.findViewById(R.id.connected_tips));
        assertTrue(current(main) instanceof UseGuideUI);
        View guide = current(main).getView();
        ViewPager pager = guide.findViewById(R.id.view_pager);
        // the phone speaks English: the English illustrations
        assertEquals(R.drawable.illustration_01_en, shadowOf(((ImageView) pager.findViewById(R.id.illustration_img)).getDrawable()).getCreatedFromResId());
        tap(pager.findViewById(R.id.copy_link));
        assertEquals("d.remoteapp.example",
                main.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth());
        pager.endFakeDrag();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        FrameLayout points = guide.findViewById(R.id.ll_point);
        assertFalse(points.getChildAt(0).isShown());
        assertTrue(points.getChildAt(1).isShown());

        tap(guide.findViewById(R.id.cancel));
        assertTrue(current(main) instanceof MainUIView);
    }

    private Main signIn() throws Exception {
        return Harness.signIn(server, ACCOUNT, "secret123", ACCESS_PASSWORD);
    }

    private static String fastcode() {
        return ConfigUtils.getHostInfo().getFastcode();
    }

    private static String loadedUrl(Main main, Class<? extends FragmentUI> screen) {
        assertTrue(screen.isInstance(current(main)));
        return shadowOf((WebView) current(main).getView().findViewById(R.id.wv_help)).getLastLoadedUrl();
    }

    @SuppressWarnings("unchecked")
    private static List<String> logcatLines(Main main) throws Exception {
        Field lines = LogManager.class.getDeclaredField("mSunloginLog");
        lines.setAccessible(true);
        return (List<String>) lines.get(((SunloginApplication) main.getApplication()).getLogManager());
    }
}
