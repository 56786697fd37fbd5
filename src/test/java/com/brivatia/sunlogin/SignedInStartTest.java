/*
 * Robolectric tests that drive Main through a local ApiServer and the Harness helpers, checking
 * what a person sees and what reaches the server or the engine. setUp and tearDown sign the
 * process-wide engine out around every test, so no test inherits another's session. Several tests
 * stage a later start by saving state, signing the engine out and launching Main again. Managed
 * dialogs are found through ShadowDialog, while the consent and permissions notices are
 * PopupWindows and are reached through tapInPopup.
 */
package com.brivatia.sunlogin;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivatia.stubserver.ApiServer;
import com.brivatia.sunlogin.application.Main;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.dialog.LoadingDialog;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.LocalSocketService;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.view.AccessPwdVerifyUI;
import com.brivatia.sunlogin.view.LoginUI.LoginUIView;
import com.brivatia.sunlogin.view.MainUI.MainUIView;
import com.igexin.sdk.PushManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.brivatia.sunlogin.Harness.codeSentTo;
import static com.brivatia.sunlogin.Harness.current;
import static com.brivatia.sunlogin.Harness.idleFor;
import static com.brivatia.sunlogin.Harness.launch;
import static com.brivatia.sunlogin.Harness.post;
import static com.brivatia.sunlogin.Harness.pressBack;
import static com.brivatia.sunlogin.Harness.register;
import static com.brivatia.sunlogin.Harness.returningStart;
import static com.brivatia.sunlogin.Harness.tap;
import static com.brivatia.sunlogin.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The consent popup at a first start, the signed-in start, auto sign-in, push, register's account (and its checks without the server) and exit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogs.class)
public class SignedInStartTest {
    /**
     * One password for every account these tests register and sign in with.
     */
    private static final String PASSWORD = "secret123";
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() {
        // Port 0 lets the server take a free local port, so test runs never compete for a fixed
        // one.
        server = Harness.serve(ApiServer.start(0));
        // the engine lives as long as the process: a fresh install starts with it signed out
        RemoteClientJNI.getInstance().logout();
    }

    @After
    public void tearDown() {
        // The sign-out is repeated after the test because the engine outlives the test, so the
        // next class in the same process also starts signed out.
        RemoteClientJNI.getInstance().logout();
        server.close();
    }

    @Test
    public void consentAtTheFirstStartStartsPushThenAStartWhileSignedInOpensTheMainScreen() throws Exception {
        // a new user at the first start (guide seen): agrees in the consent popup, then signs in
        register(server, "carol01", PASSWORD);
        // Setting first_start to false marks the guide as seen, so the splash leads to the consent
        // popup and the login screen instead of the guide.
        SPUtils.putBoolean("first_start", false, app);
        Main main = launch();
        // 2100 ms passes the splash's timed switch, which StartTest places between 1900 and 2100
        // ms.
        idleFor(2100);
        tapInPopup(R.id.agree);
        tapInPopup(R.id.close_view); // the permissions notice that follows
        Harness.logIn(main, "carol01", PASSWORD, "open4321");
        // push: the Getui client id reaches the server, and the alias is the user id
        String clientId = PushManager.getInstance().getClientid(main);
        assertNotNull(clientId);
        // The token upload runs asynchronously, so the test polls; the null check comes first so
        // that get is never called on a request that has not arrived yet.
        waitFor("the push token at the server", () -> server.lastRequest("/api/push/token") != null
                && clientId.equals(server.lastRequest("/api/push/token").get("token")));
        // Checking that the id is non-empty keeps an empty id and an empty alias from passing the
        // equality below by accident.
        assertFalse(ConfigUtils.getUserId().isEmpty());
        assertEquals(ConfigUtils.getUserId(), main.getSharedPreferences("getui_push", Context.MODE_PRIVATE).getString("alias", null));

        // a start while signed in keeps the temporary code, and the access password stays hidden
        String temporary = RemoteClientJNI.getInstance().getFastCodePassword();
        // The temporary code was read before this second launch, so the equalities below show that
        // the relaunch did not make a new one.
        Main again = launch();
        assertTrue(current(again) instanceof MainUIView);
        assertEquals(temporary, RemoteClientJNI.getInstance().getFastCodePassword());
        assertEquals(temporary, ((TextView) again.findViewById(R.id.fastcode_password)).getText().toString());
    }

    @Test
    public void aNewStartSignsInWithTheSavedAccountAndPassword() throws Exception {
        Harness.signIn(server, "dave01", PASSWORD, "open4321");
        // The credentials stay saved in preferences, so only the app itself can sign the engine
        // back in on the next launch.
        RemoteClientJNI.getInstance().logout(); // the app was closed: the next process starts signed out
        Main main = launch();
        idleFor(2100);
        waitFor("the main screen", () -> current(main) instanceof MainUIView);
        assertEquals(1, RemoteClientJNI.getInstance().getLogonStatus());
    }

    @Test
    public void aNewStartSignsInWithTheSavedKeyCodeOnTheKeyRow() throws Exception {
        register(server, "erin01", PASSWORD);
        // The account token and the host key come from direct requests to the server, so the key
        // exists there before any screen uses it.
        String token = new JSONObject(post(server, "/api/account/token", "account", "erin01", "password", PASSWORD)).getString("access_token");
        String key = new JSONObject(post(server, "/api/host/generate", "access_token", token)).getJSONObject("datas").getString("key");
        // The first run signs in with the key on the key row so that a key sign-in is saved for
        // the start that follows.
        Main first = returningStart();
        View login = current(first).getView();
        tap(login.findViewById(R.id.tv_keycode_login));
        ((EditText) login.findViewById(R.id.editKeyCode)).setText(key);
        tap(login.findViewById(R.id.accountLogin));
        waitFor("the access password screen", () -> current(first) instanceof AccessPwdVerifyUI);

        RemoteClientJNI.getInstance().logout(); // the app was closed
        Main main = launch();
        // the saved sign-in starts as the login screen opens: note the screens as they come
        List<View> screens = new ArrayList<>();
        ((ViewGroup) main.findViewById(R.id.app_main_content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            // The listener is set right after launch and before the looper idles, so it records
            // the login screen even though the saved sign-in soon replaces it and current(main)
            // only ever returns the latest screen.
            @Override
            public void onChildViewAdded(View parent, View child) {
                screens.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        idleFor(2100);
        waitFor("the access password screen", () -> current(main) instanceof AccessPwdVerifyUI);
        // Takes the first added view that has the keyCode_login row, which is the login screen
        // shown before the access password screen; get() throws if no such screen was added.
        View again = screens.stream().filter(v -> v.findViewById(R.id.keyCode_login) != null).findFirst().get();
        // A visible key row and a gone account row show that the login screen came back in key
        // mode, the mode used at the first run.
        assertEquals(View.VISIBLE, again.findViewById(R.id.keyCode_login).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.account_login).getVisibility());
    }

    @Test
    public void registeringByPhoneHandsTheNewAccountToTheLoginScreen() {
        String phone = "13800000021";
        Main main = returningStart();
        // The right header button opens registration, and agree accepts the dialog that it shows
        // first.
        tap(current(main).getView().findViewById(R.id.g_headtitle_right_button));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.agree));
        View form = current(main).getView();
        ((EditText) form.findViewById(R.id.account_register_phone_number_editText)).setText(phone);
        // Requesting a code starts the countdown; codeSentTo then reads back from the server the
        // code it issued for this phone.
        tap(form.findViewById(R.id.button_get_captha));
        ((EditText) form.findViewById(R.id.phone_register_captha_editText)).setText(codeSentTo(phone));
        ((EditText) form.findViewById(R.id.phone_register_setting_password)).setText(PASSWORD);
        tap(form.findViewById(R.id.agree_privacy));
        tap(form.findViewById(R.id.account_register_register_button));

        waitFor("the login screen", () -> current(main) instanceof LoginUIView);
        assertEquals(phone, ((EditText) current(main).getView().findViewById(R.id.editUsername)).getText().toString());
        // the code countdown ends with the register screen: its button counts no further
        TextView codeButton = form.findViewById(R.id.button_get_captha);
        // The button text is read once the login screen is showing and read again after more than
        // 1200 ms of wall-clock time, so any change between the two readings would come from a
        // timer still running.
        String left = codeButton.getText().toString();
        long tick = System.currentTimeMillis() + 1200;
        waitFor("a countdown tick's time", () -> System.currentTimeMillis() > tick);
        assertEquals(left, codeButton.getText().toString());
    }

    @Test
    public void registerChecksThatCannotReachTheServerGiveTheCodeButtonBackAndCloseTheLoading() {
        Main main = returningStart();
        tap(current(main).getView().findViewById(R.id.g_headtitle_right_button));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.agree));
        View form = current(main).getView();
        // The server is closed only once the form is open, so both the code request and the
        // registration below fail at the network.
        server.close();
        ((EditText) form.findViewById(R.id.account_register_phone_number_editText)).setText("13800000022");
        View codeButton = form.findViewById(R.id.button_get_captha);
        tap(codeButton);
        // Tapping disables the code button; waitFor gives up unless the failure path enables it
        // again.
        waitFor("the code button back", codeButton::isEnabled);

        // The same header id on the register form switches tabs.
        tap(form.findViewById(R.id.g_headtitle_right_button)); // the account tab
        ((EditText) form.findViewById(R.id.account_register_account_editText)).setText("frank01");
        ((EditText) form.findViewById(R.id.account_register_setting_password)).setText(PASSWORD);
        ((EditText) form.findViewById(R.id.account_register_account_phont_editText)).setText("13800000022");
        ((EditText) form.findViewById(R.id.account_resiter_codes)).setText("123456");
        tap(form.findViewById(R.id.agree_privacy));
        tap(form.findViewById(R.id.account_register_register_button));
        // The loading dialog is taken right after the tap, while it is still the latest dialog,
        // and the test then waits for the failure to hide it.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        waitFor("the loading closed", () -> !loading.isShowing());
    }

    @Test
    public void backThenOkOnTheMainScreenStopsTheServiceSignsOutAndFinishes() throws Exception {
        Harness.freshWakeupReceiver();
        Main main = Harness.signIn(server, "gina01", PASSWORD, "open4321");
        pressBack(main);
        // button_ok confirms the quit dialog that back opens on the main screen.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_ok));
        // Robolectric keeps the intents of stopped services in order; the next one must name
        // LocalSocketService.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(LocalSocketService.class.getName(), stopped.getComponent().getClassName());
        // Android ends the stopped service
        Robolectric.buildService(LocalSocketService.class, stopped).create().destroy();
        // The sign-out is checked only after the service's destroy has run.
        assertEquals(0, RemoteClientJNI.getInstance().getLogonStatus());
        assertTrue(main.isFinishing());
        // until Android ends the process, the main screen can bind the local service again
        ((SunloginApplication) app).startLocalService();
        // get(0) throws if no connection was bound, so a non-null entry shows that
        // startLocalService bound the service again.
        assertNotNull(shadowOf(app).getBoundServiceConnections().get(0));
    }

    /**
     * Fails with a message when no popup is showing; otherwise it finds the view with this id in
     * the latest popup's content and taps it.
     */
    private void tapInPopup(int id) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue("no popup showing", popup != null && popup.isShowing());
        tap(popup.getContentView().findViewById(id));
    }
}
