/*
 * Shows the state of a connected UUPro Bluetooth device. It reads the battery level once, then
 * subscribes to level notifications that keep the label current until the fragment is destroyed.
 * The first read, whether it succeeds or fails, also starts a one-time firmware version check.
 * That check may show a shutdown tip, which is remembered in shared preferences so it is not
 * offered again once shown. Disconnecting tears down the BLE stack and the native connection flag
 * before leaving, and a disconnect callback or a lost connection on resume also leaves the screen.
 */
package com.brivatia.sunlogin.view.UUProUI;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.dialog.ConfirmDialog;
import com.brivatia.sunlogin.dialog.CustomDialog;
import com.brivatia.sunlogin.interfaces.OnUUProStateListener;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.BluetoothConnectUtils;
import com.brivatia.sunlogin.util.BluetoothOperationUtil;
import com.brivatia.sunlogin.util.DataFormatUtils;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.OrayControlFactoryUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.UIUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class UUProConnectedUI extends FragmentUI implements OnUUProStateListener {

    private static final String TAG = UUProConnectedUI.class.getSimpleName();
    /**
     * Comes from the "UU_PRO_DEVICE" argument and stays null when no arguments are given. It is
     * passed on to the settings screen and used for the connection check in onResume and for
     * unpairing.
     */
    private BleDevice bleDevice;
    private View mView;
    private TextView tvCurrentPower;
    /**
     * Starts from the saved preference and is set true by the first battery read. The version
     * check therefore runs at most once per fragment instance, and not at all once the tip has
     * been saved.
     */
    private boolean showTips;
    /**
     * Kept in a field so repeated tips reuse one dialog instead of stacking new ones.
     */
    private ConfirmDialog confirmDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            bleDevice = getArguments().getParcelable("UU_PRO_DEVICE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is cached, so a fragment returning from the back stack reuses it.
        // initView, with its listeners and the battery read, runs only once per instance.
        if (mView == null) {
            mView = inflater.inflate(R.layout.uu_pro_connected_view, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        showTips = SPUtils.getBoolean("SAVE_UUPRO_SHUT_DOWN_TIPS", false, getActivity());
        tvCurrentPower = mView.findViewById(R.id.uu_pro_current_power);

        mView.findViewById(R.id.back).setOnClickListener(view -> {
            backFragment();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        mView.findViewById(R.id.setting).setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putParcelable("UU_PRO_DEVICE", bleDevice);
            startFragment(UUProSettingUI.class, bundle);
            StatisticUtil.sendSensorEvent("UUPro", "uupro_设置");
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        mView.findViewById(R.id.disconnected).setOnClickListener(view -> {
            showDisConnectConfirmDialog();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        mView.findViewById(R.id.tv_use_help).setOnClickListener(view -> {
            UIUtils.redirectURL("http://url.example/help", getActivity());
            StatisticUtil.sendSensorEvent("UUPro", "uupro_使用帮助");
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // Starts the battery read; its callbacks drive the version check, the power label and the
        // notification subscription.
        setCurrentPower();
    }

    @Override
    protected boolean onDialogClick(int dialogID, int which, Bundle bundle) {
        // The confirm dialog leaves the screen; every other dialog id goes to the base handler.
        if (dialogID == DIALOG_ID_CONFIRM) {
            backFragment();
            return true;
        }
        return super.onDialogClick(dialogID, which, bundle);
    }

    private void showDisConnectConfirmDialog() {
        CustomDialog dialog = new CustomDialog(getActivity());
        dialog.setTitleText(getString(R.string.dialog_title_common));
        dialog.setMessageText(getString(R.string.uupro_disconnect_confirm));
        dialog.setPositiveButton(getString(R.string.Confirm), (dialogInterface, which) -> {
            // The native side and the shared flag are told first. Then every BLE link is dropped,
            // the manager is destroyed and the control factory is reset, all before the screen is
            // left.
            RemoteClientJNI.getInstance().setUUProConnectedStatus(BluetoothConnectUtils.UUPRO_DISCONNECT_STATUS);
            BluetoothConnectUtils.setUUProConnected(false);
            BleManager.getInstance().disconnectAllDevice();
            BleManager.getInstance().destroy();
            OrayControlFactoryUtils.resetControlFactory();
            backFragment();
            StatisticUtil.sendSensorEvent("UUPro", "uupro_断开");
            SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void setCurrentPower() {
        BluetoothOperationUtil.getUUProElectricity(new BleReadCallback() {
            @Override
            public void onReadSuccess(byte[] data) {
                // checkTipDialog runs on both outcomes, so the version check is tried even when
                // the battery cannot be read.
                checkTipDialog();
                setPowerUI(data);
                // Notifications are subscribed only after a successful read; onDestroy stops them.
                setNotifyPower();
            }

            @Override
            public void onReadFailure(BleException exception) {
                checkTipDialog();
                // A failed read offers to remove the pairing and hides the label rather than
                // leaving an old value on screen.
                showRepairUUProDialog();
                tvCurrentPower.setVisibility(View.GONE);
            }
        });
    }

    private void setNotifyPower() {
        BluetoothOperationUtil.updateUUProElectricity(
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        setPowerUI(data);
                    }
                });
    }


    //检查提示消息
    private void checkTipDialog() {
        if (!showTips) {
            showTips = true;
            checkVersion();
        }
    }

    private void checkVersion() {
        BluetoothOperationUtil.getUUProVersion(new BleReadCallback() {
            @Override
            public void onReadSuccess(byte[] data) {
                LogUtil.i(TAG, "getUUProVersion>>>" + new String(data));
                if (data != null && data.length > 0) {
                    String version = new String(data);
                    if (!TextUtils.isEmpty(version)) {
                        String[] versions = version.split("\\.");
                        // The tip shows from version 1.1 up. "1.2" passes by major 1 and minor 2,
                        // and "2.0" passes by a major above 1. "1.0", "0.9" and a single part such
                        // as "3" do not pass.
                        if (versions.length >= 2 && (moreThan(versions[0], 1) || (atLeast(versions[0], 1) && atLeast(versions[1], 1)))) {
                            showTipDialog();
                        }
                    }
                }
            }

            @Override
            public void onReadFailure(BleException exception) {
                LogUtil.i(TAG, "getUUProVersion>>>" + exception.getDescription());
            }
        });
    }

    private void showTipDialog() {
        // The flag is saved before the dialog shows, so a later visit skips the check even if this
        // tip is dismissed at once.
        SPUtils.putBoolean("SAVE_UUPRO_SHUT_DOWN_TIPS", true, getActivity());
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(getActivity());
        }
        confirmDialog.setTitleText(getString(R.string.dialog_title_common));
        confirmDialog.setMessageText(getString(R.string.uupro_shutdown_tips));
        confirmDialog.setOKText(getString(R.string.i_know));
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    private boolean atLeast(String version, int reference) {
        // Both helpers compare the DataFormatUtils.string2Int value of one version part with the
        // reference.
        return DataFormatUtils.string2Int(version) >= reference;
    }

    private boolean moreThan(String version, int reference) {
        return DataFormatUtils.string2Int(version) > reference;
    }

    private void setPowerUI(byte[] data) {
        // A null or empty payload leaves the label as it was.
        if (data != null && data.length > 0) {
            tvCurrentPower.setVisibility(View.VISIBLE);
            // Only the first byte is used, read as a signed Java byte and shown as a percentage:
            // 0x50 gives 80%.
            int powerValue = data[0];
            tvCurrentPower.setText(getString(R.string.uu_pro_current_power) + powerValue + "%");
        }
    }

    private void showRepairUUProDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setTitleText(getString(R.string.dialog_title_common));
        dialog.setMessageText(getString(R.string.get_uu_pro_electricity_failed));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getActivity().getResources().getString(R.string.Confirm),
                (dialogInterface, which) -> {
                    // Unpairing happens only when both the BleDevice and its Android device are
                    // known; the screen stays open either way.
                    if (bleDevice != null && bleDevice.getDevice() != null)
                        BluetoothConnectUtils.removePairDevice(bleDevice.getDevice());
                    SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
                });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onUUProDisConnect() {
        // Reached through the listener registered in onResume when the device drops.
        backFragment();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-registers this screen as the state listener each time it becomes visible, then leaves
        // at once if the device is no longer connected.
        setUUProStateCallback(this);
        if (!BleManager.getInstance().isConnected(bleDevice)) {
            backFragment();
        }
        // The floating UUPro view stays hidden while this screen is up; onPause brings it back
        // only if the device is still connected.
        hideUUProView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (BluetoothConnectUtils.isUUProConnected())
            showUUProView();
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the notifications started after the first successful battery read.
        BluetoothOperationUtil.stopUpdateUUProElectricity();
    }
}
