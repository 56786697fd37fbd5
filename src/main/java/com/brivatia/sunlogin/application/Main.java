/*
 * Hosts the app's single activity. It picks the first screen from the native logon status, then
 * forwards lifecycle, menu, dialog, touch, back and activity-result events to the FragmentUI that
 * LocalManager currently shows. onCreate must run first, because it sets the static mainContext,
 * builds mLocalManager and initializes the application, and every later callback goes through that
 * manager. Dialogs use the showDialog/onCreateDialog/onPrepareDialog path: three ids are built
 * here and other ids are delegated to the current screen. Button presses return through
 * EventListener to the current screen, and destroying the activity stops the service and ends the
 * process.
 */
package com.brivatia.sunlogin.application;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.blackscreen.BlackScreenManager;
import com.brivatia.sunlogin.dialog.CheckDialog;
import com.brivatia.sunlogin.dialog.ConfirmDialog;
import com.brivatia.sunlogin.dialog.CustomDialog;
import com.brivatia.sunlogin.entity.PhoneInfo;
import com.brivatia.sunlogin.interfaces.OnUUProStateListener;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.receiver.AutoStartReceiver;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.AccessPasswordUtil;
import com.brivatia.sunlogin.util.AppHelp;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.UUProViewUtils;
import com.brivatia.sunlogin.view.LoginUI.LoginUIView;
import com.brivatia.sunlogin.view.MainUI.MainUIView;
import com.brivatia.sunlogin.view.SplashUI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class Main extends AppCompatActivity {
    /**
     * Ids passed to showDialog; the value of DIALOG_ID_POSITIVE_NEGATIVE is also the exit prompt
     * that onBackPressed shows on the last screen.
     */
    public static final int DIALOG_ID_POSITIVE_NEGATIVE = 1000;
    public static final int DIALOG_ID_CONFIRM = 1002;
    public static final int DIALOG_ID_POSITIVE_NEGATIVE_CHECK = 1003;
    public static final int DIALOG_ID_POSITIVE_NEGATIVE_NEUTRAL = 1001;
    /**
     * Only message the handler reacts to; scheduled by handleAutoRun and removed again in
     * onDestroy.
     */
    private static final int MSG_MOVE_TO_BACK = 10;
    /**
     * Preferences key holding the string that handleAutoRun last stored, so its delayed
     * move-to-back fires only while the stored value differs from the fixed one.
     */
    private static final String AUTO_LAUNCHER_WINDOWS_VERSION = "AUTO_LAUNCHER_WINDOWS_VERSION";
    /**
     * Static handle to the activity, overwritten each time onCreate runs on a new instance.
     */
    public static Main mainContext;
    public OnUUProStateListener mUUProStateListener;
    private final EventListener mEventListener = new EventListener();
    /**
     * Runs on the main looper, so moveTaskToBack is called on the UI thread; it sends the whole
     * task to the background without finishing the activity.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_MOVE_TO_BACK) {
                moveTaskToBack(true);
            }
        }
    };
    /**
     * Set to true in onCreate each time the activity is created.
     */
    public static boolean appManualStart = false;
    private LocalManager mLocalManager;
    private SunloginApplication mApp;
    private UUProViewUtils uuProViewUtils;
    private View floatContentView;
    /**
     * Checked and reset to false in onResume; while it is false, onResume also clears the
     * auto-start flag.
     */
    private boolean isMoveToBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainContext = this;
        appManualStart = true;
        // The layout must be set first, because findViewById and the LocalManager container id
        // app_main_content both depend on it.
        setContentView(R.layout.app_main);

        AppHelp.initCustomizeConfig(this);
        floatContentView = findViewById(R.id.contentView);
        LogUtil.i("SunloginClient", "Main.onCreate OK");
        // The manager has to exist before CheckServiceStatus, which starts the first screen
        // through it.
        mLocalManager = new LocalManager(this, R.id.app_main_content);
        if(LAUNCHER_WINDOW) {
            handleAutoRun();
        }

        LogUtil.i("SunloginClient", " Main isAutoLogin>>>>" + AutoStartReceiver.autoStartRunning);

        CheckServiceStatus();
        getSunloginApplication().initialize(this);
        AccessPasswordUtil.resetPassword(getApplicationContext());
        LogUtil.i("SunloginClient", (new PhoneInfo(this)).toString());
        LogUtil.i("SunloginClient", "Main.onCreate OK END");
    }

    /**
     * Clears the auto-start flag, then compares the stored preference with a fixed string. On a
     * mismatch it stores the string and posts MSG_MOVE_TO_BACK with a 4000 ms delay (1000 * 4), so
     * the window moves to the background four seconds later. A later launch finds the value
     * already stored and skips the delay. startLauncherService runs in both cases.
     */
    private void handleAutoRun() {
        if (AutoStartReceiver.autoStartRunning) {
            AutoStartReceiver.autoStartRunning = false;
        }
        if (!"5.3.0.60058".equals(SPUtils.getString(Main.AUTO_LAUNCHER_WINDOWS_VERSION, "", Main.this))) {
            SPUtils.putString(Main.AUTO_LAUNCHER_WINDOWS_VERSION, "5.3.0.60058", Main.this);
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(MSG_MOVE_TO_BACK, 1000 * 4);
            }
        }
        startLauncherService();
    }

    /**
     * Compile-time switch; LAUNCHER_WINDOW decides whether onCreate calls handleAutoRun.
     */
    private static final boolean LAUNCHER_WINDOW = false;
    private static final boolean LAUNCHER_SERVICE = false;

    private void startLauncherService() {
    }

    /**
     * Asks the native client for its logon status. With status 1 it first pushes the saved custom
     * access password into the native client. It then shows MainUIView if the REQUEST_USER_POLICY
     * preference is true or the build is customizable, and the login screen otherwise. Any other
     * status, including an error value, opens SplashUI. Every branch starts its screen with
     * ANIMATION_NONE.
     */
    private void CheckServiceStatus() {
        int status = getSunloginApplication().getRemoteClientJNI().getLogonStatus();
        LogUtil.i("SunloginClient", "Main.onCreate CheckServiceStatus" + status);
        if (1 == status) {
            String accessPassword = AccessPasswordUtil.getCustomPassword(this);
            AccessPasswordUtil.setPassword(accessPassword, this, RemoteClientJNI.getInstance());
            boolean userPrivacyFirstAgree = SPUtils.getBoolean("REQUEST_USER_POLICY", false, Main.this);
            if (userPrivacyFirstAgree || Customization.getInstance().isCustomizable()) {
                mLocalManager.startFragment(MainUIView.class, null, FragmentUI.ANIMATION_NONE, null, false);
            } else {
                jumpToLogin();
            }

        } else {
            mLocalManager.startFragment(SplashUI.class, null, FragmentUI.ANIMATION_NONE, null, false);
        }
    }

    /**
     * Public so screens can reach the login screen; LoginUIView receives FIRST_START_LOGIN=true in
     * its arguments.
     */
    public void jumpToLogin() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("FIRST_START_LOGIN", true);
        mLocalManager.startFragment(LoginUIView.class, bundle, FragmentUI.ANIMATION_NONE, null, false);
    }


    /**
     * Casts and caches the Application on first use; a ClassCastException follows if the app's
     * Application class is not SunloginApplication.
     */
    public SunloginApplication getSunloginApplication() {
        if (null == mApp) {
            mApp = (SunloginApplication) getApplication();
        }
        return mApp;
    }

    /**
     * Each of the three UUPro methods creates the helper lazily, so they can be called in any
     * order; show attaches the view to floatContentView and routes its clicks to onUUProClick.
     */
    public void showUUProView() {
        if (uuProViewUtils == null) {
            uuProViewUtils = new UUProViewUtils();
        }
        uuProViewUtils.showUUProView((ViewGroup) floatContentView, this, this::onUUProClick);
    }

    public void hideUUProView() {
        if (uuProViewUtils == null) {
            uuProViewUtils = new UUProViewUtils();
        }
        uuProViewUtils.hideUUProView();
    }

    public void setUUProViewLocation() {
        if (uuProViewUtils == null) {
            uuProViewUtils = new UUProViewUtils();
        }
        uuProViewUtils.setUUProViewLocation(this);
    }

    /**
     * Passes a click on the floating view to the current screen; with no screen it is dropped.
     */
    public void onUUProClick() {
        FragmentUI ui = mLocalManager.getCurrentUI();
        if (null != ui) {
            ui.onUUProClick();
        }
    }


    /**
     * The application gets the result first; if it returns true, the current screen never sees it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getSunloginApplication().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        FragmentUI ui = mLocalManager.getCurrentUI();
        if (null != ui) {
            ui.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * super still runs first, but when a screen is shown its return value replaces super's.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        FragmentUI ui = mLocalManager.getCurrentUI();
        if (null != ui) {
            return ui.onCreateOptionsMenu(menu);
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        FragmentUI ui = mLocalManager.getCurrentUI();
        if (null != ui) {
            return ui.onPrepareOptionsMenu(menu);
        }
        return result;
    }

    /**
     * trackMenuItem is called once on either path, after the selection has been handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = super.onOptionsItemSelected(item);
        FragmentUI ui = mLocalManager.getCurrentUI();
        if (null != ui) {
            result = ui.onOptionsItemSelected(item);
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return result;
        }
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return result;
    }

    /**
     * The three ids built here register mEventListener, so their buttons report back through
     * onDialogClick. CustomDialog gets it as an IBack, the others as button listeners. Any other
     * id is built by the current screen, and a null result falls back to super.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ID_POSITIVE_NEGATIVE: {
                CustomDialog customDialog = new CustomDialog(this, R.style.CustomDialogTheme);
                dialog = customDialog;
                customDialog.setId(id);
                customDialog.addListener(mEventListener);
                break;
            }
            case DIALOG_ID_CONFIRM: {
                ConfirmDialog confirmDialog = new ConfirmDialog(this);
                dialog = confirmDialog;
                confirmDialog.setId(id);
                confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, null, mEventListener);
                break;
            }
            case DIALOG_ID_POSITIVE_NEGATIVE_CHECK: {
                CheckDialog checkDialog = new CheckDialog(this);
                dialog = checkDialog;
                checkDialog.setId(id);
                checkDialog.setPositiveButton(R.string.Continue, mEventListener);
                checkDialog.setNegativeButton(R.string.Return, mEventListener);
                break;
            }
            default:
                dialog = mLocalManager.getCurrentUI().onCreateDialog(id, args);
                if (null == dialog) {
                    dialog = super.onCreateDialog(id, args);
                }
                break;
        }
        return dialog;
    }

    /**
     * Runs before every showing, so texts set here refresh each time. A missing title or body
     * falls back to the common title and a quit message that includes the app name. For example,
     * onBackPressed calls showDialog(DIALOG_ID_POSITIVE_NEGATIVE) without args and gets that quit
     * prompt with Confirm and Cancel buttons.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        String title = null;
        String body = null;
        String positive = null;
        String negative = null;
        if (null != args) {
            title = args.getString(FragmentUI.DIALOG_TITLE);
            body = args.getString(FragmentUI.DIALOG_MESSAGE);
            positive = args.getString(FragmentUI.DIALOG_BUTTON_POSITIVE_TEXT);
            negative = args.getString(FragmentUI.DIALOG_BUTTON_NEGATIVE_TEXT);
        }
        if (null == title) {
            title = getString(R.string.dialog_title_common);
        }
        if (null == body) {
            body = getString(R.string.QUIT_SUNLOGIN_COTENT, getString(R.string.sunlogin_app_name));
        }
        switch (id) {
            case DIALOG_ID_POSITIVE_NEGATIVE:
                if (null == positive) {
                    positive = getString(R.string.Confirm);
                }
                if (null == negative) {
                    negative = getString(R.string.Cancel);
                }
                ((CustomDialog) dialog).setTitleText(title);
                ((CustomDialog) dialog).setMessageText(body);
                ((CustomDialog) dialog).setOKText(positive);
                ((CustomDialog) dialog).setCancelText(negative);
                break;
            // Only title and body are set for this dialog; its button text comes from
            // onCreateDialog.
            case DIALOG_ID_CONFIRM:
                ((ConfirmDialog) dialog).setTitleText(title);
                ((ConfirmDialog) dialog).setMessageText(body);
                break;
            // This case reads args directly and ignores the title and body fallbacks computed
            // above. With null args nothing is set, and the dialog keeps whatever it showed
            // before. Button and check labels fall back to Confirm, Cancel and
            // ContinueAndRemember, and a missing check status reads as false.
            case DIALOG_ID_POSITIVE_NEGATIVE_CHECK:
                if (null != args) {
                    ((CheckDialog) dialog).setTitleText(args.getString(FragmentUI.DIALOG_TITLE));
                    ((CheckDialog) dialog).setMessageText(args.getString(FragmentUI.DIALOG_MESSAGE));
                    String posText = args.getString(FragmentUI.DIALOG_BUTTON_POSITIVE_TEXT);
                    if (posText == null) {
                        posText = getString(R.string.Confirm);
                    }
                    ((CheckDialog) dialog).setPositiveButton(posText);
                    String negText = args.getString(FragmentUI.DIALOG_BUTTON_NEGATIVE_TEXT);
                    if (negText == null) {
                        negText = getString(R.string.Cancel);
                    }
                    ((CheckDialog) dialog).setNegativeButton(negText);
                    String checkText = args.getString(FragmentUI.DIALOG_BUTTON_CHECK_TEXT);
                    if (checkText == null) {
                        checkText = getString(R.string.ContinueAndRemember);
                    }
                    ((CheckDialog) dialog).setCheckButton(checkText);
                    ((CheckDialog) dialog).setChecked(args.getBoolean(FragmentUI.DIALOG_BUTTON_CHECK_STATUS));
                }
                break;
            // Any other id is filled in by the current screen, if there is one.
            default:
                FragmentUI ui = mLocalManager.getCurrentUI();
                if (null != ui) {
                    ui.onPrepareDialog(id, dialog, args);
                }
                break;
        }
    }

    /**
     * With more than one screen, back is first offered to the current screen and pops it through
     * backFragment if the screen does not consume it. With exactly one screen, an unconsumed back
     * shows the exit dialog. With zero screens nothing happens. For example, two screens: back
     * pops to one; back again shows the quit prompt.
     */
    @Override
    public void onBackPressed() {
        int count = mLocalManager.getFragmentUiCount();
        if (count > 1) {
            FragmentUI ui = mLocalManager.getCurrentUI();
            if (null != ui && !ui.onBackPressed()) {
                mLocalManager.backFragment(null, ui);
            }
        } else if (count == 1) {
            FragmentUI ui = mLocalManager.getCurrentUI();
            if (null != ui && !ui.onBackPressed()) {
                showDialog(DIALOG_ID_POSITIVE_NEGATIVE);
            }
        }
    }

    /**
     * The manager check covers callbacks that arrive before onCreate has built it; only the screen
     * returned by getCurrentUI is notified.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != mLocalManager) {
            final FragmentUI currentUI = mLocalManager.getCurrentUI();
            if (null != currentUI) {
                currentUI.onConfigurationChanged(newConfig);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (null != mLocalManager) {
            final FragmentUI currentUI = mLocalManager.getCurrentUI();
            if (null != currentUI) {
                currentUI.onWindowFocusChanged(hasFocus);
            }
        }
    }

    /**
     * Lifecycle events reach only the current screen, not screens lower in the manager's stack.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (null != mLocalManager) {
            FragmentUI ui = mLocalManager.getCurrentUI();
            if (null != ui) {
                ui.onStart();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mLocalManager) {
            FragmentUI ui = mLocalManager.getCurrentUI();
            if (null != ui) {
                ui.onResume();
            }
        }
        // A resume that did not follow a move-to-back clears the auto-start flag; the move-to-back
        // marker is reset either way.
        if (!isMoveToBack) {
            if (AutoStartReceiver.autoStartRunning)
                AutoStartReceiver.autoStartRunning = false;
        }
        if (isMoveToBack) {
            isMoveToBack = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mLocalManager) {
            FragmentUI ui = mLocalManager.getCurrentUI();
            if (null != ui) {
                ui.onPause();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != mLocalManager) {
            FragmentUI ui = mLocalManager.getCurrentUI();
            if (null != ui) {
                ui.onStop();
            }
        }
    }

    /**
     * The current screen gets the event first; if it returns true, super is skipped and the view
     * hierarchy never receives it. With no manager, the method returns false without dispatching.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        if (null != mLocalManager) {
            FragmentUI ui = mLocalManager.getCurrentUI();
            if (null != ui) {
                ret = ui.dispatchTouchEvent(ev);
            }
            if (!ret) {
                ret = super.dispatchTouchEvent(ev);
            }
        }
        return ret;
    }

    public LocalManager getLocalManager() {
        return mLocalManager;
    }

    /**
     * Invalidating the menu makes onCreateOptionsMenu and onPrepareOptionsMenu run again, so they
     * query the new current screen.
     */
    protected void onFragmentChanged(FragmentUI oldUi, FragmentUI currentUi) {
        // actionbar menu
        supportInvalidateOptionsMenu();
    }

    /**
     * Teardown order: drop the pending move-to-back, stop and unbind the service, close the black
     * screen, notify the current screen, then call System.exit(0). That last call ends the whole
     * process, including any other components in it, so code placed after it would not run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mHandler) {
            mHandler.removeMessages(MSG_MOVE_TO_BACK);
        }
        getSunloginApplication().stopService();
        getSunloginApplication().unBindService();
        BlackScreenManager.getInstance().closeBlackScreen();
        if (null != mLocalManager) {
            FragmentUI ui = mLocalManager.getCurrentUI();
            if (null != ui) {
                ui.onDestroy();
            }
        }
        System.exit(0);
    }

    /**
     * Bridges dialog callbacks to the current screen: IBack for the exit dialog and
     * OnClickListener for the confirm and check dialogs.
     */
    class EventListener implements CustomDialog.IBack, DialogInterface.OnClickListener {

        /**
         * Cancel on the exit dialog reaches the screen as the negative button of
         * DIALOG_ID_POSITIVE_NEGATIVE.
         */
        @Override
        public void onBackCancel() {
            onDialogClick(DIALOG_ID_POSITIVE_NEGATIVE, DialogInterface.BUTTON_NEGATIVE, null);
        }

        /**
         * OK on the exit dialog is not passed to the screen. It unbinds the service and calls
         * exit() only when unBindService returns false.
         */
        @Override
        public void onBackOK() {
            LogUtil.i("SunloginClient", "Main.onBackOK ...");
            if (!getSunloginApplication().unBindService()) {
                getSunloginApplication().exit();
            }
        }

        /**
         * The dialog id is inferred from the dialog's type. A CheckDialog maps to the check id and
         * sends its checked state in a Bundle. Any other dialog is treated as DIALOG_ID_CONFIRM
         * and sends null data.
         */
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            int id;
            Bundle data = null;
            if (dialogInterface instanceof CheckDialog) {
                id = DIALOG_ID_POSITIVE_NEGATIVE_CHECK;
                data = new Bundle();
                data.putBoolean(FragmentUI.DIALOG_BUTTON_CHECK_STATUS, ((CheckDialog) dialogInterface).isChecked());
            } else {
                id = DIALOG_ID_CONFIRM;
            }
            onDialogClick(id, which, data);
            SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
        }

        /**
         * Tries the screen's three-argument handler first and falls back to the two-argument one
         * only when the first returns false. With no current screen it returns false, and neither
         * caller uses the result.
         */
        private boolean onDialogClick(int id, int which, Bundle data) {
            boolean ret = false;
            FragmentUI ui = mLocalManager.getCurrentUI();

            if (null != ui) {
                ret = ui.onDialogClick(id, which, data);
                if (!ret) {
                    ret = ui.onDialogClick(id, which);
                }
            }

            return ret;
        }
    }


}
