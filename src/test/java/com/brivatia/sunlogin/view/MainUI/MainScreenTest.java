/*
 * Drives the signed-in main screen under Robolectric against a local ApiServer. Each check looks
 * at what the user sees and at what the shared RemoteClientJNI instance, ConfigUtils and SPUtils
 * report afterwards. Every test starts with signIn, which calls Harness.signIn with the fixed
 * account, password and access code, so it relies on the server that startServer opens. Setup and
 * teardown both log the engine out, and teardown also detaches the MainUIModel listener from jni
 * and closes the server, so no session, listener or login carries into the next test. ShadowDialog
 * only gives the most recent dialog, so tests read dialogs right after the action that opens them.
 */
package com.brivatia.sunlogin.view.MainUI;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brivatia.stubserver.ApiServer;
import com.brivatia.sunlogin.Harness;
import com.brivatia.sunlogin.ShadowManagedDialogs;
import com.brivatia.sunlogin.application.Main;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.base.BaseWebViewUI;
import com.brivatia.sunlogin.base.BaseWebViewUIEx;
import com.brivatia.sunlogin.constants.Constant;
import com.brivatia.sunlogin.dialog.CustomDialog;
import com.brivatia.sunlogin.dialog.EditDialog;
import com.brivatia.sunlogin.dialog.LoadingDialog;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.system.Config;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.WebViewUtils;
import com.brivatia.sunlogin.view.ContactUsUI;
import com.brivatia.sunlogin.view.HelpFragment;
import com.brivatia.sunlogin.view.LoginUI.LoginUIView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.IntFunction;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static com.brivatia.sunlogin.Harness.current;
import static com.brivatia.sunlogin.Harness.offline;
import static com.brivatia.sunlogin.Harness.openMenu;
import static com.brivatia.sunlogin.Harness.pressBack;
import static com.brivatia.sunlogin.Harness.tap;
import static com.brivatia.sunlogin.Harness.toast;
import static com.brivatia.sunlogin.Harness.touch;
import static com.brivatia.sunlogin.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's own controls: device and access code, rename, pages, switches, logout and the first-run prompts. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowManagedDialogs.class)
public class MainScreenTest {
    /**
     * Fixed credentials for Harness.signIn. PASSWORD is also what the logout dialog and the
     * server's engine login accept, and ACCESS is the access code the host has after sign-in,
     * which the logout test later tries again.
     */
    private static final String ACCOUNT = "mainuser1";
    private static final String PASSWORD = "secret123";
    private static final String ACCESS = "open4321";
    /**
     * Opened anew in startServer and closed in stopServer, so each test talks to its own server.
     */
    private ApiServer server;
    /**
     * The engine singleton outlives each test, which is why both setup and teardown log it out.
     */
    private final RemoteClientJNI jni = RemoteClientJNI.getInstance();

    @Before
    public void startServer() {
        server = Harness.serve(ApiServer.start(0));
        // Logging out before signing in clears any session an earlier test left in the singleton.
        jni.logout();
    }

    @After
    public void stopServer() {
        jni.logout();
        // Detaches the model's listener from the shared engine, so the next test's engine calls do
        // not reach this test's screen.
        new MainUIModel().removeListener(jni);
        server.close();
    }

    private Main signIn() throws Exception {
        return Harness.signIn(server, ACCOUNT, PASSWORD, ACCESS);
    }

    /** The text of a view that a screen, dialog or toast finds by id. */
    private static String text(IntFunction<View> finder, int id) {
        // The finder is a method reference such as main::findViewById or dialog::findViewById, so
        // one helper reads text from an activity, a dialog or a fragment's view. The view must be
        // a TextView or the cast throws.
        return ((TextView) finder.apply(id)).getText().toString();
    }

    private static Dialog dialog() {
        // getLatestDialog returns only the last dialog created, so this must be called right after
        // the step that opens the expected dialog. The assert makes an already dismissed dialog
        // fail here rather than at a later cast or tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Types into the edit dialog and taps its OK button. */
    private static void enter(EditDialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.edit_password)).setText(text);
        // The rename and logout dialogs both use the edit_password field. Tapping OK runs the
        // dialog's own check, which may keep it open.
        tap(dialog.findViewById(R.id.btn_edit_ok));
    }

    /** The page a login link leads to after signing in with the account. */
    private static String loginRedirect(String url) {
        // Checks that the link goes to the login host for ACCOUNT, then Base64-decodes the
        // redirect parameter with flag 0 (Base64.DEFAULT). For example, a redirect holding the
        // Base64 of a page ending in /renew returns that page, so callers test its suffix.
        Uri uri = Uri.parse(url);
        assertEquals("login.vendor.example", uri.getHost());
        assertEquals(ACCOUNT, uri.getQueryParameter("account"));
        return new String(Base64.decode(uri.getQueryParameter("redirect"), 0));
    }

    @Test
    public void deviceCodeCopiedAccessCodeMaskedAndChanged() throws Exception {
        Main main = signIn();
        TextView code = main.findViewById(R.id.fastcode);
        // Copying puts the shown device code in the first clip item. Comparing against the view's
        // text, not a fixed value, keeps the check independent of the code the server assigns.
        tap(main.findViewById(R.id.copy_fastcode));
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        assertEquals(code.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        TextView accessCode = main.findViewById(R.id.fastcode_password);
        String old = accessCode.getText().toString();
        // Each tap on show_password toggles the mask: the first tap masks the access code and the
        // second unmasks it again.
        tap(main.findViewById(R.id.show_password));
        assertTrue(accessCode.getTransformationMethod() instanceof PasswordTransformationMethod);
        tap(main.findViewById(R.id.show_password));
        assertFalse(accessCode.getTransformationMethod() instanceof PasswordTransformationMethod);

        // Opening the editor prefills it with the current access code.
        tap(main.findViewById(R.id.passcode_editor));
        EditText editor = main.findViewById(R.id.fastcode_password_editor);
        assertTrue(editor.isShown());
        assertEquals(old, editor.getText().toString());
        // An empty code and a three-character code are each refused with their own toast, and the
        // engine keeps the old code, as the check on getFastCodePassword shows.
        editor.setText("");
        tap(main.findViewById(R.id.fastcode_password_save));
        assertEquals(main.getString(R.string.please_input_fastcode), toast());
        editor.setText("k7x");
        tap(main.findViewById(R.id.fastcode_password_save));
        assertEquals(main.getString(R.string.fastcode_length_limit), toast());
        assertEquals(old, jni.getFastCodePassword());

        // Five characters are accepted: saving hides the editor, updates the shown code and hands
        // the new code to the engine.
        editor.setText("k7x2q");
        tap(main.findViewById(R.id.fastcode_password_save));
        assertFalse(editor.isShown());
        assertEquals("k7x2q", accessCode.getText().toString());
        assertEquals("k7x2q", jni.getFastCodePassword());
        // a controller types the device code shown and the new access code; the old one no longer opens
        assertEquals(RemoteClientJNI.REMOTE_REFUSED, jni.remoteConnect("192.0.2.9", code.getText().toString(), old, "file"));
        // A positive return marks an accepted connection, while the same call with the old code
        // gave REMOTE_REFUSED.
        assertTrue(jni.remoteConnect("192.0.2.9", code.getText().toString(), "k7x2q", "file") > 0);
    }

    @Test
    public void renameRefusesEmptyAndUnchangedNamesAndSavesANewOne() throws Exception {
        Main main = signIn();
        // The hostname edit button is in the side menu, so the menu must be open before it can be
        // tapped.
        openMenu(main);
        String name = text(main::findViewById, R.id.Name);
        tap(main.findViewById(R.id.btn_edit_hostname));
        EditDialog dialog = (EditDialog) dialog();
        assertEquals(main.getString(R.string.change_hostname), text(dialog::findViewById, R.id.tv_title));
        // the field holds the name, cut to 20 characters
        String shown = ((EditText) dialog.findViewById(R.id.edit_password)).getText().toString();
        assertTrue(name.startsWith(shown) && shown.length() <= 20);

        // Input of spaces only counts as empty, and resubmitting the prefilled text counts as
        // unchanged. Both get a toast and leave the dialog open for another try.
        enter(dialog, "  ");
        assertEquals(main.getString(R.string.hostname_is_empty), toast());
        enter(dialog, shown);
        assertEquals(main.getString(R.string.hostname_no_change), toast());
        assertTrue(dialog.isShowing());

        // A new name closes the dialog at once, but the screen changes only after the server
        // replies, hence the wait on hostName.
        enter(dialog, "Den tablet");
        assertFalse(dialog.isShowing());
        waitFor("the rename", () -> "Den tablet".equals(text(main::findViewById, R.id.hostName)));
        assertEquals("Den tablet", text(main::findViewById, R.id.Name));
        assertEquals("Den tablet", ConfigUtils.getHostName());
        assertEquals(main.getString(R.string.change_name_success), toast());
        // the server keeps the name: the engine's next sign-in gets it
        String reply = Harness.post(server, "/engine/login", "account", ACCOUNT, "password", PASSWORD);
        // The reply is passed as the assertion message, so a failure shows what the server
        // returned.
        assertTrue(reply, reply.contains("\"hostname\":\"Den tablet\""));

        // a server whose reply does not report success: the waiting dialog closes and the user is told
        try (MockWebServer other = new MockWebServer()) {
            other.enqueue(new MockResponse().setBody("<?xml version=\"1.0\" encoding=\"utf-8\"?><result><code>1</code><message>FAILED</message></result>"));
            // setSlapi sends the app's API calls to the mock server for the rename that follows.
            SunloginApplication.setSlapi(other.url("/").toString());
            tap(main.findViewById(R.id.btn_edit_hostname));
            enter((EditDialog) dialog(), "Attic tablet");
            // Right after OK the latest dialog is the loading dialog, not the edit dialog, so it
            // is held here before the reply closes it.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof LoadingDialog);
            waitFor("the failure", () -> !loading.isShowing());
            assertEquals(main.getString(R.string.change_name_fail), toast());
            // The failed rename leaves on screen the name saved earlier in this test.
            assertEquals("Den tablet", text(main::findViewById, R.id.Name));
        }
    }

    @Test
    public void renewHelpAndContactOpenTheirPages() throws Exception {
        Main main = signIn();
        openMenu(main);
        // Renew leaves the app: it starts an ACTION_VIEW intent whose data is a login link that
        // redirects to the renew page.
        tap(main.findViewById(R.id.btn_renew));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(loginRedirect(browser.getDataString()).endsWith("/renew"));
        // a page whose Base64 holds a '+' reaches the login page whole
        String page = "http://links.example/pay?plan=year&to=~me";
        // loginUrl is called directly with a page whose Base64 holds a '+'. The round trip through
        // Uri.parse and decoding shows that the '+' survives intact.
        assertEquals(page, loginRedirect(WebViewUtils.loginUrl(page, ACCOUNT, PASSWORD)));

        // Help opens as a HelpFragment whose WebView loads the help address.
        tap(main.findViewById(R.id.tv_help));
        assertTrue(current(main) instanceof HelpFragment);
        WebView help = current(main).getView().findViewById(R.id.wv_help);
        assertEquals("http://help.example/guide", shadowOf(help).getLastLoadedUrl());
        pressBack(main);
        // a web page opened without a fixed title shows the page's own
        Bundle web = new Bundle();
        web.putString(BaseWebViewUI.WEB_VIEW_URL, "http://help.example/guide");
        // BaseWebViewUIEx is started with only a URL and no fixed title, so its header takes
        // whatever title the WebChromeClient reports.
        current(main).startFragment(BaseWebViewUIEx.class, web);
        WebView guide = current(main).getView().findViewById(R.id.webView);
        // The title callback is invoked by hand on the shadow's chrome client, and the header
        // updates from it.
        shadowOf(guide).getWebChromeClient().onReceivedTitle(guide, "Guide");
        waitFor("the page's title", () -> "Guide".equals(text(current(main).getView()::findViewById, R.id.g_headtitle_title_textview)));
        pressBack(main);
        // Back from the web page returns to the main screen, so the page was pushed on top of it.
        assertTrue(current(main) instanceof MainUIView);

        // offline, contact us only asks for the network
        offline(() -> {
            tap(main.findViewById(R.id.tab_button_contract_us));
            assertEquals(main.getString(R.string.set_network), toast());
            assertTrue(current(main) instanceof MainUIView);
        });
        // Back online, the same tab opens ContactUsUI, whose WebView loads a login link that
        // redirects to the contact page.
        tap(main.findViewById(R.id.tab_button_contract_us));
        assertTrue(current(main) instanceof ContactUsUI);
        WebView contact = current(main).getView().findViewById(R.id.wv_help);
        assertTrue(loginRedirect(shadowOf(contact).getLastLoadedUrl()).endsWith("/contact"));
    }

    @Test
    public void switchesAskBeforeTurningOnAndStoreTheirState() throws Exception {
        Main main = signIn();
        ToggleButton autoLaunch = main.findViewById(R.id.tdb_auto_launch);
        assertFalse(autoLaunch.isChecked());
        // Turning auto launch on first shows a confirmation dialog, and the button stays off until
        // OK is tapped.
        touch(autoLaunch);
        CustomDialog ask = (CustomDialog) dialog();
        assertEquals(main.getString(R.string.self_start_title), text(ask::findViewById, R.id.text_title));
        assertFalse(autoLaunch.isChecked());
        // Cancel leaves both the button and the stored AUTO_START_STATE off.
        tap(ask.findViewById(R.id.button_cancel));
        assertFalse(autoLaunch.isChecked());
        assertFalse(SPUtils.getBoolean("AUTO_START_STATE", false, main));
        touch(autoLaunch);
        tap(dialog().findViewById(R.id.button_ok));
        assertTrue(autoLaunch.isChecked());
        assertTrue(SPUtils.getBoolean("AUTO_START_STATE", false, main));
        // Turning a switch off needs no confirmation. Reading with a default of true shows that
        // the stored value really is false, not merely absent.
        touch(autoLaunch);
        assertFalse(autoLaunch.isChecked());
        assertFalse(SPUtils.getBoolean("AUTO_START_STATE", true, main));

        // The low-traffic switch follows the same rule, with its own dialog title and the
        // is_low_traffic key.
        ToggleButton lowTraffic = main.findViewById(R.id.tdb_save_flow);
        touch(lowTraffic);
        ask = (CustomDialog) dialog();
        assertEquals(main.getString(R.string.flow_save_title), text(ask::findViewById, R.id.text_title));
        tap(ask.findViewById(R.id.button_ok));
        assertTrue(lowTraffic.isChecked());
        assertTrue(SPUtils.getBoolean("is_low_traffic", false, main));
        touch(lowTraffic);
        assertFalse(lowTraffic.isChecked());
        assertFalse(SPUtils.getBoolean("is_low_traffic", true, main));
        // Turning low traffic off opened no dialog: the latest is still the one shown when turning
        // it on.
        assertSame(ask, ShadowDialog.getLatestDialog());
    }

    @Test
    public void logoutNeedsTheAccountPasswordAndForgetsTheHost() throws Exception {
        // the account-info provider gives the host's row only while signed in
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri accountInfo = Uri.parse("content://" + Constant.AUTHORITY + "/accountinfo");
        // Before sign-in the provider returns no cursor at all.
        assertNull(resolver.query(accountInfo, null, null, null, null));
        Main main = signIn();
        // try-with-resources closes the cursor. Its single row carries the host's keycode and
        // fastcode as ConfigUtils holds them.
        try (Cursor row = resolver.query(accountInfo, null, null, null, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals(ConfigUtils.getHostInfo().getCode(), row.getString(row.getColumnIndexOrThrow("keycode")));
            assertEquals(ConfigUtils.getHostInfo().getFastcode(), row.getString(row.getColumnIndexOrThrow("fastcode")));
        }
        // The device code is kept so a connection can be tried after logout.
        String code = text(main::findViewById, R.id.fastcode);
        openMenu(main);
        tap(main.findViewById(R.id.tab_button_logout));
        EditDialog dialog = (EditDialog) dialog();
        assertEquals("Log out of " + main.getString(R.string.sunlogin_app_name) + "?",
                text(dialog::findViewById, R.id.tv_title));
        // A wrong password shows the inline error and keeps the dialog up. The main screen stays,
        // and the engine's logon status stays 1.
        enter(dialog, "wrong-pass");
        assertTrue(dialog.findViewById(R.id.tv_pwd_error).isShown());
        assertTrue(current(main) instanceof MainUIView);
        assertEquals(1, jni.getLogonStatus());

        // The right password closes the dialog, and the switch to the login screen happens later,
        // hence the wait.
        enter(dialog, PASSWORD);
        assertFalse(dialog.isShowing());
        waitFor("the login screen", () -> current(main) instanceof LoginUIView);
        // Only one fragment remains, so the main screen was taken off the stack rather than
        // covered.
        assertEquals(1, main.getLocalManager().getFragmentUiCount());
        assertEquals(0, jni.getLogonStatus());
        // After logout the old device code and access code are refused. The saved password, the
        // fastcode setting and SUNLOGIN_CODE are all cleared to empty strings.
        assertEquals(RemoteClientJNI.REMOTE_REFUSED, jni.remoteConnect("192.0.2.9", code, ACCESS, "file"));
        assertEquals("", current(main).getConfig().GetAccountInfo(Config.ACCOUNTFIELD.PSWD));
        assertEquals("", ConfigUtils.getConfig("fastcode"));
        assertEquals("", SPUtils.getString("SUNLOGIN_CODE", "", main));
        // The engine clears its access code on its own schedule, so this is polled rather than
        // asserted once.
        waitFor("the engine to forget the access code", () -> jni.getFastCodePassword().isEmpty());
        // Signed out, the provider returns no cursor again.
        assertNull(resolver.query(accountInfo, null, null, null, null));
    }

    @Test
    public void notificationThenBackgroundPromptLeadToTheirSettings() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Notifications are disabled before sign-in, so the main screen raises its first-run
        // prompts when it appears.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // MIUI's own "start in the background" app-op, denied
        ShadowBuild.setManufacturer("Xiaomi");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(10021, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        Main main = signIn();

        // The notification prompt comes first. OK opens the notification settings for this
        // package.
        CustomDialog notifications = (CustomDialog) dialog();
        assertEquals("Allow " + main.getString(R.string.sunlogin_app_name) + " to show notifications",
                text(notifications::findViewById, R.id.text_message));
        tap(notifications.findViewById(R.id.button_ok));
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(main.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));

        // Only after that does the background prompt show, as a separate dialog. OK opens the app
        // details settings for this package's URI.
        CustomDialog background = (CustomDialog) dialog();
        assertNotEquals(notifications, background);
        assertEquals("Allow " + main.getString(R.string.sunlogin_app_name) + " to start in the background",
                text(background::findViewById, R.id.text_message));
        tap(background.findViewById(R.id.button_ok));
        settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
    }
}
