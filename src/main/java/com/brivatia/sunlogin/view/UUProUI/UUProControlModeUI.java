/*
 * Lets the user switch a connected UUPro between its touch-board mode and its relative mode. The
 * current mode is taken from BluetoothOperationUtil when the view is built. Picking the other mode
 * asks for confirmation, updates the check icons, shows a loading dialog and writes a one-byte
 * mode value to the device. A successful write ends the BLE connection and sends the user to the
 * system Bluetooth settings to reconnect, while a failed write restores the previous mode and
 * icons.
 */
package com.brivatia.sunlogin.view.UUProUI;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.exception.BleException;
import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.dialog.ConfirmDialog;
import com.brivatia.sunlogin.dialog.CustomDialog;
import com.brivatia.sunlogin.dialog.LoadingDialog;
import com.brivatia.sunlogin.interfaces.OnUUProStateListener;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.BluetoothConnectUtils;
import com.brivatia.sunlogin.util.BluetoothOperationUtil;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.view.MainUI.MainUIView;
import com.brivatia.sunlogin.wrapper.BleWriteCallbackWrapper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class UUProControlModeUI extends FragmentUI implements LoadingDialog.OnTimeoutListener, OnUUProStateListener {

    /**
     * Screen-local mode ids; they differ from the byte written to the device in
     * sendUUProModeChange.
     */
    private static final int RELATIVE_MODE = 1;
    private static final int ABS_MODE = 2;
    private View mView;
    /**
     * Holds one of the two mode ids, or -1 when the stored control type matches neither. At -1
     * both icons are hidden and either option can be chosen.
     */
    private int currentType;
    private View uupro_touch_mode_icon;
    private View uupro_finger_mode_icon;
    /**
     * Created once in initView with a 20 s timeout that reports through onTimeOut.
     */
    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.uupro_control_mode, null, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        TextView headTitle = mView.findViewById(R.id.g_headtitle_title_textview);
        headTitle.setText(R.string.operation_mode);
        mView.findViewById(R.id.uupro_touch_mode_view).setOnClickListener(view -> {
            // Tapping the mode already in use does nothing beyond the click tracking.
            if (currentType != ABS_MODE)
                showChooseDialog(ABS_MODE);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        mView.findViewById(R.id.uupro_finger_mode_view).setOnClickListener(view -> {
            if (currentType != RELATIVE_MODE)
                showChooseDialog(RELATIVE_MODE);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        uupro_touch_mode_icon = mView.findViewById(R.id.uupro_touch_mode_icon);
        uupro_finger_mode_icon = mView.findViewById(R.id.uupro_finger_mode_icon);
        String controlType = BluetoothOperationUtil.getUUProControlType();
        if (BluetoothOperationUtil.UU_PRO_USE_TOUCH_BOARD.equals(controlType)) {
            currentType = ABS_MODE;
        } else if (BluetoothOperationUtil.UU_PRO_USE_RELATIVE_MODE.equals(controlType)) {
            currentType = RELATIVE_MODE;
        } else {
            currentType = -1;
        }
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setTips(R.string.switch_mode);
        loadingDialog.setTimeOut(20000);
        loadingDialog.setOnTimeoutListener(this);
        // Exactly one icon is visible for a known mode, and none for -1.
        uupro_touch_mode_icon.setVisibility(currentType == ABS_MODE ? View.VISIBLE : View.INVISIBLE);
        uupro_finger_mode_icon.setVisibility(currentType == RELATIVE_MODE ? View.VISIBLE : View.INVISIBLE);
    }

    private void showChooseDialog(int type) {
        // The title names the mode being switched to, filled into the formatted title string.
        String title = getString(R.string.uupro_control_type_switch_title, getString(type == ABS_MODE ? R.string.uupro_touch_mode : R.string.uupro_finger_mode));
        CustomDialog dialog = new CustomDialog(getActivity());
        dialog.setTitleText(title);
        dialog.setMessageText(getString(R.string.uupro_control_type_switch_message));
        dialog.setPositiveButton(R.string.Confirm);
        dialog.setNegativeButton(R.string.Cancel);
        dialog.setPositiveButton((dialogInterface, which) -> {
            // Only the positive button starts the switch; a new dialog is built for each tap.
            chooseControlMode(type);
            SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
        });
        dialog.show();
    }

    private void chooseControlMode(int type) {
        if (type == ABS_MODE) {
            // The icons and currentType switch before the write is sent; a failed write puts them
            // back.
            uupro_touch_mode_icon.setVisibility(View.VISIBLE);
            uupro_finger_mode_icon.setVisibility(View.INVISIBLE);
            sendUUProModeChange(ABS_MODE);
            StatisticUtil.sendSensorEvent("UUPro", "uupro_操作模式", "触摸模式");
        } else if (type == RELATIVE_MODE) {
            uupro_touch_mode_icon.setVisibility(View.INVISIBLE);
            uupro_finger_mode_icon.setVisibility(View.VISIBLE);
            sendUUProModeChange(RELATIVE_MODE);
            StatisticUtil.sendSensorEvent("UUPro", "uupro_操作模式", "指针模式");
        }
        // This must come after sendUUProModeChange, which reads currentType as the mode to restore
        // on failure.
        currentType = type;
    }

    private void sendUUProModeChange(int type) {
        byte[] typeByte = new byte[1];
        //开启loading
        showLoadingDialog();
        // Touch mode writes 0x00 and relative mode writes 0x01, so choosing relative sends {0x01}
        // even though RELATIVE_MODE is 1 and ABS_MODE is 2.
        typeByte[0] = (byte) (type == ABS_MODE ? 0x00 : 0x01);
        // Captured before the write so the failure callback can put the old mode back.
        int previousType = currentType;
        BluetoothConnectUtils.changeUUProMode(typeByte, new BleWriteCallbackWrapper() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                // Once the device has the mode, the success dialog drops the BLE connection and
                // closes the loading dialog.
                showSwitchSuccessDialog();
            }

            @Override
            public void onWriteFailure(BleException exception) {
                // The device keeps its mode and the connection stays, so a later disconnect is
                // reported again.
                BleManager.getInstance().forbidRetryConnected(false);
                dismissLoadingDialog();
                showToast(R.string.switch_fail);
                // The icons follow the restored value; if the old value was -1, both icons end up
                // hidden.
                currentType = previousType;
                uupro_touch_mode_icon.setVisibility(currentType == ABS_MODE ? View.VISIBLE : View.INVISIBLE);
                uupro_finger_mode_icon.setVisibility(currentType == RELATIVE_MODE ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    private void showSwitchSuccessDialog() {
        // Follows the same order as a user disconnect: the shared flag and native status first,
        // then all BLE links and the manager.
        BluetoothConnectUtils.setUUProConnected(false);
        RemoteClientJNI.getInstance().setUUProConnectedStatus(BluetoothConnectUtils.UUPRO_DISCONNECT_STATUS);
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
        dismissLoadingDialog();
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setMessageText(getString(R.string.switch_success));
        dialog.setOKText(getString(R.string.to_connected));
        dialog.setTitleText(getString(R.string.dialog_title_common));
        dialog.setBtnOkClick((dialogInterface, which) -> {
            // Opens the system Bluetooth settings and unwinds the fragment stack to the main
            // screen.
            getActivity().startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            backToFragment(MainUIView.class, null);
            SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
        });
        dialog.show();
    }

    @Override
    public void onUUProDisConnect() {
        // A device loss returns straight to the main screen rather than to the previous screen.
        backToFragment(MainUIView.class, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for disconnect callbacks and hides the floating UUPro view while the screen is
        // visible; onPause shows the view again only if the device is still connected.
        setUUProStateCallback(this);
        hideUUProView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (BluetoothConnectUtils.isUUProConnected())
            showUUProView();
    }

    private void showLoadingDialog() {
        if (loadingDialog != null)
            loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null)
            loadingDialog.dismissLoadingDialog();
    }

    @Override
    public void onTimeOut() {
        // Called when the loading dialog's 20 s limit passes; it only shows the failure toast.
        showToast(R.string.switch_fail);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog so it does not outlive the fragment.
        dismissLoadingDialog();
    }
}
