/*
 * Base class for the screens hosted inside the Main activity, driven through fragment-style
 * lifecycle hooks rather than platform fragments. The host activity is bound through onAttach, and
 * every accessor then casts that activity or its application to reach shared services, so nothing
 * works before attach. Navigation requests climb the mParent chain and finish in Main's
 * LocalManager. prepareView wraps the subclass's onCreateView, applies status-bar padding and
 * wires the header buttons to EventListener, which routes taps to onLeftClick and onRightClick.
 * Dialogs go through the activity's managed showDialog, with arguments passed in bundles under the
 * key constants below.
 */
package com.brivatia.sunlogin.application;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.brivatia.sunlogin.databasehelper.ClientAccountManager;
import com.brivatia.sunlogin.google.analytics.AnalyticsManager;
import com.brivatia.sunlogin.interfaces.OnUUProStateListener;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.system.Config;
import com.brivatia.sunlogin.system.LogManager;
import com.brivatia.sunlogin.system.ObjectMap;
import com.brivatia.sunlogin.system.SystemProperty;
import com.brivatia.sunlogin.util.BluetoothConnectUtils;
import com.brivatia.sunlogin.util.StatusBarUtil;
import com.brivatia.sunlogin.view.UUProUI.UUProConnectedUI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

public abstract class FragmentUI {
    /**
     * Bundle keys for dialog arguments; the stored key is the string value, which differs from
     * some constant names, so callers must use the constants rather than literal names.
     */
    public static final String DIALOG_TITLE = "DIALOG_EXIT_TITLE";
    public static final String DIALOG_MESSAGE = "DIALOG_EXIT_CONTENT";
    public static final String DIALOG_BUTTON_POSITIVE_TEXT = "DIALOG_BUTTON_POSITIVE_TEXT";
    public static final String DIALOG_BUTTON_NEUTRAL_TEXT = "DIALOG_BUTTON_NEUTRAL_TEXT";
    public static final String DIALOG_BUTTON_NEGATIVE_TEXT = "DIALOG_BUTTON_NEGATIVE_TEXT";
    public static final String KEY_HOST = "KEY_HOST";
    public static final String DIALOG_BUTTON_CHECK_TEXT = "DIALOG_BUTTON_CHECK_TEXT";
    public static final String DIALOG_BUTTON_CHECK_STATUS = "DIALOG_BUTTON_CHECK_STATUS";
    /**
     * Managed dialog ids are shared with the activity's showDialog ids, Main's dialog ids. New ids
     * must not reuse these.
     */
    public static final int DIALOG_ID_POSITIVE_NEGATIVE = Main.DIALOG_ID_POSITIVE_NEGATIVE;

    public static final int DIALOG_ID_CONFIRM = Main.DIALOG_ID_CONFIRM;

    public static final int DIALOG_ID_POSITIVE_NEGATIVE_CHECK = Main.DIALOG_ID_POSITIVE_NEGATIVE_CHECK;


    private Map<Integer, Boolean> mapDialog = new HashMap<Integer, Boolean>();

    /**
     * Animation type codes passed through startFragment and backFragment to LocalManager.
     */
    public static final int ANIMATION_PUSH_IN_RIGHT = 0;
    public static final int ANIMATION_PUSH_IN_LEFT = 1;
    public static final int ANIMATION_OVERLAP_IN_BOTTOM = 2;
    public static final int ANIMATION_OVERLAP_OUT_BOTTOM = 3;
    public static final int ANIMATION_NONE = 4;

    /**
     * Single toast kept for the screen's lifetime so showToastCenter updates one view instead of
     * building a new toast per message.
     */
    private Toast mToast;
    /**
     * When set, navigation requests are forwarded to this parent instead of going to LocalManager
     * directly.
     */
    private FragmentUI mParent;
    private EventListener mEventListener = new EventListener();
    /**
     * Set to true by the base versions of the lifecycle hooks, so an override reaches that state
     * only by calling super; package-private so same-package code can read it.
     */
    boolean mCalled;
    private Activity mActivity;
    /**
     * Assigned by prepareView; hideSoftInput needs it for the window token.
     */
    View mView;
    private Bundle mArguments;


    /**
     * Reads the account field from the application's Config; like every accessor here, it needs
     * onAttach to have run first.
     */
    protected String getUserName() {
        return getConfig()
                .GetAccountInfo(Config.ACCOUNTFIELD.NAME);

    }

    protected String getPassWord() {
        return getConfig()
                .GetAccountInfo(Config.ACCOUNTFIELD.PSWD);

    }

    /**
     * Casts the activity's application to SunloginApplication; a different application class
     * throws ClassCastException, and a null mActivity throws NullPointerException.
     */
    protected RemoteClientJNI getRemoteClientJNI() {
        return ((SunloginApplication) mActivity.getApplication())
                .getRemoteClientJNI();
    }

    protected SunloginApplication getApplication() {
        return (SunloginApplication) mActivity.getApplication();
    }

    public Handler getMainHandler() {
        return ((SunloginApplication) mActivity
                .getApplication()).getMainHandler();
    }

    public Config getConfig() {
        return ((SunloginApplication) mActivity.getApplication())
                .getConfig();
    }

    public ClientAccountManager getAccountManager(){
        return ((SunloginApplication)mActivity.getApplication()).getAccountManager();
    }

    public AnalyticsManager getAnalyticsManager() {
        return ((SunloginApplication)mActivity.getApplication()).getAnalyticsManager();
    }

    protected void onConfigurationChanged(Configuration newConfig) {
        mCalled = true;
    }

    public void openOptionsMenu() {
        mActivity.openOptionsMenu();
    }

    /**
     * Only valid while the host activity is a Main instance; other activities cause a
     * ClassCastException.
     */
    protected LocalManager getLocalManager() {
        return ((Main) mActivity).getLocalManager();
    }

    public SystemProperty getSystemProperty() {
        return ((SunloginApplication) mActivity
                .getApplication()).getSystemProperty();
    }

    public void startFragment(Class<? extends FragmentUI> pClass, Bundle bundle) {
        startFragment(pClass, bundle, false);
    }

    /**
     * Does nothing when Main has no LocalManager.
     */
    public void removeAllFragment() {
        LocalManager localManager = getLocalManager();
        if (localManager != null) {
            localManager.removeFragment();
        }
    }

    /**
     * Recurses up the parent chain, so the outermost ancestor is the one passed to LocalManager as
     * the source screen. Example: child A with parent B, and B with no parent, ends in
     * LocalManager.startFragment(..., B, ...).
     */
    public void startFragment(Class<? extends FragmentUI> pClass, Bundle bundle
            , boolean isSkipFragmentUi) {
        FragmentUI parent = getParent();
        if (parent != null) {
            parent.startFragment(pClass, bundle, isSkipFragmentUi);
        } else {
            ((Main) getActivity()).getLocalManager()
                    .startFragment(pClass, bundle, this, isSkipFragmentUi);
        }
    }

    /**
     * Same as the four-argument form with isSkipFragmentUi false.
     */
    public void startFragment(Class<? extends FragmentUI> pClass, Bundle bundle
            , int animationType) {
        startFragment(pClass, bundle, animationType, false);
    }

    public void startFragment(Class<? extends FragmentUI> pClass, Bundle bundle
            , int animationType, boolean isSkipFragmentUi) {
        // A null class is ignored silently; the three-argument boolean overload has no such check
        // and passes null on.
        if (pClass == null) {
            return;
        }
        FragmentUI parent = getParent();
        if (parent != null) {
            parent.startFragment(pClass, bundle, animationType, isSkipFragmentUi);
        } else {
            ((Main) getActivity()).getLocalManager()
                    .startFragment(pClass, bundle, animationType, this, isSkipFragmentUi);
        }
    }

    /**
     * Delegates with a null result bundle.
     */
    public void backFragment() {
        backFragment(null);
    }

    /**
     * Unlike startFragment, the back calls pass this screen itself to LocalManager without
     * climbing the parent chain.
     */
    public void backFragment(int animationType) {
        ((Main) getActivity()).getLocalManager()
                .backFragment(animationType, this);
    }

    public void backFragment(Bundle bundle) {
        ((Main) getActivity()).getLocalManager()
                .backFragment(bundle, this);
    }

    public void backToFragment(Class<? extends FragmentUI> pClass, Bundle bundle) {
        ((Main) getActivity()).getLocalManager()
                .backToFragment(pClass, bundle, this);
    }

    public void backToFragment(Class<? extends FragmentUI> pClass, Bundle bundle, int resultCode) {
        ((Main) getActivity()).getLocalManager()
                .backToFragment(pClass, bundle, resultCode, this);
    }

    public Activity getActivity() {
        return mActivity;
    }


    /**
     * Must run before any accessor, since they all dereference mActivity.
     */
    public void onAttach(Activity activity) {
        mCalled = true;
        mActivity = activity;
    }

    /**
     * Subclasses override this to build the dialog for a managed dialog id; the base returns null.
     */
    protected Dialog onCreateDialog(int id, Bundle args) {
        return null;
    }

    /**
     * Two-argument form kept beside the three-argument one, which also receives the dialog's data
     * bundle; both return false in the base.
     */
    @Deprecated
    protected boolean onDialogClick(int button, int dialogid) {
        return false;
    }

    protected boolean onDialogClick(int button, int dialogid,
                                    Bundle data) {
        return false;
    }

    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
    }

    /**
     * Two result overloads, one carrying an Intent and one a Bundle; the base versions ignore
     * both.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onActivityResult(int requestCode, int resultCode, Bundle data) {
    }

    public void onCreate(Bundle savedInstanceState) {
        mCalled = true;
    }


    public View getView() {
        return mView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        mCalled = true;
    }

    public void onStart() {
        mCalled = true;
    }

    public void onResume() {
        mCalled = true;
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
        mCalled = true;
    }

    public void onStop() {
        mCalled = true;
    }

    public void onLowMemory() {
        mCalled = true;
    }


    public void onDestroyView() {
        mCalled = true;
    }

    protected boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    protected boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    protected boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Returns false in the base; subclasses override it to take over the back key.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onDestroy() {
        mCalled = true;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    protected void onWindowFocusChanged(boolean hasFocus) {
    }

    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }

    /**
     * Stores the given reference; getArguments returns that same object.
     */
    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public LayoutInflater getLayoutInflater() {
        return this.getActivity().getLayoutInflater();
    }

    public ObjectMap getObjectMap() {
        return ((SunloginApplication) this.mActivity.getApplication())
                .getObjectMap();
    }

    public LogManager getLogManager() {
        return ((SunloginApplication) this.mActivity.getApplication())
                .getLogManager();
    }

    /**
     * Uses the activity's managed dialogs, so the id space is shared with Main and the result is
     * the activity's own return value.
     */
    public final boolean showDialog(int id, Bundle initbundle) {
        return this.getActivity().showDialog(id, initbundle);
    }

    /**
     * Activity.dismissDialog throws IllegalArgumentException for an id that was never shown, which
     * is why dismissDialogConfirm wraps it.
     */
    public final void dismissDialog(int id) {
        this.getActivity().dismissDialog(id);
    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return null;
    }

    /**
     * Calls onCreateView, then when a view comes back pads it for the status bar and hooks the
     * optional header back and right buttons to the shared EventListener.
     */
    public View prepareView(LayoutInflater inflater,
                            ViewGroup container,
                            Bundle savedInstanceState) {
        View view = onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            setStatusBar(view);
            View leftButton = view.findViewById(R.id.g_headtitle_leftback_button);
            if (leftButton != null) {
                leftButton.setOnClickListener(this.mEventListener);
            }
            View rightButton = view.findViewById(R.id.g_headtitle_right_button);
            if (rightButton != null) {
                rightButton.setOnClickListener(this.mEventListener);
            }
        }
        // Assigned even when null, so a subclass returning null leaves the screen with no view and
        // hideSoftInput then does nothing.
        mView = view;

        if (mView != null) {
            // A clickable root consumes touches that land on its empty areas, so they do not reach
            // views stacked behind this screen.
            mView.setClickable(true);
        }

        return view;
    }

    /**
     * Top padding equals the status-bar height so content clears the translucent status bar; light
     * mode is then applied to the status-bar icons.
     */
    protected void setStatusBar(View view) {
        if (view != null) {
            view.setPadding(0, StatusBarUtil.getStatusBarHeight(getActivity()), 0, 0);
        }
        StatusBarUtil.setTranslucentForImageView(getActivity(), 0, null);
        setLightMode();
    }

    protected void setLightMode() {
        // Light and dark status-bar modes are only applied on API 23 and later; earlier versions
        // skip the call.
        if (Build.VERSION.SDK_INT >= 23) {
            StatusBarUtil.setLightMode(getActivity());
        }
    }

    protected void setDarkMode() {
        if (Build.VERSION.SDK_INT >= 23) {
            StatusBarUtil.setDarkMode(getActivity());
        }
    }

    /**
     * No-op when the view has not been prepared or the service is unavailable.
     */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mView != null) {
            if (imm != null) {
                imm.hideSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public void setParent(FragmentUI parent) {
        mParent = parent;
    }

    public FragmentUI getParent() {
        return this.mParent;
    }

    protected boolean onLeftClick() {
        return false;
    }

    protected boolean onRightClick() {
        return false;
    }

    /**
     * Chain of overloads: resource ids resolve to strings, defaulting the title to the common
     * dialog title, then the strings are packed under DIALOG_TITLE and DIALOG_MESSAGE.
     */
    public void showDialogConfirm(int content) {

        showDialogConfirm(R.string.dialog_title_common, content);

    }

    protected void showDialogConfirm(String content) {

        showDialogConfirm(getActivity().getString(R.string.dialog_title_common),
                content);

    }

    protected void showDialogConfirm(int title, int content) {
        showDialogConfirm(getActivity().getString(title)
                , getActivity().getString(content));
    }

    protected void showDialogConfirm(String title, String content) {
        Bundle bundle = new Bundle();
        bundle.putString(DIALOG_TITLE, title);
        bundle.putString(DIALOG_MESSAGE, content);
        // Skips showing when the activity is gone or finishing, so no dialog is opened on a
        // closing window.
        if (getActivity() == null ||
                getActivity().isFinishing()) {
            return;
        }
        this.showDialog(DIALOG_ID_CONFIRM, bundle);
    }

    /**
     * Dismiss failures, such as the confirm dialog never having been shown, are printed and
     * swallowed.
     */
    protected void dismissDialogConfirm() {
        try {
            this.dismissDialog(DIALOG_ID_CONFIRM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected String getString(int res) {
        return getActivity().getString(res);
    }

    public final String getString(int res, Object... formatArgs) {
        return getActivity().getString(res, formatArgs);
    }

    public String[] getStringArray(int array) {
        return getActivity().getResources().getStringArray(array);
    }

    public void showToast(int content) {
        // Posting to the main handler lets callers use this from any thread; the string lookup
        // also runs inside the posted lambda.
        this.getMainHandler().post(() -> showToastCenter(getString(content)));
    }

    public void showToast(String content) {
        this.getMainHandler().post(() -> showToastCenter(content));
    }

    /**
     * Touches views directly, so it must run on the main thread; the showToast overloads take care
     * of that.
     */
    public void showToastCenter(String content) {
        // The first call inflates the custom centered layout, and later calls only replace the
        // text.
        if (mToast == null) {
            Toast toast = new Toast(getActivity());
            View view = LayoutInflater.from(mActivity).inflate(R.layout.centor_toast_view, null);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            mToast = toast;
        }
        TextView textView = mToast.getView().findViewById(R.id.toast_text);
        textView.setText(content);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    /**
     * Returns whether the handler accepted the runnable into its queue.
     */
    public boolean performSelectorOnMainThread(Runnable run) {
        return this.getMainHandler().post(run);
    }

    /**
     * Retargets the message to the given handler and sends it there.
     */
    public void performSelectorOnHandler(Message message, Handler handler) {
        message.setTarget(handler);
        message.sendToTarget();
    }

    /**
     * Dims the whole window to 0.3 alpha while shown, and restores full opacity with false.
     */
    protected void showAlpha(boolean isShow) {
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = isShow ? 0.3f : 1.0f;
        getActivity().getWindow().setAttributes(params);
    }

    /**
     * Base returns false; subclasses override it to handle touch events themselves.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * 点击了UU Pro按钮的处理
     */
    public void onUUProClick() {
        handleUUProClick();
    }

    /**
     * Passes the currently connected BLE device under the key "UU_PRO_DEVICE"; the navigation goes
     * through startFragment, so the parent chain applies.
     */
    public void handleUUProClick() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("UU_PRO_DEVICE", BluetoothConnectUtils.getConnectedBleDevice());
        startFragment(UUProConnectedUI.class, bundle);
    }

    /**
     * These UU Pro calls do nothing before onAttach and otherwise assume Main is the host.
     */
    public void showUUProView() {
        if (mActivity != null) {
            ((Main) mActivity).showUUProView();
        }
    }

    public void hideUUProView() {
        if (mActivity != null) {
            ((Main) mActivity).hideUUProView();
        }
    }

    public void setUUProViewLocation() {
        if (mActivity != null) {
            ((Main) mActivity).setUUProViewLocation();
        }
    }

    /**
     * Returns the listener stored on Main, or null when no activity is attached.
     */
    public OnUUProStateListener getUUProStateListener() {
        return mActivity != null ? ((Main) mActivity).mUUProStateListener : null;
    }

    public void setUUProStateCallback(OnUUProStateListener listener) {
        if (mActivity != null) {
            ((Main) mActivity).mUUProStateListener = listener;
        }
    }

    /**
     * Shared click handler for the header buttons wired in prepareView.
     */
    class EventListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.g_headtitle_leftback_button:
                    // The back button falls back to backFragment unless onLeftClick returns true
                    // to claim the click.
                    if (!onLeftClick()) {
                        backFragment();
                    }
                    break;
                case R.id.g_headtitle_right_button:
                    // The return value of onRightClick is ignored; there is no default action for
                    // the right button.
                    onRightClick();
                    break;
            }
            // Runs after both branches, so every click routed here is reported to the analytics
            // auto-tracker.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

    }

}
