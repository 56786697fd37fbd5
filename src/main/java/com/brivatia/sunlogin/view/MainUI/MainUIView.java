/*
 * Drives the main screen: it shows the device code and passcode, the list of connected controllers
 * and a settings drawer, and reacts to callbacks from the native client, the presenter, the local
 * socket service and a Bluetooth receiver. onCreate wires the native client through the presenter
 * and registers the Bluetooth receiver when supported. onCreateView then inflates the layout once,
 * runs initData and initView, and starts the privacy or permission flow. mInitialized stays false
 * until initView has bound its views, so earlier list and plugin callbacks are dropped.
 * mControllerList is the shared record of connected controllers, used by the list, the disconnect
 * paths and the passcode refresh rule.
 */
package com.brivatia.sunlogin.view.MainUI;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.drawerlayout.widget.DrawerLayout;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivatia.sunlogin.adapter.SwipeListAdapter;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.base.BaseMVPFragmentUI;
import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.bean.PluginStatus;
import com.brivatia.sunlogin.bean.UserPolicy;
import com.brivatia.sunlogin.blackscreen.BlackScreenManager;
import com.brivatia.sunlogin.constants.Api;
import com.brivatia.sunlogin.constants.Constant;
import com.brivatia.sunlogin.dialog.ConfirmDialog;
import com.brivatia.sunlogin.dialog.CustomDialog;
import com.brivatia.sunlogin.dialog.EditDialog;
import com.brivatia.sunlogin.dialog.LoadingDialog;
import com.brivatia.sunlogin.dialog.UUProConnectedPopup;
import com.brivatia.sunlogin.dialog.UserPolicyUpdateDialog;
import com.brivatia.sunlogin.entity.ConnectItem;
import com.brivatia.sunlogin.entity.ExpireStatus;
import com.brivatia.sunlogin.entity.HostInfo;
import com.brivatia.sunlogin.entity.PluginName;
import com.brivatia.sunlogin.interfaces.IFastCodeRequestListener;
import com.brivatia.sunlogin.interfaces.IRecorderStateChangeListener;
import com.brivatia.sunlogin.interfaces.OnBleConnectedImpl;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.mediacodec.ScreenCapture;
import com.brivatia.sunlogin.plugin.CameraCapture;
import com.brivatia.sunlogin.receiver.AutoStartReceiver;
import com.brivatia.sunlogin.receiver.BluetoothStateReceiver;
import com.brivatia.sunlogin.service.LocalSocketService;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.system.Config;
import com.brivatia.sunlogin.util.BleManagerHelp;
import com.brivatia.sunlogin.util.BluetoothConnectUtils;
import com.brivatia.sunlogin.util.BluetoothOperationUtil;
import com.brivatia.sunlogin.util.BuildConfig;
import com.brivatia.sunlogin.util.ConfigUtils;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.ImageLoaderOptionUtils;
import com.brivatia.sunlogin.util.LogManageUtils;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.MCDReceiverPermissionUtils;
import com.brivatia.sunlogin.util.NetWorkUtil;
import com.brivatia.sunlogin.util.NetworkTools;
import com.brivatia.sunlogin.util.NotificationManagerUtils;
import com.brivatia.sunlogin.util.OrayControlFactoryUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.StatusBarUtil;
import com.brivatia.sunlogin.util.SubscribeUtils;
import com.brivatia.sunlogin.util.TruckMessageUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.util.WebViewUtils;
import com.brivatia.sunlogin.util.appops.AppOpsPermissionUtils;
import com.brivatia.sunlogin.util.socket.NotificationSocketUtils;
import com.brivatia.sunlogin.view.AboutSettingUI;
import com.brivatia.sunlogin.view.AdvancedSettingsUI;
import com.brivatia.sunlogin.view.AdviceFeedBackUI;
import com.brivatia.sunlogin.view.AncillaryServiceSettingsUI;
import com.brivatia.sunlogin.view.ContactUsUI;
import com.brivatia.sunlogin.view.HelpFragment;
import com.brivatia.sunlogin.view.LoginUI.LoginUIView;
import com.brivatia.sunlogin.view.LookupLogUI;
import com.brivatia.sunlogin.view.SecurityAccessUI;
import com.brivatia.sunlogin.view.UseGuideUI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.yanzhenjie.permission.AndPermission;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 *主界面： 1. 显示识别码/验证码及已连接的控制端列表; 2.侧边栏菜单
 *
 * */
public class MainUIView extends BaseMVPFragmentUI<MainUIContract.IMainUIView, MainUIPresenter> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, MainUIContract.IMainUIView, CameraCapture.OnCameraCaptureErrorListener, SwipeListAdapter.OnSwipeListener, LoadingDialog.OnTimeoutListener, IRecorderStateChangeListener {
    private static final String TAG = MainUIView.class.getSimpleName();
    /**
     * Holds the connected controllers from the last updateConnectedList call. It is a
     * copy-on-write list, so the loops in onCameraError and disconnectAllPlugin walk a snapshot
     * and never throw ConcurrentModificationException when the list changes.
     */
    private final List<ConnectItem> mControllerList = new CopyOnWriteArrayList<>();
    /**
     * Flag values must stay distinct.
     */
    private final int FLAG_CHANGE_HOSTNAME = 0;
    private final int FLAG_LOGOUT = 1;
    private final int FLAG_FLOW_SAVE = 10;
    private final int FLAG_SELF_START = 11;
    /**
     * FLAG_NOTIFICATION and FLAG_BACKGROUND_PERMISSION select the two permission prompts in
     * showCustomDialog. The notification prompt leads into the background check when it is
     * dismissed.
     */
    private final int FLAG_NOTIFICATION = 16;
    private final int FLAG_BACKGROUND_PERMISSION = 17;
    private View linLoading;
    private View vMainContent;
    private TextView fastcode;
    private TextView fastcode_password;
    private TextView tv_loading;
    private EditText fastcode_password_editor;
    private ProgressBar downloadLoading;
    private DrawerLayout mDrawerLayout;
    private View btnAbout, btnSuggest, btnAncillaryService, btnLogout, btnSetPassword,
            btnHelp, contract_us_view, autoRunView, closeArrow, btnRenew, btnShowLog;
    /**
     * Upper code panel; the close arrow animates its height between its laid-out height and 53 dp.
     */
    private View openView;
    private View connected_tips;
    private ToggleButton mTdbAutoLaunch;
    private ToggleButton mTdbSaveFlow;
    private TextView mHostName, left_head, mName;
    private ImageView mHostStatusImage;
    private ImageView img_loading;
    private HostInfo mHostInfo;
    /**
     * Native client handle, taken once in onCreate. Status queries, passcode changes and request
     * answers go through it.
     */
    private RemoteClientJNI mClientJNI;
    private String mAccount;
    /**
     * False from onCreate until near the end of initView. updatePluginEvent and
     * updateConnectedList return early while it is false.
     */
    private boolean mInitialized;
    private LoadingDialog mLoadingDialog;
    /**
     * Second loading dialog. It is created lazily when a Bluetooth device connects and closed by
     * hideUUProConnectedLoading.
     */
    private LoadingDialog mConnectDialog;
    private EditDialog mEditDialog;
    /**
     * mCustomDialog is replaced on each showCustomDialog call, so hideCustomDialog only reaches
     * the latest one. mCustomDialogInfo is the incoming-request dialog, built once and then
     * reused.
     */
    private CustomDialog mCustomDialog, mCustomDialogInfo;
    /**
     * Set true when the close arrow collapses the panel and false when it expands it again.
     * hideList reads it to restore the full height.
     */
    private boolean isOpen;
    /**
     * Flipped after each show-password click. It is passed to UIUtils before the flip, so it holds
     * the state the click is leaving.
     */
    private boolean isShowPassword;
    /**
     * newName holds the name typed in the rename dialog, and updateHostName later writes it.
     * hostName is the current label text, cut to 20 characters for the dialog.
     */
    private String newName, hostName, serviceLevel;
    private UUProConnectedPopup uuProConnectedPopup;
    private LinearLayout layout_loading;
    private ListView mListView;
    private SwipeListAdapter mAdapter;
    /**
     * Subscription for the logout work; onTimeOut and onDestroy dispose it.
     */
    private Disposable logoutDisposable;
    private View mView;
    /**
     * Last logon status handled by updateServiceStatus. It starts at 0, so a first report of 0
     * counts as unchanged and is ignored.
     */
    private int mStatus = 0;
    /**
     * True only when the login type is "login_account" and both a name and a password are stored.
     * It decides whether the contact row shows, whether the renew URL carries a login, and whether
     * the privacy query runs.
     */
    private boolean isAccountLogin;
    /**
     * Stops arrow animations from overlapping: it is cleared when one starts and set again when
     * its rotation ends.
     */
    boolean isAnimatorEnd;
    /**
     * Measured height of openView. It is taken on the first arrow click, because it reads 0 before
     * layout.
     */
    private int viewHeight;
    private boolean isLowTraffic = false;
    /**
     * Set when updateConnectedList broadcasts the wake intent, so that hideList sends the matching
     * release intent once per wake.
     */
    private boolean isWakeToRelease = false;
    /**
     * Tracks whether mBluetoothStateReceiver is registered. This prevents a double registration
     * and an unregister of a receiver that was never registered.
     */
    private boolean mBlueToothReceiverTag = false;
    private BluetoothStateReceiver mBluetoothStateReceiver;

    /**
     * Activity captured in onCreate. The socket binding uses it, and so does the delayed task in
     * moveToBackground.
     */
    private Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInitialized = false;
        mActivity = getActivity();
        mClientJNI = getRemoteClientJNI();
        mHostInfo = ConfigUtils.getHostInfo();
        // Publishes the host's slapi value to the application before the presenter setup below
        // runs.
        SunloginApplication.setSlapi(mHostInfo.getSlapi());
        LogUtil.i("SunloginClient",mHostInfo.toString());

        // The application starts the local service and posts the logon status before any presenter
        // wiring happens.
        getApplication().startLocalService();
        getApplication().postLogonStatus();

        if (AutoStartReceiver.autoStartRunning) {
            AutoStartReceiver.autoStartRunning = false;
        }
        // The presenter attaches plugin, client, server-status and host-update handling to the
        // native client before any view exists. Where these callbacks reach the view early, the
        // mInitialized checks filter them out.
        presenter.initRemoteClientPlugin(mClientJNI);
        presenter.initRemoteClient(mClientJNI);
        presenter.initServerStatus(mClientJNI);
        presenter.initUpdateHost(mClientJNI);

        // Network monitoring is started with the application's own callback.
        NetworkTools.initRequestNetwork(getApplication(), getApplication()
                .getNetworkCallback());
        // Registers this fragment for capture start and stop, so onStartCapture can send the task
        // to the background.
        ScreenCapture.getInstance().setStartCallback(this);
        // Stored account name, later passed to the privacy query and to the agreement.
        mAccount = getConfig().GetAccountInfo(Config.ACCOUNTFIELD.NAME);

        // The Bluetooth receiver is registered only when isSupportUUPro allows it.
        // unregisterBluetoothStateReceiver in onDestroy undoes it.
        if (isSupportUUPro()) {
            registerBluetoothStateReceiver();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in mView, so later calls return the same tree. As a result
        // initData, initView and queryPrivacy run once per fragment instance, not on every view
        // recreation.
        if (mView == null) {
            mView = inflater.inflate(R.layout.mainactivity_frame_ui, container, false);
            initData();
            initView();
            // Runs last because queryPrivacy reads isAccountLogin, which initView sets.
            queryPrivacy(mAccount);//查询用户隐私协议
        }
        return mView;
    }

    /**
     * 初始化本地信息
     */
    private void initData() {
        LogUtil.i("SunloginClient", "MainUIView.initData");
        // serviceLevel has to be set here, before initView, because updateLeftLevelName reads it
        // at the end of initView.
        serviceLevel = mHostInfo.getServiceLevel();
        isLowTraffic = SPUtils.getBoolean("is_low_traffic", false, getActivity());
        CameraCapture.getInstance().setOnCameraCaptureErrorListener(this);
    }

    /**
     * Binds every view, installs the click handlers and initial state, and finishes with the
     * socket, dialogs and permission prompts. It must run after initData.
     */
    private void initView() {
        LogUtil.i("SunloginClient", "MainUIView.initView " + mClientJNI.getStatusCode());
        mDrawerLayout = mView.findViewById(R.id.drawer_layout);
        isAnimatorEnd = true;
        openView = mView.findViewById(R.id.fastcode_ui_open_view);
        final View passcodeView = mView.findViewById(R.id.passcode_view);
        final View passcodeEditorView = mView.findViewById(R.id.passcode_editor_view);
        final ImageButton show_password = mView.findViewById(R.id.show_password);
        contract_us_view = mView.findViewById(R.id.tab_button_contract_us);
        btnSetPassword = mView.findViewById(R.id.tab_button_setAccessPwd);
        btnShowLog = mView.findViewById(R.id.tab_button_showLog);
        autoRunView = mView.findViewById(R.id.auto_run_view);
        btnHelp = mView.findViewById(R.id.tv_help);
        btnRenew = mView.findViewById(R.id.btn_renew);
        closeArrow = mView.findViewById(R.id.close_arrow);

        fastcode = mView.findViewById(R.id.fastcode);
        // The code from host info is formatted by UIUtils.FormatFastcode for display.
        fastcode.setText(UIUtils.FormatFastcode(mHostInfo.getFastcode()));
        fastcode_password = mView.findViewById(R.id.fastcode_password);
        fastcode_password_editor = mView.findViewById(R.id.fastcode_password_editor);
        connected_tips = mView.findViewById(R.id.connected_tips);
        btnAbout = mView.findViewById(R.id.tab_button_about);
        ((TextView) btnAbout).setText(getString(R.string.DragMenu_about, getString(R.string.sunlogin_app_name)));
        btnAncillaryService = mView.findViewById(R.id.tv_ancillary_service);
        View tip_view = mView.findViewById(R.id.tip_view);
        // Shows or hides the secret tips row according to the native client's flag.
        tip_view.setVisibility(mClientJNI.isDisplaySecretTips() ? View.VISIBLE : View.GONE);
        btnLogout = mView.findViewById(R.id.tab_button_logout);
        btnSuggest = mView.findViewById(R.id.tab_button_suggest);
        mTdbAutoLaunch = mView.findViewById(R.id.tdb_auto_launch);
        mTdbSaveFlow = mView.findViewById(R.id.tdb_save_flow);
        mHostStatusImage = mView.findViewById(R.id.host_stauts);
        left_head=mView.findViewById(R.id.left_head);
        mHostName = mView.findViewById(R.id.hostName);
        mName = mView.findViewById(R.id.Name);
        tv_loading = mView.findViewById(R.id.tv_loading);
        img_loading = mView.findViewById(R.id.img_loading);
        mListView = mView.findViewById(R.id.list);
        linLoading = mView.findViewById(R.id.lin_loading);
        downloadLoading = mView.findViewById(R.id.progress_loading);
        vMainContent = mView.findViewById(R.id.sl_main_content);

        // Posted so it runs after layout; before layout, getLocationOnScreen would not report the
        // final position. It stores the tips view's on-screen Y under "TARGET_VIEW_Y".
        connected_tips.post(() -> {
            int[] location = new int[2];
            connected_tips.getLocationOnScreen(location);
            SPUtils.putInt("TARGET_VIEW_Y", location[1], getActivity());
        });

        connected_tips.setOnClickListener(v -> {
            startFragment(UseGuideUI.class, null);
            StatisticUtil.sendSensorEvent("主界面", "主界面_教程");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        //复制
        mView.findViewById(R.id.copy_fastcode).setOnClickListener(v -> {
            // Copies the formatted code as shown on screen, not the raw code from host info.
            LogManageUtils.CopyClip(fastcode.getText().toString(), getActivity());
            StatisticUtil.sendSensorEvent("主界面_识别码/验证码", "主界面_识别码_复制");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        //拒绝授权
        mClientJNI.setOnRequestPermissionCancelListener(() -> {
            // Raised through the native client's permission-cancel listener. It shows a plain
            // confirm dialog with the reject message.
            ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.setTitleText(getString(R.string.dialog_title_common));
            dialog.setMessageText(getString(R.string.reject_permission));
            dialog.show();
        });

        //显示验证码
        show_password.setOnClickListener(v -> {
            // The event label is chosen before the flag flips, so it describes the state at the
            // moment of the click.
            StatisticUtil.sendSensorEvent("主界面_识别码/验证码", "主界面_验证码_掩藏", isShowPassword ? "展开" : "隐藏");
            UIUtils.isShowPasswordText(isShowPassword, fastcode_password, show_password);
            isShowPassword = !isShowPassword;
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        mView.findViewById(R.id.fastcode_password_save).setOnClickListener(v -> {
            String fastCodePassword = fastcode_password_editor.getText().toString();
            // Example inputs: "" shows the empty-input toast and "123" shows the length toast.
            // "1234" passes: it is shown in the passcode view, sent to the native client, and the
            // editor row is swapped back.
            if (TextUtils.isEmpty(fastCodePassword)) {
                showToast(R.string.please_input_fastcode);
            } else if (fastCodePassword.length() < 4) {
                showToast(R.string.fastcode_length_limit);
            } else {
                hideSoftInput();
                fastcode_password.setText(fastCodePassword);
                mClientJNI.setFastCodePassword(fastCodePassword);
                passcodeView.setVisibility(View.VISIBLE);
                passcodeEditorView.setVisibility(View.GONE);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        //编辑验证码
        mView.findViewById(R.id.passcode_editor).setOnClickListener(v -> {
            // Opens the editor prefilled with the current passcode, with the cursor after its last
            // character.
            passcodeView.setVisibility(View.GONE);
            passcodeEditorView.setVisibility(View.VISIBLE);
            fastcode_password_editor.setText(fastcode_password.getText());
            fastcode_password_editor.setSelection(fastcode_password.getText().length());
            StatisticUtil.sendSensorEvent("主界面_识别码/验证码", "主界面_验证码_编辑");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        initCloseAnim();

        btnAncillaryService.setOnClickListener(this);
        mView.findViewById(R.id.tab_button_setParam).setOnClickListener(this);

        //执行自定义版本,判断是否启用功能
        initCustomPackage();

        //判断是账号登录
        Config config = getConfig();
        String account = config.GetAccountInfo(Config.ACCOUNTFIELD.NAME);
        String pwd = config.GetAccountInfo(Config.ACCOUNTFIELD.PSWD);
        // Example: login type "login_account" with a non-empty name but an empty password gives
        // false. The contact row is then hidden and renew opens without a login.
        isAccountLogin = "login_account".equals(config.GetAccountInfo(Config.ACCOUNTFIELD.LOGIN_TYPE)) && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd);
        contract_us_view.setVisibility(isAccountLogin ? View.VISIBLE : View.GONE);

        btnRenew.setOnClickListener(this);
        btnHelp.setOnClickListener(this);
        contract_us_view.setOnClickListener(this);
        btnSetPassword.setOnClickListener(this);
        btnSuggest.setOnClickListener(this);
        btnAbout.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        btnShowLog.setOnClickListener(this);

        mTdbAutoLaunch.setOnCheckedChangeListener(this);
        // initCustomPackage has already run and may have saved a forced auto-start state, so the
        // toggle shows that stored value. The listener is already attached, but onCheckedChanged
        // ignores changes that are not pressed, so this programmatic setChecked opens no dialog.
        boolean autoStart = UIUtils.getSaveAutoStatus(getActivity());
        mTdbAutoLaunch.setChecked(autoStart);
        mTdbSaveFlow.setChecked(isLowTraffic);
        mTdbSaveFlow.setOnCheckedChangeListener(this);

        mView.findViewById(R.id.menu_button).setOnClickListener(this);
        mHostName.setText(mHostInfo.getHostName());
        mName.setText(mHostInfo.getHostName());
        ((TextView) mView.findViewById(R.id.tv_header_account)).setText(getString(R.string.account_info, UIUtils.formatAccount(mHostInfo.getAccount())));
        TextView tvHeaderExpire = mView.findViewById(R.id.tv_header_expire);
        String expireTimeStamp = mHostInfo.getExpiredate_timestamp();
        // The presenter builds the expiry text from the host's expiry timestamp and the native
        // client.
        tvHeaderExpire.setText(getString(R.string.expire_data, presenter.getExpireData(expireTimeStamp, mClientJNI)));
        View btnEditHostname = mView.findViewById(R.id.btn_edit_hostname);
        btnEditHostname.setOnClickListener(this);

        layout_loading = mView.findViewById(R.id.layout_loading);
        layout_loading.setOnClickListener(this);
        // From this point on, updatePluginEvent and updateConnectedList are accepted.
        mInitialized = true;

        //保证只有一条登录帐号信息
        ArrayList<String> keyCodes = getAccountManager().getAllKeyCode();
        // Every stored key code is deleted first, so the current host's code and fast code are the
        // only entry written afterwards.
        if (keyCodes.size() > 0) {
            for (String s : keyCodes) {
                getAccountManager().deleteAccountInfo(s);
            }
        }
        getAccountManager().addAccountInfo(mHostInfo.getCode(), mHostInfo.getFastcode());

        // These steps need the views bound above. The socket binding posts an upgrade check onto
        // mView, the loading dialog backs logout and rename, and the status image and popup use
        // bound views.
        initWebSocket();
        initLoadingDialog();
        updateLeftLevelName();
        // The initial status image comes from the native client's current logon status, because
        // updateServiceStatus ignores a first report of 0.
        setHostStatusImage(mClientJNI.getLogonStatus());
        showNotificationDialog();
        initUUProPopup();
    }

    /**
     * 初始化关闭动画
     */
    private void initCloseAnim() {
        // close_anim turns the arrow from 0 to 180 degrees and open_anim from 180 to 360, so two
        // clicks bring it back to the same visual angle.
        ObjectAnimator close_anim = ObjectAnimator.ofFloat(closeArrow, "rotation", 0F, 180F);
        ObjectAnimator open_anim = ObjectAnimator.ofFloat(closeArrow, "rotation", 180F, 360F);
        //动画向上推移且更改父Layout的高度
        int height = UIUtils.dp2px(53, getActivity());
        // Example: if dp2px gives 159 px, a first click on a 400 px panel animates its height from
        // 400 to 159 over 350 ms while the arrow turns. The next click animates from 159 back to
        // 400.
        closeArrow.setOnClickListener(v -> {
            if (isAnimatorEnd) {
                isAnimatorEnd = false;
                // viewHeight is read once, on the first click, when openView is already laid out
                // at full height.
                if (viewHeight <= 0) {
                    viewHeight = openView.getHeight();
                }
                if (!isOpen) {
                    isOpen = true;
                    // On every frame, the height animator rewrites openView's RelativeLayout
                    // params.
                    ValueAnimator anim = ValueAnimator.ofInt(viewHeight, height);
                    anim.addUpdateListener(valueAnimator -> {
                        int currentValue = (Integer) valueAnimator.getAnimatedValue();
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) openView.getLayoutParams();
                        lp.height = currentValue;
                        openView.setLayoutParams(lp);
                    });
                    // isAnimatorEnd is reset when the rotation animator ends. The rotation shares
                    // the set's 350 ms duration with the height animator, so both finish together.
                    close_anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            isAnimatorEnd = true;
                        }
                    });
                    AnimatorSet set = new AnimatorSet();
                    set.setDuration(350);
                    set.playTogether(close_anim, anim);
                    set.start();
                } else {
                    ValueAnimator anim = ValueAnimator.ofInt(height, viewHeight);
                    anim.addUpdateListener(valueAnimator -> {
                        int currentValue = (Integer) valueAnimator.getAnimatedValue();
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) openView.getLayoutParams();
                        lp.height = currentValue;
                        openView.setLayoutParams(lp);
                    });
                    open_anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isAnimatorEnd = true;
                        }
                    });
                    AnimatorSet set = new AnimatorSet();
                    set.setDuration(350);
                    set.playTogether(open_anim, anim);
                    set.start();
                    isOpen = false;
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * 初始化自定义版本
     */
    private void initCustomPackage() {
        // Only customized builds change anything here; otherwise every menu row keeps its layout
        // visibility.
        if (Customization.getInstance().isCustomizable()) {
            contract_us_view.setVisibility(View.GONE);
            if (Customization.getInstance().isHideAccessibilityService())
                btnAncillaryService.setVisibility(View.GONE);
            if (Customization.getInstance().isHideResetPwd() && Customization.getInstance().isHideAcceptRequestNeedPwd() && Customization.getInstance().isHideRefreshAccessPwd())//重置密码、请求需密码、刷新密码都隐藏时，过滤掉安全访问设置菜单项
                btnSetPassword.setVisibility(View.GONE);
            if (Customization.getInstance().isHideRefreshAccessPwd())
                mView.findViewById(R.id.tv_code_hint).setVisibility(View.GONE);
            mView.findViewById(R.id.header_view).setBackgroundColor(getActivity().getResources().getColor(R.color.header_background));
            // Without fast-code access, the code panel becomes INVISIBLE rather than GONE, so it
            // still takes up its space.
            if (!Customization.getInstance().isSupportFastCodeAccess()) {
                mView.findViewById(R.id.fastcode_ui_open_view).setVisibility(View.INVISIBLE);
                mView.findViewById(R.id.tip_view).setVisibility(View.GONE);
            }

            if (Customization.getInstance().isHideSuggestItem()) btnSuggest.setVisibility(View.GONE);

            if (Customization.getInstance().isHideAboutItem()) btnAbout.setVisibility(View.GONE);
            if (Customization.getInstance().isHideLogout()) btnLogout.setVisibility(View.GONE);
            if (Customization.getInstance().isHideShowLog()) btnShowLog.setVisibility(View.GONE);
            if (Customization.getInstance().isHideConnectDevice())
                connected_tips.setVisibility(View.GONE);
            if (Customization.getInstance().isHideHelpItem())
                btnHelp.setVisibility(View.INVISIBLE);
            if (Customization.getInstance().isHideRenew())
                btnRenew.setVisibility(View.GONE);
            //自启动
            if (!Customization.getInstance().isAutoRun()) {
                // The customization's auto-run choice is written to storage and overrides what the
                // user saved. The auto-launch toggle in initView reads it afterwards.
                UIUtils.saveAutoStartState(getActivity(), false);
                autoRunView.setVisibility(View.GONE);
            } else {
                UIUtils.saveAutoStartState(getActivity(), true);
            }
        }
    }

    /**
     * 初始化加载对话框
     */
    private void initLoadingDialog() {
        // Sets a default 30 s timeout and logout tips; showLoadingDialog overwrites both on every
        // show.
        mLoadingDialog = new LoadingDialog(getActivity());
        mLoadingDialog.setTimeOut(30 * 1000);
        // A timeout calls back onTimeOut, which disposes the logout work.
        mLoadingDialog.setOnTimeoutListener(this);
        mLoadingDialog.setTips(R.string.logout);
    }

    private void initUUProPopup() {
        uuProConnectedPopup = new UUProConnectedPopup(getActivity());
        // Closing the popup always removes the dimming that showAlpha(true) added.
        uuProConnectedPopup.setOnDismissListener(() -> showAlpha(false));
        uuProConnectedPopup.setOnBleConnectedListener(new OnBleConnectedImpl() {

            @Override
            public void onSuccess(BleDevice bleDevice) {
                showUUProView();
            }

            @Override
            public void onFail(int errorCode) {
                hideUUProView();
                // Only the Bluetooth-off error gets its dialog. Other failures just hide the view.
                if (BleException.ERROR_CODE_BLUETOOTH_OFF == errorCode) {
                    showDialogConfirm(R.string.uupro_connect_error_bluetooth_close);
                }
            }

            @Override
            public void onDisConnect(boolean isActive, int errorCode) {
                hideUUProView();
                // Only the two listed disconnect codes show a toast. Every disconnect hides the
                // view and records the event.
                if (errorCode == BluetoothConnectUtils.UUPRO_DISCONNECT_STATUS_EIGHT
                        || errorCode == BluetoothConnectUtils.UUPRO_DISCONNECT_STATUS_TWENTY_TWO) {
                    showToast(getString(R.string.uupro_disconnect_error_tip));
                }
                StatisticUtil.sendSensorEvent("UUPro", "uupro_断开");

            }

            @Override
            public void onPairedNotConnected() {

                // A device that is bonded but not connected sends the user to the system Bluetooth
                // settings.
                getActivity().startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            }

            @Override
            public void onShowLowBuildToSetting() {
                // The popup content is switched first. The popup is opened only if it is not
                // already showing, so a visible popup just changes its content.
                if (uuProConnectedPopup != null) {
                    uuProConnectedPopup.showLowBuildToSetting();
                }

                if (uuProConnectedPopup != null && !uuProConnectedPopup.isShowing()) {
                    showUUProPopup();
                }
            }

            @Override
            public void onShowBuyUUProView() {
                if (uuProConnectedPopup != null) {
                    uuProConnectedPopup.showBuyUUProView();
                }

                if (uuProConnectedPopup != null && !uuProConnectedPopup.isShowing()) {
                    showUUProPopup();
                }
            }
        });
    }

    /**
     * 绑定websocket
     */
    private void initWebSocket() {
        // Binds the notification socket with the presenter's upgrade listener. The upgrade check
        // is posted to mView, so it runs later on the UI thread, after initView has returned.
        NotificationSocketUtils.getInstance().bindSocket(mActivity,presenter.getUpgradeListener());
        mView.post(()-> presenter.checkVersionUpgrade(getActivity()));
    }

    /**
     * 显示通知栏权限弹出框
     */
    private void showNotificationDialog() {
        LogUtil.i(TAG, "showNotificationDialog>>>" + NotificationManagerUtils.isNotificationEnabled(getActivity()));
        // The notification prompt comes first. The background-permission check runs now only when
        // notifications are already enabled; otherwise it runs after that prompt is dismissed.
        if (!NotificationManagerUtils.isNotificationEnabled(getActivity())) {
            showCustomDialog(FLAG_NOTIFICATION);
        } else {
            //检测后台权限
            checkBackGroundPermission();
        }

        // The static listener is replaced each time this method runs, so requests go to the most
        // recently set up screen.
        LocalSocketService.setOnFastCodeRequestListener(new IFastCodeRequestListener() {
            @Override
            public void onDismissRequest() {
                if (mCustomDialogInfo != null) {
                    mCustomDialogInfo.dismiss();
                }
            }

            @Override
            public void showRequestDialog(long time, String name) {
                // The first request builds and shows the dialog. Later calls reuse it, refresh the
                // title and countdown, and show it again if it was dismissed.
                if (mCustomDialogInfo == null)
                    initRequestDialog(name);
                updateRequestRejectTips(name, time);
                if (mCustomDialogInfo != null && !mCustomDialogInfo.isShowing())
                    mCustomDialogInfo.show();
            }
        });
    }

    private void checkBackGroundPermission() {
        //检测后台权限
        if (AppOpsPermissionUtils.isBackgroundStatyPermission(getActivity()) == 1) {
            // The background-permission prompt appears only when isBackgroundStatyPermission
            // returns 1.
            showCustomDialog(FLAG_BACKGROUND_PERMISSION);
        }
    }

    private void initRequestDialog(String name) {
        if (mCustomDialogInfo == null)
            mCustomDialogInfo = new CustomDialog(getActivity());
        // An empty name falls back to the app name as the title.
        mCustomDialogInfo.setTitleText(TextUtils.isEmpty(name) ? getString(R.string.sunlogin_app_name) : name);
        mCustomDialogInfo.setMessageText(getString(R.string.request_tips_info));
        mCustomDialogInfo.setOKText(getString(R.string.accept));
        // Both buttons dismiss the dialog, which fires the completion report in the dismiss
        // listener, and then pass the choice to the native client.
        mCustomDialogInfo.setPositiveButton((dialog, which) -> {
            mCustomDialogInfo.dismiss();
            mClientJNI.acceptFastCodeRequest();
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        mCustomDialogInfo.setNegativeButton((dialog, which) -> {
            mCustomDialogInfo.dismiss();
            mClientJNI.rejectFastCodeRequest();
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });

        // Runs on every dismissal, whether from accept, reject or onDismissRequest. It reports the
        // request as complete and clears the socket's connect status.
        mCustomDialogInfo.setOnDismissListener(dialogInterface -> {
            LocalSocketService.sendRequestComplete();
            NotificationSocketUtils.getInstance().setConnectStatus(false);
        });
        if (mCustomDialogInfo != null) {
            mCustomDialogInfo.show();
        }
    }

    private void updateRequestRejectTips(String name, long time) {
        if (mCustomDialogInfo != null) {
            mCustomDialogInfo.setTitleText(TextUtils.isEmpty(name) ? getString(R.string.sunlogin_app_name) : name);
            // Example: a time of 12 sets the cancel button to the localized reject text followed
            // by "(12s)".
            mCustomDialogInfo.setCancelText(getString(R.string.reject) + "(" + time + "s)");
        }
    }

    @Override
    public void updatePluginEvent(PluginStatus pluginStatus) {
        LogUtil.i("SunloginClient", "MainUIView.updatePluginEvent" + pluginStatus);
        // Plugin events that arrive before initView finishes are dropped, including the socket
        // status update at the end.
        if (!mInitialized) return;

        // Status 1 counts as connected; any other value is handled as a close.
        if (pluginStatus.getStatus() == 1) {
            if (PluginName.PLUGIN_DESKTOP.getName().equals(pluginStatus.getPluginName())) {
                // When a desktop plugin connects while the screen is off, the application starts
                // its screen and lock service before the connected status is broadcast.
                PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                if (pm != null && !pm.isScreenOn()) {
                    getApplication().startScreenAndLockService();
                }
                MCDReceiverPermissionUtils.sendConnectStatus(getActivity(), true);
            }
        } else {
            // On close, the camera plugin closes the camera. The desktop plugin closes the black
            // screen, asks the presenter to disconnect with an empty release IP, and broadcasts
            // the disconnected status. Other plugins get no action here.
            if (PluginName.PLUGIN_CAMERA.getName().equals(pluginStatus.getPluginName())) {
                CameraCapture.getInstance().closeCamera();
            } else if (PluginName.PLUGIN_DESKTOP.getName().equals(pluginStatus.getPluginName())) {
                //关闭黑幕
                BlackScreenManager.getInstance().closeBlackScreen();
                //关闭插件
                presenter.disconnectPlugin("", pluginStatus.getPluginName(), pluginStatus.getIndex(), mClientJNI);
                MCDReceiverPermissionUtils.sendConnectStatus(getActivity(), false);
            }
        }

        // For every accepted event, whichever plugin it concerns, the socket connect status is set
        // to whether the status was 1.
        NotificationSocketUtils.getInstance().setConnectStatus(pluginStatus.getStatus() == 1);
    }

    @Override
    protected void setStatusBar(View view) {
        StatusBarUtil.setTranslucentForImageView(getActivity(), 0, null);
        StatusBarUtil.setTranslucentForDrawerLayout(getActivity(), mDrawerLayout, 0);
    }

    //隐藏uupro连接弹窗
    private void hideUUProConnectedLoading() {
        // Does nothing before the dialog is created or while it is closed.
        if (mConnectDialog != null && mConnectDialog.isShowing()) {
            mConnectDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from the drawer and the main screen all land here. Each branch opens its screen
        // or runs its action, and trackViewOnClick then records the click.
        switch (v.getId()) {
            case R.id.btn_edit_hostname:
                showEditDialog(FLAG_CHANGE_HOSTNAME);
                StatisticUtil.sendSensorEvent("菜单栏", "菜单栏_修改设备名");
                break;
            case R.id.tab_button_contract_us:
                // The contact screen needs an active network; without one, only a toast is shown.
                if (NetWorkUtil.hasActiveNet(getActivity()))
                    startFragment(ContactUsUI.class, null);
                else
                    showToast(R.string.set_network);
                break;
            case R.id.menu_button:
                mDrawerLayout.openDrawer(Gravity.LEFT);
                TruckMessageUtils.onEvent(getActivity(), "_main_menu");
                break;
            case R.id.tab_button_setAccessPwd:
                startFragment(SecurityAccessUI.class, null);
                TruckMessageUtils.onEvent(getActivity(), "_main_set_access_password");
                StatisticUtil.sendSensorEvent("菜单栏", "菜单栏_安全访问设置");
                break;
            case R.id.tab_button_logout:
                // Account logins go through the password dialog first; other login types log out
                // at once.
                String loginType = getConfig().GetAccountInfo(Config.ACCOUNTFIELD.LOGIN_TYPE);
                logout(loginType.equals("login_account"));
                TruckMessageUtils.onEvent(getActivity(), "_main_logout");
                StatisticUtil.sendSensorEvent("菜单栏", "菜单栏_退出");
                break;
            case R.id.tab_button_showLog:
                startFragment(LookupLogUI.class, null);
                TruckMessageUtils.onEvent(getActivity(), "_main_log_button");
                StatisticUtil.sendSensorEvent("菜单栏", "菜单栏_主机日志");
                break;
            case R.id.tab_button_suggest:
                startFragment(AdviceFeedBackUI.class, null);
                TruckMessageUtils.onEvent(getActivity(), "_main_suggest_button");
                StatisticUtil.sendSensorEvent("菜单栏", "菜单栏_反馈");
                break;
            case R.id.tab_button_setParam:
                startFragment(AdvancedSettingsUI.class, null);
                TruckMessageUtils.onEvent(getActivity(), "_main_set_param");
                StatisticUtil.sendSensorEvent("菜单栏", "菜单栏_高级设置");
                break;
            case R.id.tv_help://帮助
                // System-signed builds open an external help page instead of the in-app help
                // fragment, and they send no statistics.
                if (ContextHolder.isSystemSignature()) {
                    UIUtils.redirectURL("http://help.vendor.example/guide", SunloginApplication.getApp());
                } else {
                    startFragment(HelpFragment.class, null);
                    TruckMessageUtils.onEvent(getActivity(), "_main_help");
                    StatisticUtil.sendSensorEvent("主界面", "主界面_帮助");
                }
                break;
            case R.id.tab_button_about:
                startFragment(AboutSettingUI.class, null);
                TruckMessageUtils.onEvent(getActivity(), "_main_about");
                StatisticUtil.sendSensorEvent("菜单栏", "菜单栏_关于向日葵");
                break;
            case R.id.btn_renew:
                // An empty renew URL from host info falls back to Api.URL_RENEW. For account
                // logins, WebViewUtils.loginUrl wraps the URL with the stored name and password.
                String url = TextUtils.isEmpty(mHostInfo.getRenewUrl()) ? Api.URL_RENEW : mHostInfo.getRenewUrl();
                if (isAccountLogin) {
                    Config config = getConfig();
                    url = WebViewUtils.loginUrl(url, config.GetAccountInfo(Config.ACCOUNTFIELD.NAME), config.GetAccountInfo(Config.ACCOUNTFIELD.PSWD));
                }
                UIUtils.redirectURL(url, getActivity());
                TruckMessageUtils.onEvent(getActivity(), "_main_renew");
                StatisticUtil.sendSensorEvent("主界面", "主界面_续费");
                break;
            case R.id.tv_ancillary_service:
                startFragment(AncillaryServiceSettingsUI.class, null);
                StatisticUtil.sendSensorEvent("菜单栏", "菜单栏_辅助服务");
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only user presses count, so setChecked calls from code and from the dialogs do not
        // re-enter the switch.
        if (buttonView.isPressed()) {
            switch (buttonView.getId()) {
                case R.id.tdb_auto_launch:
                    // Turning a switch on is undone at once and replaced by a confirm dialog; only
                    // the dialog's positive button sets the switch and saves the state. Turning a
                    // switch off saves immediately.
                    if (isChecked) {
                        mTdbAutoLaunch.setChecked(false);
                        showCustomDialog(FLAG_SELF_START);
                    } else {
                        StatisticUtil.sendSensorEvent("菜单栏", "菜单栏_自启动", "关闭");
                        UIUtils.saveAutoStartState(getActivity(), false);
                    }
                    TruckMessageUtils.onEvent(getActivity(), "_main_self_start");
                    break;
                case R.id.tdb_save_flow:
                    if (isChecked) {
                        mTdbSaveFlow.setChecked(false);
                        showCustomDialog(FLAG_FLOW_SAVE);
                    } else {
                        StatisticUtil.sendSensorEvent("菜单栏", "菜单栏_省流量模式", "关闭");
                        //关闭流量模式
                        SPUtils.putBoolean("is_low_traffic", false, getActivity());
                        mTdbSaveFlow.setChecked(false);
                    }
                    TruckMessageUtils.onEvent(getActivity(), "_main_save_flow");
                    break;
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
    }

    /*
    * 更新主机名
    * */
    private void showEditDialog(final int flag) {
        mEditDialog = new EditDialog(getActivity());
        // Example: a 25-character current name is cut to its first 20 characters for the editor,
        // and the unchanged-name check below compares against that cut value.
        hostName = mHostName.getText().toString();
        if (flag == FLAG_CHANGE_HOSTNAME) {
            if (!TextUtils.isEmpty(hostName) && hostName.length() > 20)
                hostName = hostName.substring(0, 20);
            mEditDialog.setChangeHostName();
            mEditDialog.setEditText(hostName);
        }
        // One listener serves both rename and the logout password check. It branches on the flag
        // captured when the dialog was built.
        mEditDialog.setOnEditDialogButtonClickListener(() -> {
            if (flag == FLAG_CHANGE_HOSTNAME) {
                newName = mEditDialog.getEditText();
                if (TextUtils.isEmpty(newName)) {
                    showToast(R.string.hostname_is_empty);
                } else {
                    // Rename rules: empty input and an unchanged name each show a toast. A changed
                    // name is sent only when a network is active, which also closes the dialog;
                    // without a network the dialog stays open.
                    if (!TextUtils.isEmpty(newName) && newName.equals(hostName)) {
                        showToast(R.string.hostname_no_change);
                    } else {
                        if (NetWorkUtil.hasActiveNet(getActivity())) {

                            // The presenter performs the rename, and updateHostName later reads
                            // newName to refresh the labels.
                            presenter.updateHostName(mHostInfo, newName);
                            mEditDialog.dismiss();
                        } else {
                            showToast(R.string.NO_NETWORK);
                        }
                    }
                }
            } else if (flag == FLAG_LOGOUT) {
                String pwd = mEditDialog.getEditText();
                String password = getConfig().GetAccountInfo(Config.ACCOUNTFIELD.PSWD);
                // Logout requires the typed password to match the stored one exactly. A match
                // closes the dialog and logs out; a mismatch shows the inline error and keeps the
                // dialog open.
                if (!TextUtils.isEmpty(pwd) && pwd.equals(password)) {
                    mEditDialog.showPasswordError(false);
                    mEditDialog.dismiss();
                    logout(false);
                } else {
                    mEditDialog.showPasswordError(true);
                }
                hideSoftInput();
            }
        });
        if (!mEditDialog.isShowing())
            mEditDialog.show();
    }

    /*
     * 弹出对话框
     * */
    private void showCustomDialog(final int flag) {
        // A new dialog is built for each call. The flag chooses the title, message and button
        // texts, and the button and dismiss handlers capture it.
        mCustomDialog = new CustomDialog(getActivity());
        if (flag == FLAG_FLOW_SAVE) {
            mCustomDialog.setTitleText(getString(R.string.flow_save_title));
            mCustomDialog.setMessageText(getString(R.string.flow_save_message));
            mCustomDialog.setOKText(getString(R.string.open));
        } else if (flag == FLAG_SELF_START) {
            mCustomDialog.setTitleText(getString(R.string.self_start_title));
            mCustomDialog.setMessageText(getString(R.string.self_start_message));
            mCustomDialog.setOKText(getString(R.string.open));
        } else if (flag == FLAG_NOTIFICATION) {
            mCustomDialog.setMessageText(getString(R.string.request_notification_permission, getString(R.string.sunlogin_app_name)));
            mCustomDialog.setOKText(getString(R.string.allow));
            mCustomDialog.setCancelText(getString(R.string.next_tip));
        } else if (flag == FLAG_BACKGROUND_PERMISSION) {
            mCustomDialog.setMessageText(getString(R.string.request_start_background_permission, getString(R.string.sunlogin_app_name)));
            mCustomDialog.setOKText(getString(R.string.allow));
            mCustomDialog.setCancelText(getString(R.string.next_tip));
        }
        // Positive actions by flag: flow save stores "is_low_traffic" as true and checks its
        // switch, self start checks and saves auto start, and the two permission flags open the
        // matching system settings.
        mCustomDialog.setPositiveButton((dialog, which) -> {
            if (flag == FLAG_FLOW_SAVE) {
                SPUtils.putBoolean("is_low_traffic", true, getActivity());
                mTdbSaveFlow.setChecked(true);
                StatisticUtil.sendSensorEvent("菜单栏", "菜单栏_省流量模式", "开启");
            } else if (flag == FLAG_SELF_START) {
                mTdbAutoLaunch.setChecked(true);
                UIUtils.saveAutoStartState(getActivity(), true);
                StatisticUtil.sendSensorEvent("菜单栏", "菜单栏_自启动", "开启");
            } else if (flag == FLAG_NOTIFICATION) {
                NotificationManagerUtils.openNotificationSettings(getActivity());
            } else if (flag == FLAG_BACKGROUND_PERMISSION) {
                AppOpsPermissionUtils.toPermissionSetting(getActivity());
            }
            if (flag == FLAG_FLOW_SAVE) {
                StatisticUtil.sendSensorEvent("菜单栏", "菜单栏_省流量模式_开启", "确认");
            }
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });

        mCustomDialog.setNegativeButton((dialog, which) -> {
            if (flag == FLAG_FLOW_SAVE) {
                StatisticUtil.sendSensorEvent("菜单栏", "菜单栏_省流量模式", "关闭");
                StatisticUtil.sendSensorEvent("菜单栏", "菜单栏_省流量模式_开启", "取消");
            } else if (flag == FLAG_SELF_START) {
                StatisticUtil.sendSensorEvent("菜单栏", "菜单栏_自启动", "关闭");
            }
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });

        // The background-permission check waits until the notification dialog closes, whichever
        // button closed it.
        mCustomDialog.setOnDismissListener(dialog -> {
            if (flag == FLAG_NOTIFICATION) {
                //检测后台权限
                checkBackGroundPermission();
            }
        });

        if (!mCustomDialog.isShowing())
            mCustomDialog.show();
    }

    private void hideCustomDialog() {
        if (mCustomDialog != null && mCustomDialog.isShowing()) {
            mCustomDialog.dismiss();
        }
    }

    /*
     * 设置设备状态
     * */
    private void setHostStatusImage(int status) {
        // Both branches load the same service icon URL. Status 1 uses the normal load options, and
        // any other value uses the offline options.
        if (status == 1) {
            ImageLoader.getInstance().displayImage(mHostInfo.getServiceIcon(), mHostStatusImage,
                    ImageLoaderOptionUtils.getImageLoadOption(ImageLoaderOptionUtils.getDefaultServiceIcon()));
        } else {
            ImageLoader.getInstance().displayImage(mHostInfo.getServiceIcon(), mHostStatusImage,
                    ImageLoaderOptionUtils.getOfflineImageLoadOption(ImageLoaderOptionUtils.getDefaultServiceIcon()));
        }
    }

    /*
     * 显示服务等级名称
     * */
    private void updateLeftLevelName() {
        // A service level of "0" or empty gets dark text; any other value gets white text. The
        // background drawable comes from ExpireStatus for the same level.
        if ("0".equals(serviceLevel) || TextUtils.isEmpty(serviceLevel)) {
            left_head.setTextColor(getActivity().getResources().getColor(R.color.dark));
        } else {
            left_head.setTextColor(getActivity().getResources().getColor(R.color.white));
        }
        int background = ExpireStatus.getImageLevelBg(serviceLevel);
        left_head.setBackgroundResource(background);
        left_head.setText(mHostInfo.getServiceName());
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Repositions the control view after rotation or any other configuration change.
        setUUProViewLocation();
    }

    /*
     * 更新主机信息
     * */
    @Override
    public void updateHostName() {
        // Shows and stores the name the user typed, which showEditDialog left in newName.
        mHostName.setText(newName);
        mName.setText(newName);
        ConfigUtils.setConfig("hostname", newName);
    }

    /*
     * 更新服务器状态
     *
     * */
    @Override
    public void updateServiceStatus(int errorCode, int status) {
        LogUtil.i("SunloginClient", "service status changed, errorCode= " + errorCode + " ;status= " + status + " mStatus=== " + mStatus);
        // Repeated reports of the same status are ignored, so the loading view and icon change
        // only on transitions.
        if (mStatus == status) return;
        mStatus = status;
        // Example: starting from 0, status 1 hides the loading layout and shows the normal icon. A
        // later 3 or 2 shows the loading layout again with the offline icon. Any other value only
        // updates mStatus.
        if (mStatus == 1) {
            switchLoading(false);
            setHostStatusImage(1);
        } else if (mStatus == 0) {
            switchLoading(true);
            setHostStatusImage(0);
        } else if (mStatus == 3
                || 2 == mStatus) {
            switchLoading(true);
            setHostStatusImage(0);
        }
    }


    /*
     *
     *
     * 显示connect列表
     * */
    @Override
    public void updateConnectedList(List<ConnectItem> controllers) {
        if (!mInitialized) return;
        // The list is replaced by the controllers in this report, not merged with them.
        mControllerList.clear();
        mControllerList.addAll(controllers);
        if (null == mListView) return;
        mListView.setVisibility(View.VISIBLE);
        closeArrow.setVisibility(View.VISIBLE);
        connected_tips.setVisibility(View.GONE);
        setHostStatusImage(1);
        // Each update broadcasts the wake intent and records that hideList must release it.
        getActivity().sendBroadcast(new Intent("com.brivatia.sunlogin.service.wake"));
        isWakeToRelease = true;
        // The adapter is created on the first update, with this fragment as swipe listener, and
        // refreshed on later updates.
        if (null != mAdapter) {
            mAdapter.refreshAdapter(mControllerList);
        } else {
            mAdapter = new SwipeListAdapter(getActivity(), mControllerList);
            mAdapter.setOnSwipeListener(this);
            mListView.setAdapter(mAdapter);//给ListView设置适配器
        }
    }

    //刷新验证码
    private void refreshFastCodePassword() {
        // A new random passcode is generated only when the native refresh frequency is 2 and no
        // controller is left. Callers run this right after the list empties.
        if (2 == mClientJNI.getRefreshPasswordFrequency() && isControlListEmpty()) {
            mClientJNI.setFastCodePassword(UIUtils.generateRandomFastCodePassword());
            fastcode_password.setText(mClientJNI.getFastCodePassword());
        }
    }

    private boolean isControlListEmpty() {
        return mControllerList == null || mControllerList.size() == 0;
    }

    /*
     * 隐藏列表
     * */
    @Override
    public void hideList() {
        LogUtil.i(TAG, "hideList>>>>>");

        // Returns if called before initView has bound the list.
        if (mListView == null)
            return;
        if (mControllerList != null) mControllerList.clear();

        refreshFastCodePassword();
        mListView.setVisibility(View.INVISIBLE);
        showConnectTips();
        closeArrow.setVisibility(View.INVISIBLE);
        // A collapsed panel is expanded again by replaying the arrow click.
        if (isOpen) {
            closeArrow.performClick();
        }
        setHostStatusImage(1);
        // Sends the release intent only while a wake intent is outstanding.
        if (isWakeToRelease) {
            getActivity().sendBroadcast(new Intent("com.brivatia.sunlogin.service.releaselock"));
            isWakeToRelease = false;
        }

        // Stops the Bluetooth looper request if one is running, and clears its flag.
        if(BluetoothOperationUtil.isStartLooper){
            BluetoothOperationUtil.stopLooperRequest();
            BluetoothOperationUtil.isStartLooper = false;
        }

    }

    @Override
    public void updateHostInfo() {
        // Once both labels are bound, they are set from the native client's current host name.
        if(null != mHostName && null!=mName){
            mHostName.setText(mClientJNI.getHostName());
            mName.setText(mClientJNI.getHostName());
        }
    }

    //切换连接服务器的加载状态
    private void switchLoading(boolean show) {
        // Returns if called before initView has bound the loading layout.
        if (layout_loading == null) return;
        if (show) {
            layout_loading.setVisibility(View.VISIBLE);
            connected_tips.setVisibility(View.GONE);
            // With a network, the animated loading drawable runs and the text says the server is
            // being connected. Without one, a warning icon and the network-settings text are shown
            // instead.
            if (NetWorkUtil.hasActiveNet(getActivity())) {
                img_loading.setBackgroundResource(R.drawable.progress_loading_anim);
                AnimationDrawable animation = (AnimationDrawable) img_loading.getBackground();
                tv_loading.setText(R.string.CONNECT_SERVER);
                // Starting only when not already running keeps repeated calls from restarting the
                // animation.
                if (animation != null && !animation.isRunning()) {
                    animation.start();
                }
            } else {
                img_loading.setBackgroundResource(R.drawable.icon_sigh);
                tv_loading.setText(R.string.set_network);
            }
        } else {
            // Hiding the loading layout brings back the connect tips, unless customization hides
            // them.
            showConnectTips();
            layout_loading.setVisibility(View.GONE);
        }
    }

    /**
     * Tips are never shown on builds whose customization hides connected devices.
     */
    private void showConnectTips() {
        if (!Customization.getInstance().isHideConnectDevice())
            connected_tips.setVisibility(View.VISIBLE);
    }


    @Override
    public void onCameraError(int errorCode) {
        LogUtil.i("SunloginClient", "MainUiView camera error:" + errorCode);
        if (mControllerList != null) {
            // Every listed camera controller is disconnected. The items stay in the list until a
            // later list update replaces it.
            for (ConnectItem c : mControllerList) {
                if (PluginName.PLUGIN_CAMERA.getName().equals(c.getPlugin())) {
                    disconnectPlugin(c);
                }
            }
        }
    }

    private void queryPrivacy(String account) {
        // The privacy query runs only for account logins on non-customized builds with a
        // presenter; every other case goes straight to the permission request.
        if (presenter != null && !Customization.getInstance().isCustomizable() && isAccountLogin) {
            presenter.queryPrivacy(account, getActivity());
        } else {
            requestPermission();
        }
    }

    private void agreePrivacy(String account) {
        // Permissions are requested before the agreement is reported to the presenter.
        requestPermission();
        if (presenter != null) {
            presenter.agreePrivacy(account, getActivity());
        }
    }

    @Override
    public void showPrivacyDialog(UserPolicy policy) {
        // Declining the updated policy logs out directly, without the password dialog. Agreeing
        // calls agreePrivacy for the stored account.
        new UserPolicyUpdateDialog(getActivity()).setNegativeButton((dialog, which) -> {
            logout(false);
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        }).setPositiveButton((dialog, which) -> {
            agreePrivacy(mAccount);
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        }).show(policy);
    }

    @Override
    public void initiatePermission() {
        requestPermission();
    }

    /**
     * Granted and denied both run doPermissionApply, so the Bluetooth accessory start and the log
     * manager follow whatever the user answers.
     */
    private void requestPermission() {
        // Example: with hasQ and hasR both true, Constant.requestPermissionsR is used; with hasQ
        // true and hasR false, requestPermissionsQ is used. Whenever hasQ is false, the base list
        // is used.
        AndPermission.with(getActivity()).runtime()
                .permission(BuildConfig.hasQ() ? BuildConfig.hasR() ? Constant.requestPermissionsR : Constant.requestPermissionsQ : Constant.requestPermissions)
                .onGranted(permissions -> doPermissionApply()).onDenied(permissions -> doPermissionApply())
                .start();
    }

    private void doPermissionApply() {
        // startUUPro checks isSupportUUPro itself; the application's log manager is then fetched.
        startUUPro();
        getApplication().getLogManager();
    }

    @Override
    public void onClick(ConnectItem connectItem, int position) {
        // A swipe action disconnects the controller, removes it from the shared list, may refresh
        // the passcode, and redraws the list. Any exception is printed and swallowed.
        try {
            if (null != mControllerList) {
                disconnectPlugin(connectItem);
                mControllerList.remove(connectItem);
                refreshFastCodePassword();
                mAdapter.refreshAdapter(mControllerList);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStartCapture() {
        // Once screen capture starts, the task is sent to the background after a one-second delay.
        moveToBackground();
    }

    @Override
    public void onStopCapture() {
    }

    private void moveToBackground(){
        // moveTaskToBack(true) moves the whole task, not only this activity. The delayed task uses
        // mActivity, captured in onCreate.
        getMainHandler().postDelayed(() -> mActivity.moveTaskToBack(true),1000);
    }

    private void startUUPro() {
        if (isSupportUUPro()) {
            // If no device is connected yet, the system's paired device is tried; if one is
            // already connected, the control view is shown.
            if (!BluetoothConnectUtils.isUUProConnected()) {
                connectSystemBondUUPro(); //连接系统中已配对的UU Pro
            } else {
                showUUProView(); //显示逗拍控制面板
            }
        }
    }

    /**
     * The callbacks are set before registration, so no broadcast reaches the receiver without a
     * listener.
     */
    private void registerBluetoothStateReceiver() {
        mBluetoothStateReceiver = new BluetoothStateReceiver();
        mBluetoothStateReceiver.setOnBluetoothStateListener(new BluetoothStateReceiver.OnBluetoothStateListener() {
            @Override
            public void onStateOn() {
                // When Bluetooth turns on, a reconnect to a system-paired device is attempted
                // unless one is already connected.
                if (!BluetoothConnectUtils.isUUProConnected()) {
                    connectSystemBondUUPro(); //连接系统中已配对的UU Pro
                }
            }

            @Override
            public void onStateOff() {
                // The state listener is notified only when no device upgrade is running; the
                // cleanup below runs in either case.
                if (!BleManager.getInstance().isUpgradeBleDevice()) {
                    if (getUUProStateListener() != null) {
                        getUUProStateListener().onUUProDisConnect();
                    }
                }

                BleManagerHelp.stateOff();
                hideUUProConnectedLoading();
                hideUUProConnectedPopup();
                hideUUProView();
            }

            @Override
            public void onDeviceConnect() {
                // Connect events are ignored while a device upgrade is in progress.
                if (BleManager.getInstance().isUpgradeBleDevice()) {
                    return;
                }

                if (mConnectDialog == null) {
                    mConnectDialog = new LoadingDialog(getActivity());
                    mConnectDialog.setTips(R.string.connected_uu_pro);
                }

                // The connect loading dialog is shown only when the popup is missing or its user
                // policy has not been agreed yet.
                if ((uuProConnectedPopup == null || !uuProConnectedPopup.isAgreeUserPolicy())
                        && mConnectDialog != null && !mConnectDialog.isShowing()) {
                    mConnectDialog.show();
                }

                // After 3000 ms, the system connection is checked: a connected device opens the
                // connect popup, and otherwise the loading dialog is simply hidden.
                getMainHandler().postDelayed(() -> {
                    receiveConnectedCallback();
                }, 3000);
            }

            @Override
            public void onDeviceDisConnect() {
                // These resets run even during an upgrade; the listener call, the connected flag
                // and the retry below do not.
                hideUUProConnectedLoading();
                OrayControlFactoryUtils.resetControlFactory();
                RemoteClientJNI.getInstance().setUUProConnectedStatus(BluetoothConnectUtils.UUPRO_DISCONNECT_STATUS);

                if (BleManager.getInstance().isUpgradeBleDevice()) {
                    return;
                }

                if (getUUProStateListener() != null) {
                    getUUProStateListener().onUUProDisConnect();
                }
                BluetoothConnectUtils.setUUProConnected(false);

                // A retry popup is offered unless forbidRetryConnected is set. The flag is then
                // cleared, so it applies to this one disconnect only.
                if (!BleManager.getInstance().forbidRetryConnected()) {
                    receiveDisConnectedCallback();
                }
                BleManager.getInstance().forbidRetryConnected(false);
            }

            @Override
            public void onDeviceBondNone() {
                hideUUProConnectedLoading();
                OrayControlFactoryUtils.resetControlFactory();
                BluetoothConnectUtils.setUUProConnected(false);
                RemoteClientJNI.getInstance().setUUProConnectedStatus(BluetoothConnectUtils.UUPRO_DISCONNECT_STATUS);

                // The popup stays open while it is changing relative mode; otherwise it is hidden.
                if (uuProConnectedPopup != null && !uuProConnectedPopup.isChangeRelativeMode()) {
                    hideUUProConnectedPopup();
                }
                hideUUProView();

            }
        });

        // The receiver is registered at most once until unregisterBluetoothStateReceiver clears
        // the tag.
        if (!mBlueToothReceiverTag) {
            mBlueToothReceiverTag = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

            getActivity().registerReceiver(mBluetoothStateReceiver, filter);
        }
    }

    private boolean isSupportUUPro() {
        // Non-customized builds always support the feature; customized builds support it only when
        // their support flag is set.
        return !Customization.getInstance().isCustomizable() || Customization.getInstance().isSupportUUProFunction();
    }

    /**
     * 连接系统蓝牙配对的UU Pro
     */
    private void connectSystemBondUUPro() {
        // A connected device opens the connect popup. Failing that, a bonded device opens the
        // paired-not-connected popup. With neither, nothing is shown.
        BluetoothDevice bleDevice = BluetoothConnectUtils.getSystemConnectedUUPro();
        if (bleDevice != null) {
            showUUProConnectedPopup(new BleDevice(bleDevice));
        } else if (BluetoothConnectUtils.getSystemBondUUPro() != null ){
            showUUProPairedNoConnectedPopup();
        }
    }

    /**
     * Android 系统蓝牙中配对了UU Pro
     */
    private void showUUProPairedNoConnectedPopup(){
        if (uuProConnectedPopup != null) {
            uuProConnectedPopup.setPairedNotConnectedTip();
        }

        // The popup and dimming are added only when the popup is not already showing; otherwise
        // only its tip changes.
        if (uuProConnectedPopup != null && !uuProConnectedPopup.isShowing()) {
            showUUProPopup();
            showAlpha(true);
        }
    }

    //连接系统已配对的UU Pro
    private void showUUProConnectedPopup(BleDevice bleDevice) {
        // Any loading dialog and any open popup are closed first, so the check below finds the
        // popup closed.
        hideUUProConnectedLoading();
        hideUUProConnectedPopup();

        if (uuProConnectedPopup != null && !uuProConnectedPopup.isShowing()) {
            uuProConnectedPopup.setPrepareConnectedDevice(bleDevice);

            // If the policy is already agreed, the device connects without showing the popup;
            // otherwise the popup is shown, dimmed, to ask for consent.
            if (uuProConnectedPopup.isAgreeUserPolicy()) {
                uuProConnectedPopup.autoConnectedUUPro();
            } else {
                showUUProPopup();
                showAlpha(true);
            }
        }
    }

    private void showUUProPopup(){
        // The popup is not shown while the download overlay linLoading is visible.
        if (linLoading.getVisibility() != View.VISIBLE) {
            uuProConnectedPopup.show(mView);
        }
    }

    private void hideUUProConnectedPopup() {
        if (uuProConnectedPopup != null && uuProConnectedPopup.isShowing()) {
            uuProConnectedPopup.dismiss();
        }
    }

    /**
     * UU Pro 连接成功回调
     */
    private void receiveConnectedCallback() {
        BluetoothDevice bleDevice = BluetoothConnectUtils.getSystemConnectedUUPro();
        if (bleDevice == null) {
            hideUUProConnectedLoading();
        } else {
            showUUProConnectedPopup(new BleDevice(bleDevice));
        }
    }

    /**
     * UU Pro 断开回调
     */
    private void receiveDisConnectedCallback() {
        // If no device is bonded, a disconnect shows nothing.
        BluetoothDevice device = BluetoothConnectUtils.getSystemBondUUPro();
        if (device == null) {
            return;
        }

        showUUProPairedNoConnectedPopup();
    }

    private void logout(boolean isAccount) {
        if (isAccount) {
            showEditDialog(FLAG_LOGOUT);
        } else {
            doLogout();
        }
    }

    /*
     * 退出登录
     * */
    private void doLogout() {
        // The loading dialog gets logout tips and a 15 s timeout. If it times out, onTimeOut
        // disposes this work and the screen stays as it is.
        showLoadingDialog(false);
        // Both success and error of the chained work call jumpLoginUIView, so a failing step still
        // leaves the main screen.
        logoutDisposable = Flowable.just(false).map(aBoolean -> {
            //disconnect all plugins and log out
            disconnectAllPlugin();
            // The native logout runs here; doLogout is then posted through the presenter.
            mClientJNI.logout();
            presenter.post(() -> mClientJNI.doLogout());
            // Clears the first-login flag, then removes the stored account entry and the
            // auto-login settings.
            getSystemProperty().setFirstLogin(false);
            getAccountManager().deleteAccountInfo(mHostInfo.getCode());
            presenter.clearAutoLoginConfig(mClientJNI, this);
            TruckMessageUtils.onProfileSignOff();
            return aBoolean;
        }).compose(SubscribeUtils.switchSchedulers()).subscribe(aBoolean -> jumpLoginUIView(), throwable -> jumpLoginUIView());
    }

    //跳转Login
    private void jumpLoginUIView() {
        // Dialogs are closed and the logon status removed before the login screen replaces this
        // one, with both bundle flags set.
        hideCustomDialog();
        dismissLoadingDialog();
        getApplication().removeLogonStatus();
        Bundle bundle = new Bundle();
        bundle.putBoolean("RELEASE_ALL_FRAGMENT", true);
        bundle.putBoolean("IS_LOGOUT", true);
        startFragment(LoginUIView.class, bundle, ANIMATION_OVERLAP_OUT_BOTTOM, true);
    }

    /**
     * 断开所有控制
     */
    private void disconnectAllPlugin() {
        // An empty list skips everything, including the passcode refresh.
        if (mControllerList != null && mControllerList.size() > 0) {
            for (ConnectItem connectItem : mControllerList) {
                disconnectPlugin(connectItem);
            }
            // The loop walks a snapshot, and the list is cleared only after every item has been
            // disconnected.
            mControllerList.clear();
            refreshFastCodePassword();
        }
    }

    private void disconnectPlugin(ConnectItem connectItem) {
        String releaseIp = connectItem.getReleaseIP();
        String plugin = connectItem.getPlugin();
        int index = connectItem.getIndex();
        // The session is closed first; the presenter then disconnects the plugin using the item's
        // release IP, plugin name and index.
        presenter.closePlugin(connectItem);//关闭未释放的session
        presenter.disconnectPlugin(releaseIp, plugin, index, mClientJNI);
    }

    /**
     * 显示正在处理
     */
    @Override
    public void showLoadingDialog(boolean rename) {
        // Example: rename true shows the renaming tips with a 30000 ms timeout; false shows the
        // logout tips with 15000 ms.
        if (mLoadingDialog != null) {
            mLoadingDialog.setTips(rename ? R.string.renaming : R.string.logout);
            mLoadingDialog.setTimeOut(rename ? 30 * 1000 : 15 * 1000);
            mLoadingDialog.show();
        }
    }

    /**
     * 恢复背景调用接口
     */
    @Override
    public void onResume() {
        super.onResume();
        // The status is re-read only while the loading layout is actually on screen.
        // updateServiceStatus still ignores it if it is unchanged.
        if (layout_loading != null && layout_loading.isShown()) {
            int logonStatus = mClientJNI.getLogonStatus();
            updateServiceStatus(mClientJNI.getLogonError(), logonStatus);
        }
        // The presenter refreshes the passcode first, so the label shows the value after that
        // refresh.
        presenter.refreshFastCodePassword(mClientJNI, getActivity());
        fastcode_password.setText(mClientJNI.getFastCodePassword());
    }

    /**
     * 关闭正在处理
     */
    @Override
    public void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismissLoadingDialog();
        }
    }

    @Override
    public void applyLoadingStatus(boolean downLoading) {
        // While downloading, the overlay is shown and the main content is made invisible. Dialogs
        // and the popup are closed so that nothing sits above the overlay.
        showLoadingView(downLoading);
        vMainContent.setVisibility(!downLoading ? View.VISIBLE : View.INVISIBLE);
    }

    private void showLoadingView(boolean downLoading) {
        if (downLoading) {
            hideCustomDialog();
            hideUUProConnectedPopup();
            linLoading.setVisibility(View.VISIBLE);
            downloadLoading.setVisibility(View.VISIBLE);
        } else {
            linLoading.setVisibility(View.INVISIBLE);
            downloadLoading.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2010 together with RESULT_OK continues the upgrade install.
        if (requestCode == 2010 && resultCode == Activity.RESULT_OK) {
            presenter.upgradeInstallContinue(getActivity());
        }
    }

    @Override
    public MainUIPresenter createPresenter() {
        return new MainUIPresenter();
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed, and the positive/negative dialog is shown instead of leaving.
        showDialog(DIALOG_ID_POSITIVE_NEGATIVE, null);
        return true;
    }

    @Override
    public void onTimeOut() {
        // Disposing the logout work stops its subscriber, so jumpLoginUIView is not called after a
        // timeout.
        showToast(R.string.request_time_out);
        SubscribeUtils.disposable(logoutDisposable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every plugin is disconnected and the presenter's listeners are removed from the native
        // client before the receiver and the socket upgrade are released.
        disconnectAllPlugin();
        if (mClientJNI != null) {
            presenter.removeListener(mClientJNI);
        }

        unregisterBluetoothStateReceiver();
        SubscribeUtils.disposable(logoutDisposable);
        NotificationSocketUtils.getInstance().cancelUpgrade();
        LogUtil.i(TAG, "onDestroy");
    }

    private void unregisterBluetoothStateReceiver(){
        // Unregisters only when registered, then clears the tag and the receiver, so a second call
        // does nothing.
        if (mBluetoothStateReceiver != null && mBlueToothReceiverTag) {
            mBlueToothReceiverTag = false;
            getActivity().unregisterReceiver(mBluetoothStateReceiver);
            mBluetoothStateReceiver = null;
        }
    }
}
