/*
 * Bottom-anchored popup that leads the user through linking a UU Pro Bluetooth device. It shows
 * the found device and asks for consent, which is stored as a usage agreement. It then checks the
 * system-level link, connects through BluetoothConnectUtils, reads the device mode and reports the
 * outcome to an OnBleConnectedImpl listener. Callers prepare a device with
 * setPrepareConnectedDevice, register a listener and call show. Each screen is drawn by one method
 * that sets every shared view and records in btnCommonType what the single common button does, and
 * onClick dispatches on that field.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.brivatia.sunlogin.interfaces.OnBleConnectedImpl;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.BluetoothConnectUtils;
import com.brivatia.sunlogin.util.BluetoothOperationUtil;
import com.brivatia.sunlogin.util.BuildConfig;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.OrayControlFactoryUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.wrapper.BleGattCallbackWrapper;
import com.brivatia.sunlogin.wrapper.BleWriteCallbackWrapper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 连接设备弹窗显示
 */
public class UUProConnectedPopup extends PopupWindow implements View.OnClickListener {
    /**
     * Values of btnCommonType; each is set only by the state method that draws the matching
     * screen, and onClick maps it to the common button's action.
     */
    private static final int CONNECT_FAILED_TYPE = 1;
    private static final int CONNECT_SUCCESS_TYPE = 2;
    private static final int PAIRED_NOT_CONNECTED_TYPE = 3;
    private static final int BUY_UUPRO_TYPE = 4;
    private static final int CONNECT_TO_SETTING = 5;
    /**
     * Used for layout inflation, resources and strings, URL redirects and starting the system
     * Bluetooth settings screen.
     */
    private Activity mContext;
    /**
     * Receives connection outcomes; every call to it is null-checked, so events that arrive before
     * setOnBleConnectedListener are dropped.
     */
    private OnBleConnectedImpl listener;
    private RelativeLayout rlClose;
    private TextView tvUUProTitle;
    private TextView tvUUProDesc;
    private ImageView ivUUProIcon;
    private View uuPrivacyView;
    private View loadingView;
    private TextView tvConnectTip;
    private LinearLayout llConnectBtn;
    private LinearLayout llConnectSuccess;
    private Button btnAgreeConnect;
    /**
     * Device chosen by setPrepareConnectedDevice; the agree and retry buttons do nothing while it
     * is null.
     */
    private BleDevice bleDevice;
    private Button btnCommon;
    /**
     * Selects what btn_common does; the default 0 matches none of the types, so a tap in that
     * state only records the click event.
     */
    private int btnCommonType;
    /**
     * Set when a device in touch-board mode was switched to relative mode on a build where hasN is
     * false and the BLE manager was torn down; cleared when the user taps through to Bluetooth
     * settings.
     */
    private boolean isChangeRelativeMode = false;

    public UUProConnectedPopup(Activity context) {
        this.mContext = context;
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
        // Inflated with no parent, so the width and height set on the popup above govern its size.
        View view = LayoutInflater.from(context)
                .inflate(
                        R.layout.uu_pro_connect_view,
                        null
                );
        rlClose = view.findViewById(R.id.closeView);
        tvUUProTitle = view.findViewById(R.id.uu_pro_connect_title);
        tvUUProDesc = view.findViewById(R.id.uu_pro_connect_desc);
        ivUUProIcon = view.findViewById(R.id.uu_pro_icon);
        uuPrivacyView = view.findViewById(R.id.uu_privacy_view);
        loadingView = view.findViewById(R.id.loading_view);
        tvConnectTip = view.findViewById(R.id.tv_connect);
        llConnectBtn = view.findViewById(R.id.ll_connect_btn);
        llConnectSuccess = view.findViewById(R.id.ll_connect_success);
        btnCommon = view.findViewById(R.id.btn_common);
        btnAgreeConnect = view.findViewById(R.id.btn_agree_connect);
        initListener(view);
        // Initial privacy-row visibility comes from the stored agreement, so users who already
        // agreed see no consent row.
        setPrivacyView();
        setContentView(view);
    }

    private void initListener(View view) {
        rlClose.setOnClickListener(this);
        btnCommon.setOnClickListener(this);
        btnAgreeConnect.setOnClickListener(this);
        view.findViewById(R.id.btn_not_agree_connect).setOnClickListener(this);
        view.findViewById(R.id.uu_privacy).setOnClickListener(this);
        ((CheckBox) view.findViewById(R.id.agree_uu_privacy)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            btnAgreeConnect.setEnabled(isChecked);
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        });
    }

    private void setPrivacyView() {
        boolean agreeUserPolicy = SPUtils
                .getBoolean(
                        "UU_PRO_USE_AGREEMENT",
                        false,
                        mContext
                );
        if (uuPrivacyView != null) {
            // INVISIBLE rather than GONE keeps the row's space, so the popup height does not
            // change when the row hides.
            uuPrivacyView.setVisibility(agreeUserPolicy ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; every branch, including the default, continues to the click
        // tracking at the end.
        switch (v.getId()) {
            case R.id.closeView:
            // Close and decline share one path, and both record a "disagree" event.
            case R.id.btn_not_agree_connect:
                dismiss();
                StatisticUtil.sendSensorEvent("UUPro", "uupro_连接客户端", "不同意");
                break;
            case R.id.btn_agree_connect:
                // Without a prepared device the tap only records the "agree" event.
                if (bleDevice != null) {
                    startConnected();
                }
                StatisticUtil.sendSensorEvent("UUPro", "uupro_连接客户端", "同意");
                break;
            case R.id.btn_common:
                // Retry after a failure reruns startConnected, which stores the agreement again
                // and rechecks the system-level link.
                if (btnCommonType == CONNECT_FAILED_TYPE) {
                    if (bleDevice != null) {
                        startConnected();
                    }
                } else if (btnCommonType == CONNECT_SUCCESS_TYPE) {
                    if (listener != null) {
                        listener.onSuccess(bleDevice);
                    }
                    dismiss();
                } else if (btnCommonType == PAIRED_NOT_CONNECTED_TYPE) {
                    if (listener != null) {
                        listener.onPairedNotConnected();
                    }
                } else if (btnCommonType == BUY_UUPRO_TYPE) {
                    String uuProUrl = "http://link.vendor.example/buy";
                    UIUtils.redirectURL(uuProUrl, mContext);
                    dismiss();
                    StatisticUtil.sendSensorEvent("UUPro", "uupro_购买");
                } else if (btnCommonType == CONNECT_TO_SETTING) {
                    // Cleared as the user leaves for the system Bluetooth settings screen, after
                    // which the popup closes.
                    isChangeRelativeMode = false;
                    mContext.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                    dismiss();
                }
                break;
            case R.id.uu_privacy:
                String url = "http://link.vendor.example/privacy";
                UIUtils.redirectURL(url, mContext);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Starts a user-initiated connection: stores the agreement, swaps the buttons for the loading
     * view, then branches on whether the OS already holds a link to the device. Precondition:
     * bleDevice is non-null, as both callers check.
     */
    private void startConnected() {
        // Written through the application context, so the flag outlives this popup and is what
        // isAgreeUserPolicy and later setPrivacyView calls read.
        SPUtils
                .putBoolean(
                        "UU_PRO_USE_AGREEMENT",
                        true,
                        ContextHolder.getContext()
                );
        llConnectBtn.setVisibility(View.GONE);
        btnCommon.setVisibility(View.GONE);
        uuPrivacyView.setVisibility(View.INVISIBLE);
        tvConnectTip.setText(R.string.connected_uu_pro);
        loadingView.setVisibility(View.VISIBLE);
        // If the BleDevice carries no platform device, nothing further runs and the loading view
        // stays shown.
        if (bleDevice.getDevice() != null) {
            boolean systemConnectedUUPro = BluetoothConnectUtils
                    .isSystemConnectedUUPro(bleDevice.getDevice());
            LogUtil.i(
                    "SunloginClient",
                    "UUProConnectedPopup>>>systemConnectedUUPro>>>" + systemConnectedUUPro
            );
            // Without a system-level link the paired-not-connected screen replaces the loading
            // view; with one, the GATT connection starts with results drawn on screen.
            if (!systemConnectedUUPro) {
                setPairedNotConnectedTip();
            } else {
                connectUUPro(false);
            }
        }
    }

    /**
     * Reads the same preference that startConnected writes; false until the user has agreed once.
     */
    public boolean isAgreeUserPolicy() {
        return SPUtils
                .getBoolean(
                        "UU_PRO_USE_AGREEMENT",
                        false,
                        ContextHolder.getContext()
                );
    }

    /**
     * Silent path: connects only if BluetoothConnectUtils recognises the device, and with
     * autoConnect true the failure and success screens are skipped, leaving results to the
     * listener.
     */
    public void autoConnectedUUPro() {
        if (BluetoothConnectUtils.isUUProDevice(bleDevice)) {
            connectUUPro(true);
        }
    }

    /**
     * Connects over GATT and handles the result in callbacks; autoConnect only decides whether
     * failure and success redraw this popup, while the listener is called in both cases.
     */
    private void connectUUPro(boolean autoConnect) {
        BluetoothConnectUtils
                .connectBluetooth(
                        bleDevice,
                        new BleGattCallbackWrapper() {
                            @Override
                            public void onDisConnected(
                                    boolean isActiveDisConnected,
                                    final BleDevice device,
                                    BluetoothGatt gatt,
                                    final int status
                            ) {
                                super.onDisConnected(isActiveDisConnected, device, gatt, status);
                                LogUtil.i("SunloginClient", "onDisConnected>>>status>>>" + status);
                                if (listener != null) {
                                    listener.onDisConnect(isActiveDisConnected, status);
                                }
                            }

                            @Override
                            public void onReconnect() {
                                super.onReconnect();
                                // A reconnect attempt shows the reconnect text and the spinner
                                // again; other views keep their current state.
                                tvConnectTip.setText(R.string.rconnected_uu_pro);
                                loadingView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                                LogUtil.i(
                                        "SunloginClient",
                                        "onConnectFail>>>" + exception.getDescription()
                                );
                                // The shared connected flag is cleared before the listener hears
                                // the error code, so a listener that reads it sees the failure.
                                BluetoothConnectUtils.setUUProConnected(false);
                                if (listener != null) {
                                    listener.onFail(exception.getCode());
                                }
                                if (!autoConnect) {
                                    connectFailedUI();
                                }
                            }

                            @Override
                            public void onConnectSuccess(
                                    final BleDevice bleDevice,
                                    BluetoothGatt gatt,
                                    final int status
                            ) {
                                // The GATT services must include the UU Pro characteristic; a
                                // device that connects but lacks it is not treated as connected,
                                // and the listener is asked to show the buy screen.
                                if (BluetoothConnectUtils.verifyUUProUniqueCharacteristic(gatt)) {
                                    // Uses the callback's device, which shadows the field;
                                    // listener.onSuccess in doConnectSuccess still passes the
                                    // field.
                                    BluetoothConnectUtils.setConnectedBleDevice(bleDevice);
                                    // When hasN is true, success is declared at once and the mode
                                    // read below only stores the mode and status; otherwise
                                    // success waits for the read result in each branch.
                                    if (BuildConfig.hasN()) {
                                        doConnectSuccess(autoConnect);
                                    }
                                    BluetoothOperationUtil
                                            .getUUProMode(new BleReadCallback() {
                                                @Override
                                                public void onReadSuccess(byte[] data) {
                                                    // A null or empty result stores no mode and does not
                                                    // send status 1 to the native client, but when hasN
                                                    // is false it still counts as success.
                                                    if (data != null && data.length > 0) {
                                                        boolean isUseTouchBoard;
                                                        byte mode = data[0];
                                                        LogUtil
                                                                .i(
                                                                        "SunloginClient",
                                                                        "getUUProMode>>>onReadSuccess>>>" + mode
                                                                );
                                                        // Mode byte 0 is stored as touch-board mode; any
                                                        // other value, for example 1, is stored as relative
                                                        // mode.
                                                        if (mode == 0) {
                                                            isUseTouchBoard = true;
                                                        } else {
                                                            isUseTouchBoard = false;
                                                        }
                                                        BluetoothOperationUtil
                                                                .saveUUProConnectedType(
                                                                        isUseTouchBoard ?
                                                                                "UU_PRO_USE_TOUCH_BOARD" :
                                                                                "UU_PRO_USE_RELATIVE_MODE"
                                                                );
                                                        // Tells the native client a UU Pro is connected; a
                                                        // read failure does the same, while an empty result
                                                        // skips it.
                                                        RemoteClientJNI
                                                                .getInstance()
                                                                .setUUProConnectedStatus(1);
                                                        // When hasN is false, touch-board mode is not kept:
                                                        // byte 1 is written to switch to relative mode, all
                                                        // BLE links are dropped, the manager is destroyed,
                                                        // and the listener shows the go-to-settings screen
                                                        // instead of success.
                                                        if (isUseTouchBoard && !BuildConfig.hasN()) {
                                                            byte[] modeData = new byte[1];
                                                            modeData[0] = 1;
                                                            // Set before the write, so isChangeRelativeMode
                                                            // reports true without waiting for a write result,
                                                            // which the plain wrapper callback does not act on.
                                                            isChangeRelativeMode = true;
                                                            BluetoothConnectUtils
                                                                    .changeUUProMode(
                                                                            modeData,
                                                                            new BleWriteCallbackWrapper()
                                                                    );
                                                            BleManager
                                                                    .getInstance()
                                                                    .disconnectAllDevice();
                                                            BleManager.getInstance().destroy();
                                                            if (listener != null) {
                                                                listener
                                                                        .onShowLowBuildToSetting();
                                                            }
                                                        } else if (!BuildConfig.hasN()) {
                                                            doConnectSuccess(autoConnect);
                                                        }
                                                    } else if (!BuildConfig.hasN()) {
                                                        doConnectSuccess(autoConnect);
                                                    }
                                                }

                                                @Override
                                                public void onReadFailure(BleException exception) {
                                                    // A failed mode read still counts as connected: the
                                                    // native client gets status 1 and, when hasN is
                                                    // false, success is declared with no stored mode.
                                                    RemoteClientJNI
                                                            .getInstance()
                                                            .setUUProConnectedStatus(1);
                                                    LogUtil
                                                            .e(
                                                                    "SunloginClient",
                                                                    "getUUProMode>>>onReadFailure>>>" + exception.getDescription()
                                                            );
                                                    if (!BuildConfig.hasN()) {
                                                        doConnectSuccess(autoConnect);
                                                    }
                                                }
                                            });
                                } else {
                                    // Connected but not verified: the flag is cleared and the
                                    // listener is told to show the buy screen; the popup is not
                                    // redrawn here.
                                    BluetoothConnectUtils.setUUProConnected(false);
                                    if (listener != null) {
                                        listener.onShowBuyUUProView();
                                    }
                                }
                            }
                        }
                );
    }

    /**
     * True from the touch-board to relative switch until the settings button is tapped.
     */
    public boolean isChangeRelativeMode() {
        return isChangeRelativeMode;
    }

    /**
     * Screen for the mode switch when hasN is false: the common button opens the system Bluetooth
     * settings. Like every state method, it sets all shared views so no earlier state shows
     * through.
     */
    public void showLowBuildToSetting() {
        btnCommonType = CONNECT_TO_SETTING;
        ivUUProIcon.setImageResource(R.drawable.uu_pro_icon);
        ivUUProIcon.setVisibility(View.VISIBLE);
        tvUUProTitle.setText(R.string.uu_pro_retry_connect_title);
        tvUUProTitle.setTextColor(mContext.getResources().getColor(R.color.text_color_33));
        tvUUProDesc.setText(R.string.uu_pro_retry_connect_desc);
        loadingView.setVisibility(View.GONE);
        rlClose.setVisibility(View.VISIBLE);
        llConnectBtn.setVisibility(View.GONE);
        llConnectSuccess.setVisibility(View.GONE);
        btnCommon.setVisibility(View.VISIBLE);
        btnCommon
                .setBackground(
                        mContext.getResources().getDrawable(R.drawable.button_ok_style)
                );
        btnCommon.setTextColor(mContext.getResources().getColor(R.color.white));
        btnCommon.setText(R.string.go_connect);
        uuPrivacyView.setVisibility(View.INVISIBLE);
    }

    /**
     * Marks the device connected and resets the control factory. It then shows the success screen
     * on the user path, or passes the prepared device straight to the listener on the auto path.
     * When hasN is true it runs before the mode read completes.
     */
    private void doConnectSuccess(boolean autoConnect) {
        BluetoothConnectUtils.setUUProConnected(true);
        OrayControlFactoryUtils.resetControlFactory();
        if (!autoConnect) {
            connectSuccessUI();
        } else {
            if (listener != null) {
                listener.onSuccess(bleDevice);
            }
        }
    }

    /**
     * Failure screen: a red title formatted with the app name and a retry button that reruns
     * startConnected.
     */
    private void connectFailedUI() {
        btnCommonType = CONNECT_FAILED_TYPE;
        ivUUProIcon.setImageResource(R.drawable.uu_pro_icon);
        ivUUProIcon.setVisibility(View.VISIBLE);
        tvUUProTitle
                .setText(
                        mContext
                                .getString(
                                        R.string.uu_pro_connect_failed_title,
                                        mContext
                                                .getString(R.string.sunlogin_app_name)
                                )
                );
        tvUUProTitle
                .setTextColor(mContext.getResources().getColor(R.color.text_red_color_37));
        tvUUProDesc.setText(R.string.uu_pro_connect_failed_desc);
        loadingView.setVisibility(View.GONE);
        rlClose.setVisibility(View.VISIBLE);
        llConnectBtn.setVisibility(View.GONE);
        llConnectSuccess.setVisibility(View.GONE);
        btnCommon.setVisibility(View.VISIBLE);
        btnCommon
                .setBackground(mContext.getResources().getDrawable(R.drawable.button_ok_style));
        btnCommon.setTextColor(mContext.getResources().getColor(R.color.white));
        btnCommon.setText(R.string.go_connect);
        uuPrivacyView.setVisibility(View.INVISIBLE);
    }

    /**
     * Success screen: hides the close control and the icon, so the only exit is the common button,
     * which calls listener.onSuccess before dismissing.
     */
    private void connectSuccessUI() {
        btnCommonType = CONNECT_SUCCESS_TYPE;
        ivUUProIcon.setVisibility(View.GONE);
        tvUUProTitle.setText(R.string.uu_pro_connected_title);
        tvUUProTitle.setTextColor(mContext.getResources().getColor(R.color.text_color_33));
        tvUUProDesc.setText(R.string.uu_pro_connected_content);
        loadingView.setVisibility(View.GONE);
        rlClose.setVisibility(View.INVISIBLE);
        llConnectBtn.setVisibility(View.GONE);
        llConnectSuccess.setVisibility(View.VISIBLE);
        btnCommon.setVisibility(View.VISIBLE);
        btnCommon
                .setBackground(
                        mContext.getResources().getDrawable(R.drawable.connect_bg_item)
                );
        btnCommon
                .setTextColor(
                        mContext.getResources().getColor(R.color.uu_pro_connected_color)
                );
        btnCommon.setText(R.string.i_know);
        uuPrivacyView.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns this so callers can chain it before show.
     */
    public UUProConnectedPopup setPairedNotConnectedTip() {
        btnCommonType = PAIRED_NOT_CONNECTED_TYPE;
        ivUUProIcon.setImageResource(R.drawable.uu_pro_icon);
        ivUUProIcon.setVisibility(View.VISIBLE);
        tvUUProTitle.setText(R.string.uu_pro_paired_title);
        tvUUProTitle.setTextColor(mContext.getResources().getColor(R.color.text_color_33));
        tvUUProDesc.setText(R.string.uu_pro_paired_desc);
        loadingView.setVisibility(View.GONE);
        rlClose.setVisibility(View.VISIBLE);
        llConnectBtn.setVisibility(View.GONE);
        llConnectSuccess.setVisibility(View.GONE);
        btnCommon.setVisibility(View.VISIBLE);
        btnCommon
                .setBackground(
                        mContext.getResources().getDrawable(R.drawable.connect_bg_item)
                );
        btnCommon
                .setTextColor(
                        mContext.getResources().getColor(R.color.uu_pro_connected_color)
                );
        btnCommon.setText(R.string.go_connect);
        uuPrivacyView.setVisibility(View.INVISIBLE);
        return this;
    }

    public void showBuyUUProView() {
        btnCommonType = BUY_UUPRO_TYPE;
        ivUUProIcon.setImageResource(R.drawable.icon_uupro_que);
        ivUUProIcon.setVisibility(View.VISIBLE);
        tvUUProTitle.setText(R.string.uu_pro_connected_title);
        tvUUProTitle.setTextColor(mContext.getResources().getColor(R.color.text_color_33));
        // The description is filled only when the device has a non-empty name; otherwise the
        // previous text stays.
        if (bleDevice != null && !TextUtils.isEmpty(bleDevice.getName())) {
            tvUUProDesc
                    .setText(
                            mContext.getString(R.string.uu_pro_buy_desc, bleDevice.getName())
                    );
        }
        loadingView.setVisibility(View.GONE);
        rlClose.setVisibility(View.VISIBLE);
        llConnectBtn.setVisibility(View.GONE);
        llConnectSuccess.setVisibility(View.GONE);
        btnCommon.setVisibility(View.VISIBLE);
        btnCommon
                .setBackground(mContext.getResources().getDrawable(R.drawable.button_ok_style));
        btnCommon.setTextColor(mContext.getResources().getColor(R.color.white));
        btnCommon.setText(R.string.buy_uu_pro);
        uuPrivacyView.setVisibility(View.INVISIBLE);
    }

    /**
     * Stores the device to connect and resets the popup to its first screen; btnCommonType is left
     * unchanged because the common button is hidden. Returns this for chaining.
     */
    public UUProConnectedPopup setPrepareConnectedDevice(
            BleDevice bleDevice
    ) {
        this.bleDevice = bleDevice;
        ivUUProIcon.setImageResource(R.drawable.uu_pro_icon);
        ivUUProIcon.setVisibility(View.VISIBLE);
        tvUUProTitle.setText(R.string.find_uu_pro);
        tvUUProTitle.setTextColor(mContext.getResources().getColor(R.color.text_color_33));
        tvUUProDesc.setText(R.string.uu_pro_connect_tips);
        // Re-applies the stored agreement, so the privacy row reappears only for users who never
        // agreed.
        setPrivacyView();
        loadingView.setVisibility(View.GONE);
        rlClose.setVisibility(View.VISIBLE);
        btnCommon.setVisibility(View.GONE);
        llConnectBtn.setVisibility(View.VISIBLE);
        llConnectSuccess.setVisibility(View.GONE);
        return this;
    }

    public void setOnBleConnectedListener(OnBleConnectedImpl listener) {
        this.listener = listener;
    }

    /**
     * Slides in at the bottom of the root's window with the popup animation style; a device must
     * be prepared first for the agree button to act.
     */
    public void show(View root) {
        setAnimationStyle(R.style.anim_popup_dir);
        showAtLocation(root, Gravity.BOTTOM, 0, 0);
    }

}
