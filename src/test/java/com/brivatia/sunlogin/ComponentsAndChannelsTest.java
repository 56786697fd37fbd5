package com.brivatia.sunlogin;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.brivatia.stubserver.ApiServer;
import com.brivatia.sunlogin.application.Main;
import com.brivatia.sunlogin.receiver.AutoStartReceiver;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.view.AccessPwdVerifyUI;
import com.brivatia.sunlogin.view.LoginUI.ScanLoginUIView;
import com.brivatia.sunlogin.websocket.WebSocketClient;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Base64;

import static android.os.Looper.getMainLooper;
import static com.brivatia.sunlogin.Harness.post;
import static com.brivatia.sunlogin.Harness.register;
import static com.brivatia.sunlogin.Harness.serve;
import static com.brivatia.sunlogin.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the app's components and websocket channels (the keepalive channel, the black-screen service and a boot with auto start on: EngineAndServerJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class ComponentsAndChannelsTest {
    private static final String PASSWORD = "secret123";
    private ApiServer server;

    @Before
    public void setUp() {
        AutoStartReceiver.autoStartRunning = false;
    }

    @After
    public void tearDown() {
        WebSocketClient.getInstance().disConnect();
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void bootStartsNothingWithAutoStartSavedOff() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        UIUtils.saveAutoStartState(app, false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(AutoStartReceiver.autoStartRunning);
    }

    @Test
    public void qrLoginShowsScannedOn202AndSignsInWithTheTokenOf200() throws Exception {
        server = serve(ApiServer.start(0));
        String account = "scanner";
        register(server, account, PASSWORD);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500)); // past the splash
        main.getLocalManager().startFragment(ScanLoginUIView.class, null, null, false);
        View view = main.getLocalManager().getCurrentUI().getView();
        ImageView qr = view.findViewById(R.id.qrcode);
        waitFor("QR code", () -> qr.getDrawable() instanceof BitmapDrawable);
        String authCode = authCodeOf(((BitmapDrawable) qr.getDrawable()).getBitmap());

        phone("scan", authCode, account);
        waitFor("scanned overlay", () -> view.findViewById(R.id.scan_success).getVisibility() == View.VISIBLE);
        phone("confirm", authCode, account);
        waitFor("signed in", () -> main.getLocalManager().getCurrentUI() instanceof AccessPwdVerifyUI);
        assertEquals(account, ConfigUtils.getAccount());
    }

    /** What the scanning phone reads: "scan_login." + Base64 of the JSON that holds auth_code. */
    private static String authCodeOf(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
        assertTrue(text, text.startsWith("scan_login."));
        return new JSONObject(new String(Base64.getDecoder().decode(text.substring(11)), "UTF-8"))
                .getString("auth_code");
    }

    private void phone(String action, String authCode, String account) throws Exception {
        String reply = post(server, "/api/qrlogin/" + action, "auth_code", authCode, "account", account, "password", PASSWORD);
        assertEquals(reply, 0, new JSONObject(reply).getInt("code"));
    }
}
