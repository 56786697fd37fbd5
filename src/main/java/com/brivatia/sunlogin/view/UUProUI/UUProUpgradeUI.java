/*
 * Shows a UU Pro device's firmware details and drives its upgrade. After storage permission is
 * granted, it downloads a firmware zip, disconnects BLE, hands the file to a DFU upgrade and
 * reconnects once DFU reports completion. The device, current version and upgrade info all come
 * from the fragment arguments, and no server query is made here. One LoadingDialog with a 120 *
 * 1000 timeout spans both the download and the DFU run. Its timeout, the DFU error callback and
 * the download error callback are the failure exits. The DFU listener is a field so that the same
 * instance can be registered after the download and unregistered in onDestroy.
 */
package com.brivatia.sunlogin.view.UUProUI;

import android.Manifest;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.bean.UUProUpgradeInfo;
import com.brivatia.sunlogin.constants.StorageConstant;
import com.brivatia.sunlogin.dialog.ConfirmDialog;
import com.brivatia.sunlogin.dialog.LoadingDialog;
import com.brivatia.sunlogin.factory.storage.StorageFactoryManager;
import com.brivatia.sunlogin.interfaces.OnUUProStateListener;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.nohttp.CallServer;
import com.brivatia.sunlogin.nohttp.NoHttpRequestUtils;
import com.brivatia.sunlogin.nohttp.SSLContextUtil;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.BluetoothConnectUtils;
import com.brivatia.sunlogin.util.DfuUpgradeUtils;
import com.brivatia.sunlogin.util.PermissionUtils;
import com.brivatia.sunlogin.util.SubscribeUtils;
import com.brivatia.sunlogin.view.MainUI.MainUIView;
import com.brivatia.sunlogin.widget.NumberProgressBar;
import com.brivatia.sunlogin.wrapper.BleGattCallbackWrapper;
import com.brivatia.sunlogin.wrapper.DfuProgressListenerWrapper;
import com.brivatia.sunlogin.wrapper.DownloadListenerWrapper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadRequest;

import io.reactivex.disposables.Disposable;

import java.io.File;

import javax.net.ssl.SSLContext;

/**
 * The button click, the dialog timeout and BLE disconnect events all reach this fragment through
 * the interfaces it implements.
 */
public class UUProUpgradeUI extends FragmentUI implements View.OnClickListener, LoadingDialog.OnTimeoutListener, OnUUProStateListener {
    //UU pro设备，用于显示名称及升级
    private BleDevice bleDevice;
    private View mView;
    private TextView currentUUVersion;
    private NumberProgressBar numberProgressBar;
    private View upgrade_info_view;
    private TextView upgrade_info_version;
    private TextView upgrade_info_desc;
    private TextView upgrade_uu_pro;

    private LoadingDialog mLoadingDialog;
    private Disposable storagePerDisposable;

    //uu 版本号
    private String version;
    /**
     * Supplied by the previous screen. The upgrade button is shown only when this is successful
     * and flags an upgrade, and the click only acts when it is non-null with a non-empty download
     * URL.
     */
    private UUProUpgradeInfo mUpgradeInfo;

    /**
     * Resolved once when the class loads. The firmware is always saved under zipName in this
     * directory, so each download replaces the previous one.
     */
    private static final String DOWNLOAD_PATH = StorageFactoryManager.getInstance().getStoragePath(StorageConstant.DOWNLOAD_PATH);
    /**
     * Passed as the "what" value to the download queue; the listener below does not branch on it.
     */
    private static final int DOWNLOAD_WHAT_TAG = 0;//默认请求接口标志
    private static final String zipName = "uuproFirmware.zip";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            version = getArguments().getString("UU_PRO_VERSION");
            bleDevice = getArguments().getParcelable("UU_PRO_DEVICE");
            mUpgradeInfo = getArguments().getParcelable("UU_PRO_UPGRADE_INFO");
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Repositions the floating device view after rotation or another configuration change.
        setUUProViewLocation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once per fragment instance and reused afterwards, so initView and
        // its listeners run only once.
        if(mView == null) {
            mView = inflater.inflate(R.layout.uupro_upgrade_ui,container,false);
            initView();
        }
        return mView;
    }

    private void initView() {
        ((TextView) mView.findViewById(R.id.g_headtitle_title_textview)).setText(R.string.about_uu_pro);
        // The name label keeps its layout text when the device or its name is missing.
        if (bleDevice != null && !TextUtils.isEmpty(bleDevice.getName())) {
            ((TextView) mView.findViewById(R.id.tv_about_uu_name)).setText(bleDevice.getName());
        }
        currentUUVersion = mView.findViewById(R.id.uu_pro_version);
        numberProgressBar = mView.findViewById(R.id.upgrade_process);
        upgrade_info_view = mView.findViewById(R.id.upgrade_info_view);
        upgrade_info_version = mView.findViewById(R.id.upgrade_info_version);
        upgrade_info_desc = mView.findViewById(R.id.upgrade_info_desc);
        upgrade_uu_pro = mView.findViewById(R.id.upgrade_uu_pro);
        upgrade_uu_pro.setOnClickListener(this);
        if(!TextUtils.isEmpty(version)) {
            currentUUVersion.setVisibility(View.VISIBLE);
            currentUUVersion.setText(getString(R.string.uupro_version, version));
        } else {
            currentUUVersion.setVisibility(View.GONE);
        }
        // Without a valid upgrade reply, the info block and button keep the visibility the layout
        // gives them, so no upgrade can be started.
        setUpgradeInfo(mUpgradeInfo);
    }

    private void setUpgradeInfo(UUProUpgradeInfo mUpgradeInfo) {
        if (mUpgradeInfo != null && mUpgradeInfo.isSuccess() && mUpgradeInfo.isUpgrade()) {
            upgrade_info_view.setVisibility(View.VISIBLE);
            upgrade_uu_pro.setVisibility(View.VISIBLE);
            upgrade_uu_pro.setEnabled(true);
            upgrade_uu_pro.setText(R.string.upgrade_uu_pro);
            upgrade_info_version.setText(mUpgradeInfo.getVersion());
            upgrade_info_desc.setText(mUpgradeInfo.getDescription());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upgrade_uu_pro:
                if (mUpgradeInfo != null && !TextUtils.isEmpty(mUpgradeInfo.getDownloadUrl())) {
                    // The emitted value is not inspected here; downloadUUProUpgradeZip checks both
                    // permissions again and does nothing if they are missing. A failure from the
                    // permission request shows a dialog instead.
                    storagePerDisposable = PermissionUtils.RequestStoragePermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(granted -> {
                                downloadUUProUpgradeZip(mUpgradeInfo.getDownloadUrl(), getActivity());
                            }, throwable -> {
                                //获取文件读写权限失败
                                showDialogConfirm(R.string.upgrade_need_storage_permission);
                            });
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    //下载固件
    private void downloadUUProUpgradeZip(String url, Context context) {
        // Without both permissions the method returns silently, leaving the button and dialog
        // untouched.
        if (PermissionUtils.hasStoragePermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The dialog shown here starts its timeout, and onFinish does not dismiss it, so the
            // same countdown covers the download and the DFU run that follows.
            startUpgradeUI();//开始下载
            //删除之前下载的文件
            File file = new File(DOWNLOAD_PATH + File.separator + zipName);
            if(file.exists()) {
                file.delete();
            } else {
               File path = new File(DOWNLOAD_PATH);
                if(!path.exists()) {
                    path.mkdirs();
                }
            }
            DownloadRequest request = NoHttp.createDownloadRequest(url, DOWNLOAD_PATH, zipName, true, true);
            // With no default SSL context the request keeps its own socket factory; the hostname
            // verifier is set in both cases.
            SSLContext sslContext = SSLContextUtil.getDefaultSSLContext();
            if (sslContext != null) {
                request.setSSLSocketFactory(sslContext.getSocketFactory());
            }
            request.setHostnameVerifier(NoHttpRequestUtils.getHostnameVerifier());
            CallServer.getDownloadInstance().add(DOWNLOAD_WHAT_TAG, request, new DownloadListenerWrapper() {

                @Override
                public void onFinish(int what, String filePath) {
                    // With no device nothing is flashed, and the dialog stays up until its timeout
                    // fires.
                    if(bleDevice != null) {
                        //下载完此刻，开始升级
                        BleManager.getInstance().upgradeBleDevice(true);//升级中标志
                        BleManager.getInstance().disconnectAllDevice();
                        BleManager.getInstance().destroy();
                        //DFU升级进度条，此时隐藏当前版本显示升级进度
                        currentUUVersion.setVisibility(View.GONE);
                        upgrade_uu_pro.setText(R.string.upgrading_uu_pro);
                        DfuUpgradeUtils.startDfuUpgrade(bleDevice.getMac(), bleDevice.getName(), file.getAbsolutePath());
                        // The listener is registered right after the start call; the same field
                        // instance is unregistered in onDestroy.
                        DfuUpgradeUtils.registerProgressListener(getActivity(), dfuProgressListenerWrapper);
                    }
                }

                @Override
                public void onDownloadError(int what, Exception exception) {
                    super.onDownloadError(what, exception);
                    // Re-enables the button and shows the version line again, so the download can
                    // be retried.
                    downloadFirmwareFailed(exception.getLocalizedMessage());
                }
            });

        }
    }

    private void startUpgradeUI() {
        showLoadingDialog();
        // The button stays disabled for the whole run. Only a download error enables it again;
        // success, DFU failure and timeout all leave it disabled.
        upgrade_uu_pro.setEnabled(false);
        upgrade_uu_pro.setText(R.string.downloading_uu_pro_firmware);
    }

    private void downloadFirmwareFailed(String message) {
        upgrade_uu_pro.setEnabled(true);
        upgrade_uu_pro.setText(R.string.upgrade_uu_pro);
        currentUUVersion.setVisibility(View.VISIBLE);
        dismissLoadingDialog();
        showDialogConfirm(getString(R.string.download_uupro_upgrade_firmware_failed, message));
    }

    private void upgradeSuccess() {
        // mUpgradeInfo is non-null here because the click handler requires it before downloading.
        // The label shows the new version string as is, without the format initView uses.
        if(!TextUtils.isEmpty(mUpgradeInfo.getVersion())) {
            currentUUVersion.setVisibility(View.VISIBLE);
            currentUUVersion.setText(mUpgradeInfo.getVersion());
        }
        upgrade_info_view.setVisibility(View.GONE);
        numberProgressBar.setVisibility(View.GONE);
        upgrade_uu_pro.setEnabled(false);
        upgrade_uu_pro.setText(R.string.latest_version);
        showToast(R.string.uu_pro_upgrade_success);
        //升级成功，连接设备
        if (bleDevice != null) {
            // Reconnects over BLE after a successful flash, while the loading dialog from the
            // download is still showing.
            BluetoothConnectUtils.connectBluetooth(bleDevice, new BleGattCallbackWrapper() {

                @Override
                public void onStartConnect() {
                    super.onStartConnect();
                    // The dialog switches to reconnect tips and drops its timeout listener, so a
                    // slow reconnect is not reported as an upgrade timeout.
                    if (mLoadingDialog != null) {
                        mLoadingDialog.setTips(R.string.rconnected_uu_pro);
                        mLoadingDialog.removeOnTimeoutListener();
                    }
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    super.onConnectSuccess(bleDevice, gatt, status);
                    dismissLoadingDialog();
                    // Clears the upgrading flag set before DFU and reports the connected status to
                    // the native client before offering the way back to the main screen.
                    BleManager.getInstance().upgradeBleDevice(false);
                    RemoteClientJNI.getInstance().setUUProConnectedStatus(BluetoothConnectUtils.UUPRO_CONNECT_STATUS);
                    ConfirmDialog dialog = new ConfirmDialog(getActivity());
                    dialog.setTitleText(getString(R.string.dialog_title_common));
                    dialog.setMessageText(getString(R.string.uu_pro_connected_desc));
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getResources().getString(R.string.Confirm), (dialogInterface, which) -> {

                            backToFragment(MainUIView.class, null);
                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
                    });
                    if(!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            });
        }
    }

    //DFU升级监听
    private DfuProgressListenerWrapper dfuProgressListenerWrapper = new DfuProgressListenerWrapper() {
        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            super.onProgressChanged(deviceAddress, percent, speed, avgSpeed, currentPart, partsTotal);
            // Progress appears only from the first non-zero percent, so the version line stays
            // until DFU actually reports progress.
            if(percent > 0) {
                currentUUVersion.setVisibility(View.GONE);
                numberProgressBar.setVisibility(View.VISIBLE);
                numberProgressBar.setProgress(percent);
            }
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            super.onDfuCompleted(deviceAddress);
            upgradeSuccess();
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            super.onError(deviceAddress, error, errorType, message);
            // A DFU error ends the run through upgradeFailed, with the message it reported.
            upgradeFailed(message);
        }
    };

    private void upgradeFailed(String message) {
        // Unpairs the device only when it has a non-empty Bluetooth address.
        if(bleDevice != null && bleDevice.getDevice() != null && !TextUtils.isEmpty(bleDevice.getDevice().getAddress())) {
            BluetoothConnectUtils.removePairDevice(bleDevice.getDevice());
        }
        dismissLoadingDialog();
        upgrade_info_view.setVisibility(View.GONE);
        numberProgressBar.setVisibility(View.GONE);
        // The button stays disabled after a failure. The confirm button clears the upgrading flag
        // and returns to the main screen.
        upgrade_uu_pro.setEnabled(false);
        upgrade_uu_pro.setText(R.string.upgrade_uu_pro_failed);
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setTitleText(getString(R.string.dialog_title_common));
        dialog.setMessageText(getString(R.string.uu_pro_upgrade_failed,message));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getResources().getString(R.string.Confirm), (dialogInterface, which) -> {
            BleManager.getInstance().upgradeBleDevice(false);
            backToFragment(MainUIView.class, null);
            SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
        });
        if(!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Reached from the dialog timeout. Unlike upgradeFailed, it neither unpairs the device, clears
     * the upgrading flag nor shows a dialog.
     */
    private void upgradeTimeOut() {
        dismissLoadingDialog();
        upgrade_info_view.setVisibility(View.GONE);
        numberProgressBar.setVisibility(View.GONE);
        upgrade_uu_pro.setEnabled(false);
        upgrade_uu_pro.setText(R.string.uu_pro_upgrade_timeout);
    }

    private void showLoadingDialog() {
        // The dialog is built once and reused. Its tips are reset in dismissLoadingDialog because
        // onStartConnect replaces them during reconnect.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getActivity());
            mLoadingDialog.setTimeOut(120 * 1000);//设置dfu升级超时时间
            mLoadingDialog.setOnTimeoutListener(this);
            //设置等待加载文字
            mLoadingDialog.setTips(R.string.upgrading_uu_pro);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            // Restoring the upgrading text lets a reused dialog start with it even after
            // onStartConnect changed the tips.
            mLoadingDialog.setTips(R.string.upgrading_uu_pro);
            mLoadingDialog.dismissLoadingDialog();
        }
    }

    @Override
    public void onTimeOut() {
        showToast(R.string.uu_pro_upgrade_timeout);
        upgradeTimeOut();
    }

    @Override
    public void onUUProDisConnect() {
        // A disconnect reported through the state listener returns the user to the main screen.
        backToFragment(MainUIView.class,null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume, so this screen is the state listener again whenever it comes
        // to the front.
        setUUProStateCallback(this);
        //隐藏之前显示的悬浮窗
        hideUUProView();
    }

    @Override
    public void onPause() {
        super.onPause();
        //展示悬浮窗
        if (BluetoothConnectUtils.isUUProConnected()) {
            // The floating view is shown on leaving only while the device is still connected.
            showUUProView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        // Unregisters the DFU listener even when it was never registered, which is the case when
        // no download finished.
        DfuUpgradeUtils.unRegisterProgressListener(getActivity(), dfuProgressListenerWrapper);
        // Ends the permission subscription; the field is still null if the upgrade button was
        // never tapped.
        SubscribeUtils.disposable(storagePerDisposable);
    }
}
