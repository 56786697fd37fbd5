/*
 * Drives a returning user's login screen, reached through returningStart, along the phone-code,
 * QR-scan, one-key, history and custom-build sign-ins. A local ApiServer plays the backend.
 * Harness helpers tap views, read toasts and wait for asynchronous results. The helpers here type
 * into fields, read history rows, request SMS codes, fill in the account completion screen, decode
 * the on-screen QR code and act as the scanning phone through HTTP posts. setUp and tearDown both
 * log the RemoteClientJNI singleton out. tearDown also disconnects the WebSocketClient and puts
 * back the saved Customization instance, which one test replaces.
 */
package com.brivatia.sunlogin.view.LoginUI;

import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivatia.auth.AuthClient;
import com.brivatia.auth.config.FullLandConfig;
import com.brivatia.auth.config.FullPortConfig;
import com.brivatia.auth.config.PageAttributes;
import com.brivatia.stubserver.ApiServer;
import com.brivatia.sunlogin.Harness;
import com.brivatia.sunlogin.ShadowManagedDialogs;
import com.brivatia.sunlogin.application.Main;
import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.databasehelper.ClientAccountManager;
import com.brivatia.sunlogin.dialog.ConfirmDialog;
import com.brivatia.sunlogin.dialog.UserPolicyDialog;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.AppHelp;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.view.AccessPwdVerifyUI;
import com.brivatia.sunlogin.websocket.WebSocketClient;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import static com.brivatia.sunlogin.Harness.codeSentTo;
import static com.brivatia.sunlogin.Harness.current;
import static com.brivatia.sunlogin.Harness.idleFor;
import static com.brivatia.sunlogin.Harness.post;
import static com.brivatia.sunlogin.Harness.register;
import static com.brivatia.sunlogin.Harness.returningStart;
import static com.brivatia.sunlogin.Harness.setStatic;
import static com.brivatia.sunlogin.Harness.tap;
import static com.brivatia.sunlogin.Harness.text;
import static com.brivatia.sunlogin.Harness.toast;
import static com.brivatia.sunlogin.Harness.view;
import static com.brivatia.sunlogin.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ways into the app from the login screen other than account and password, as a returning user takes them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogs.class)
public class SignInPathsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    /**
     * Saved before each test so that tearDown can restore it after the custom-build test swaps the
     * singleton.
     */
    private Customization customization;

    @Before
    public void setUp() {
        server = Harness.serve(ApiServer.start(0));
        customization = Customization.getInstance();
        // Logging out first makes each test open on the login screen rather than signed in from an
        // earlier test.
        RemoteClientJNI.getInstance().logout();
    }

    @After
    public void tearDown() throws Exception {
        RemoteClientJNI.getInstance().logout();
        WebSocketClient.getInstance().disConnect();
        setStatic(Customization.class, "mInstance", customization);
        server.close();
    }

    @Test
    public void phoneCodeLoginCompletesANewNumberThenSignsIn() throws Exception {
        String phone = "13900000021";
        Main main = loginScreen();
        // no number on this phone, so one-key sign-in is out and the code login opens
        tap(view(main, R.id.login_mobile));
        waitFor("the phone code screen", () -> current(main) instanceof PhoneAuthLoginUIView);
        String code = sendCode(main, phone);
        // Picks a code that surely differs from the sent one: ones if the server sent all zeros,
        // otherwise all zeros.
        type(main, R.id.phone_code, code.equals("000000") ? "111111" : "000000");
        tap(view(main, R.id.login));
        waitFor("the wrong code refused", () -> toast().equals(app.getString(R.string.login_fail)));
        // A refused code keeps the user on the same screen.
        assertTrue(current(main) instanceof PhoneAuthLoginUIView);

        // the sent code: the number has no account yet, so it is completed with a password
        type(main, R.id.phone_code, code);
        tap(view(main, R.id.login));
        waitFor("the account completion screen", () -> current(main) instanceof PhoneVerifyUIView);
        completeAccount(main, phone, "codepass1");
        waitFor("back on the login screen", () -> current(main) instanceof LoginUIView);
        // Asks the server directly for a token with the new password, which proves that the
        // completion created the account.
        assertTrue(post(server, "/api/account/token", "account", phone, "password", "codepass1").contains("access_token"));

        tap(view(main, R.id.login_mobile));
        waitFor("the phone code screen", () -> current(main) instanceof PhoneAuthLoginUIView);
        type(main, R.id.phone_code, sendCode(main, phone));
        tap(view(main, R.id.login));
        // Second pass: the number now has an account, so a correct code signs straight in and
        // lands on the access-password screen.
        waitFor("signed in", () -> current(main) instanceof AccessPwdVerifyUI);
        assertEquals(phone, ConfigUtils.getAccount());
        assertEquals(1, RemoteClientJNI.getInstance().getLogonStatus());
    }

    @Test
    public void qrLoginFromTheLinkRetriesAnEndedCodeThenSignsIn() throws Exception {
        register(server, "scanner", "secret123");
        Main main = loginScreen();
        tap(view(main, R.id.login_qrcode));
        assertTrue(current(main) instanceof ScanLoginUIView);
        // The first code, read from the QR image the screen drew.
        String first = authCode(main);

        // the other phone cancels: the code ends and cannot be saved
        phone("cancel", first);
        waitFor("the retry view", () -> view(main, R.id.retry_view).getVisibility() == View.VISIBLE);
        tap(view(main, R.id.save_qrcode));
        // Saving an ended code is refused with the qrcode_invalid toast.
        assertEquals(app.getString(R.string.qrcode_invalid), toast());

        tap(view(main, R.id.retry_view));
        // Retry fetches a fresh code and hides the retry view; the new code must differ from the
        // cancelled one.
        waitFor("a new code", () -> view(main, R.id.retry_view).getVisibility() != View.VISIBLE);
        String second = authCode(main);
        assertNotEquals(first, second);
        // The phone scans first, which shows the scan_success view, and then confirms, which signs
        // this device in as the scanning account.
        phone("scan", second);
        waitFor("scanned", () -> view(main, R.id.scan_success).getVisibility() == View.VISIBLE);
        phone("confirm", second);
        waitFor("signed in", () -> current(main) instanceof AccessPwdVerifyUI);
        assertEquals("scanner", ConfigUtils.getAccount());
    }

    @Test
    public void oneKeyLoginCompletesThePhonesNumberThenSignsInWithItsToken() throws Exception {
        String number = "13900000031";
        // Giving the telephony shadow a line number makes one-key sign-in available, so
        // login_mobile opens the completion screen directly instead of the code screen.
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setLine1Number(number);
        Main main = loginScreen();
        tap(view(main, R.id.login_mobile));
        waitFor("the account completion screen", () -> current(main) instanceof PhoneVerifyUIView);
        // a password that is too short is refused on the screen
        completeAccount(main, number, "abc");
        // Three characters fail the password rule: the toast shows and the screen stays.
        assertEquals(app.getString(R.string.password_invalid), toast());
        assertTrue(current(main) instanceof PhoneVerifyUIView);
        completeAccount(main, number, "onekey123");
        waitFor("back on the login screen", () -> current(main) instanceof LoginUIView);

        // With the number now registered, the same tap signs in with no code or password typed.
        tap(view(main, R.id.login_mobile));
        waitFor("signed in", () -> current(main) instanceof AccessPwdVerifyUI);
        assertEquals(number, ConfigUtils.getAccount());
        assertEquals(1, RemoteClientJNI.getInstance().getLogonStatus());
    }

    @Test
    public void oneKeyPageStylesLayOutOnTheScreenAndKeepItsOrientation() {
        Main main = loginScreen();
        // the portrait style given as its class lays out its switch link on the screen
        AuthClient client = new AuthClient();
        // The test passes this part as long as initAuth and newConfig run without throwing.
        client.initAuth(main, FullPortConfig.class, "sdk-info");
        client.newConfig(false, new PageAttributes.Builder().build(), null);
        // the landscape style, resumed, leaves the screen's orientation as it is
        main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The assertion shows that resuming the landscape style did not change the portrait
        // request set just before.
        new FullLandConfig(main, null).onResume();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    @Test
    public void historyListsEarlierAccountsPicksOneAndDeletesOne() {
        ClientAccountManager accounts = new ClientAccountManager(app);
        // Timestamps 1000 and 2000 set the history order: the later one, bert02, is listed first.
        accounts.addAccount("anna01", "", false, 1000);
        accounts.addAccount("bert02", "", false, 2000);
        Main main = loginScreen();
        type(main, R.id.editUsername, "anna01");
        type(main, R.id.editlogin_psw, "anna-pass");
        ListView list = (ListView) view(main, R.id.list_history);
        // The history list stays hidden until its button is tapped.
        assertFalse(list.isShown());

        tap(view(main, R.id.btn_history_list));
        assertEquals(Arrays.asList("bert02", "anna01"), rows(list));
        // another account than the typed one: its password is not kept
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Gives the item click time to take effect before the fields are read.
        idleFor(0);
        assertEquals("bert02", text(main, R.id.editUsername));
        assertEquals("", text(main, R.id.editlogin_psw));
        assertFalse(list.isShown());

        tap(view(main, R.id.btn_history_list));
        // Deletes the second row, anna01, which leaves both the shown list and the stored
        // accounts.
        tap(list.getChildAt(1).findViewById(R.id.imageview_deleteicon));
        assertEquals(Arrays.asList("bert02"), rows(list));
        assertEquals(Arrays.asList("bert02"), accounts.getAccounts());
        assertTrue(view(main, R.id.arrow).isShown());
    }

    @Test
    public void customBuildPackageLoginIsRefusedByTheCustomizationEndpoint() throws Exception {
        // a custom build: its resources say customizable, with its package key (single account by default)
        setStatic(Customization.class, "mInstance", null);
        Resources real = app.getResources();
        AppHelp.initCustomizeConfig(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        // Only these two resource ids are overridden; every other lookup goes to
                        // the real resources.
                        return id == R.bool.package_Customizable || real.getBoolean(id);
                    }

                    @Override
                    public String getString(int id) {
                        return id == R.string.package_CustomizeKey ? "pkg-7f3a" : real.getString(id);
                    }
                };
            }
        });
        assertEquals("pkg-7f3a", Customization.getInstance().getCustomizeKey());
        Main main = loginScreen();
        // A customizable build hides the other sign-in options.
        assertFalse(view(main, R.id.other_login_view).isShown());

        tap(view(main, R.id.accountLogin));
        idleFor(200); // the package login starts 200 ms after the tap
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // the endpoint's refusal (code 1), not the network error an unreachable server gives
        assertEquals(app.getString(R.string.ec_account_auth_fail),
                ((TextView) dialog.findViewById(R.id.text_message)).getText().toString());
        assertTrue(current(main) instanceof LoginUIView);
        // No custom_id was saved and the engine never logged on, so the refusal stopped the flow.
        assertEquals("", ConfigUtils.getConfig("custom_id"));
        assertEquals(0, RemoteClientJNI.getInstance().getLogonStatus());
    }

    private static Main loginScreen() {
        // Each test starts by checking that the activity opened on the login view.
        Main main = returningStart();
        assertTrue(current(main) instanceof LoginUIView);
        return main;
    }

    private static void type(Main main, int id, String text) {
        ((EditText) view(main, id)).setText(text);
    }

    private static List<String> rows(ListView list) {
        // Lets pending layout run so the rows exist as children before they are read.
        idleFor(0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads only the rows laid out as children, which is every row in the short lists used
            // here.
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.textview_account)).getText().toString());
        }
        return rows;
    }

    /** Types the number, asks for a code and gives the one the server sent to it. */
    private static String sendCode(Main main, String phone) {
        type(main, R.id.phone_number, phone);
        tap(view(main, R.id.button_get_captha));
        // Returns the code the server recorded for the number.
        return codeSentTo(phone);
    }

    /** On the completion screen: the number is locked; agree to the policy, set the password and submit. */
    private void completeAccount(Main main, String phone, String password) {
        Dialog policy = ShadowDialog.getLatestDialog();
        // The policy dialog is agreed to only when it is the latest dialog and is showing, since
        // it is not always there.
        if (policy instanceof UserPolicyDialog && policy.isShowing()) {
            tap(policy.findViewById(R.id.agree));
        }
        EditText number = (EditText) view(main, R.id.phone_number);
        // The number is carried over and locked: it equals the phone and its field is disabled.
        assertEquals(phone, number.getText().toString());
        assertFalse(number.isEnabled());
        ((CheckBox) view(main, R.id.agree_privacy)).setChecked(true);
        type(main, R.id.password, password);
        tap(view(main, R.id.login));
    }

    /** The auth code in the QR code on the screen: "scan_login." + Base64 of the JSON that holds it. */
    private static String authCode(Main main) throws Exception {
        ImageView qr = (ImageView) view(main, R.id.qrcode);
        waitFor("the QR code", () -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // getPixels fills the array row by row with a stride equal to the width, the layout
        // RGBLuminanceSource reads.
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // the app's own image is a pure barcode; read as a photo, about one code in a hundred is not found
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The decoded text doubles as the failure message, so a wrong prefix shows what was
        // scanned.
        assertTrue(text, text.startsWith("scan_login."));
        // Skips the 11 characters of "scan_login.", decodes the rest from Base64 as UTF-8 JSON and
        // returns its auth_code field.
        return new JSONObject(new String(Base64.getDecoder().decode(text.substring(11)), "UTF-8")).getString("auth_code");
    }

    /** The scanning phone, signed in as the account. */
    private void phone(String action, String authCode) throws Exception {
        // Posts with the registered scanner credentials, acting on the code the way the other
        // phone would.
        String reply = post(server, "/api/qrlogin/" + action, "auth_code", authCode, "account", "scanner", "password", "secret123");
        // The reply body is the failure message; code 0 means the server accepted the action.
        assertEquals(reply, 0, new JSONObject(reply).getInt("code"));
    }
}
