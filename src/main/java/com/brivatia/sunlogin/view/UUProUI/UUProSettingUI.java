/*
 * Shows a settings screen for the UU Pro device passed in as the "UU_PRO_DEVICE" argument: it
 * reads the device's SN and firmware version over BLE, then asks a server whether newer firmware
 * exists. The reads run as a fixed chain. getUUProSN comes first, then checkUUProUpgrade runs
 * whether or not the SN read worked, then checkUpgradeInfo runs only when a version string came
 * back. A loading animation covers the content from the start of the chain until one of its
 * branches ends, and every branch ends with showLoadingView(false). The version and any upgrade
 * info found are kept in fields and handed to the upgrade screen when its row is tapped.
 */
package com.brivatia.sunlogin.view.UUProUI;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.bean.UUProUpgradeInfo;
import com.brivatia.sunlogin.interfaces.OnUUProStateListener;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.BluetoothConnectUtils;
import com.brivatia.sunlogin.util.BluetoothOperationUtil;
import com.brivatia.sunlogin.util.BuildConfig;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.RequestServiceUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.SubscribeUtils;
import com.brivatia.sunlogin.util.ToastUtils;
import com.brivatia.sunlogin.view.MainUI.MainUIView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;

public class UUProSettingUI extends FragmentUI implements OnUUProStateListener {
    /**
     * Holds the device from the arguments. It stays null when no arguments were given; then the
     * name label is never set and null is forwarded to the next screens.
     */
    private BleDevice bleDevice;
    private View mView;
    private View mContentView;
    private ImageView ivLoading;
    private TextView tvDeviceName;
    private TextView tvVersion;
    private TextView tvSN;
    private ImageView ivHasNewVersion;

    /**
     * Set only when the server reports a successful check with an upgrade available; otherwise it
     * stays null and the upgrade screen receives null.
     */
    private UUProUpgradeInfo mUpgradeInfo;

    //uu 版本号-用于获取最新固件
    private String version;
    /**
     * Kept so that onDestroy can end the server request if the screen goes away before the request
     * answers.
     */
    private Disposable uuCheckUpgradeDisposable;


    private static final String TAG = UUProSettingUI.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            bleDevice = getArguments().getParcelable("UU_PRO_DEVICE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in mView, so a returning fragment reuses it, and initView
        // with its BLE reads runs only once per instance.
        if(mView == null) {
            mView = inflater.inflate(R.layout.uu_pro_setting_view,container,false);
            initView();
        }
        return mView;
    }

    private void initView() {
        ((TextView) mView.findViewById(R.id.g_headtitle_title_textview)).setText(R.string.settings);
        mContentView = mView.findViewById(R.id.content_view);
        ivLoading = mView.findViewById(R.id.loading);
        tvDeviceName = mView.findViewById(R.id.uu_pro_name);
        tvVersion = mView.findViewById(R.id.current_version);
        tvSN = mView.findViewById(R.id.tv_uupro_sn);
        ivHasNewVersion = mView.findViewById(R.id.has_new_version);
        //获取SN号和版本号
        getUUProInfo();
        View operationLayout = mView.findViewById(R.id.operation_view);
        // The control-mode row is shown only when BuildConfig.hasN() returns true.
        operationLayout.setVisibility(BuildConfig.hasN() ? View.VISIBLE : View.GONE);
        operationLayout.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putParcelable("UU_PRO_DEVICE",bleDevice);
            startFragment(UUProControlModeUI.class, bundle);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        mView.findViewById(R.id.about_uu_pro).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // These values are read at tap time, so they are whatever the BLE read and server
            // check had stored; either can be null if those steps failed or found nothing.
            bundle.putString("UU_PRO_VERSION",version);
            bundle.putParcelable("UU_PRO_DEVICE",bleDevice);
            bundle.putParcelable("UU_PRO_UPGRADE_INFO",mUpgradeInfo);
            startFragment(UUProUpgradeUI.class, bundle);
            StatisticUtil.sendSensorEvent("UUPro", "uupro_设置_固件");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void getUUProInfo() {
        // Hides the content and starts the frame animation before the first read, so no row can be
        // tapped until the chain below ends.
        showLoadingView(true);
        getUUProSN();
    }

    private void getUUProSN() {
        BluetoothOperationUtil.getUUProSN(new BleReadCallback() {
            @Override
            public void onReadSuccess(byte[] data) {
                // The version read starts from both callbacks, so a failed or empty SN read never
                // stops the version and upgrade check.
                checkUUProUpgrade();
                // A null or empty reply leaves the SN line at whatever visibility the layout gave
                // it.
                if (data != null && data.length > 0) {
                    LogUtil.i(TAG, "getUUProSN>>>" + new String(data));
                    tvSN.setVisibility(View.VISIBLE);
                    tvSN.setText(getString(R.string.uupro_sn, new String(data)));
                }
            }

            @Override
            public void onReadFailure(BleException exception) {
                checkUUProUpgrade();
                tvSN.setVisibility(View.GONE);
                LogUtil.e(TAG, "getUUProSN>>>exception>>>" + exception.getDescription());
            }
        });
    }

    //获取uu pro当前软件版本号
    private void checkUUProUpgrade() {
        BluetoothOperationUtil.getUUProVersion(new BleReadCallback() {
            @Override
            public void onReadSuccess(byte[] data) {
                if (data != null && data.length > 0) {
                    LogUtil.i(TAG, "getUUProVersion>>>" + new String(data));
                    // The bytes become text in the platform default charset; the same string is
                    // shown, sent to the server and later passed to the upgrade screen.
                    version = new String(data);
                    tvVersion.setVisibility(View.VISIBLE);
                    tvVersion.setText(getString(R.string.uupro_version, version));
                    checkUpgradeInfo(version);
                } else {
                    // No version to check for an upgrade with: the settings show at once.
                    showLoadingView(false);
                }
            }

            @Override
            public void onReadFailure(BleException exception) {
                // A failed read makes no server check, so the new-version marker stays hidden and
                // mUpgradeInfo stays null.
                showLoadingView(false);
                tvVersion.setVisibility(View.GONE);
                ToastUtils.showSingleToast(getString(R.string.get_uu_pro_version_failed,exception.getDescription()));
            }
        });
    }

    private void checkUpgradeInfo(String version) {
        // The reply is parsed by UUProParse.parseUpgradeInfo and composed with
        // SubscribeUtils.switchSchedulers() before the two callbacks, which touch views, receive
        // it.
        uuCheckUpgradeDisposable = RequestServiceUtils.uuCheckUpgrade(version)
                .map(UUProParse::parseUpgradeInfo)
                .compose(SubscribeUtils.switchSchedulers())
                .subscribe(this::setUpgradeInfo, throwable -> {
                    // Any error in the request or in parsing ends the loading view and shows a
                    // toast, and the new-version marker stays hidden.
                    showLoadingView(false);
                    showToast(R.string.check_uu_pro_upgrade_failed);
                    LogUtil.e(TAG, "checkUpgradeInfo>>>" + throwable.getLocalizedMessage());
                });
    }

    private void setUpgradeInfo(UUProUpgradeInfo info) {
        // Loading ends whatever the answer is; only a reply that is both successful and flags an
        // upgrade is stored and shows the marker.
        showLoadingView(false);
        if (info != null && info.isSuccess() && info.isUpgrade()) {
            mUpgradeInfo = info;
            ivHasNewVersion.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示或隐藏加载界面
     * @param visible true为显示加载界面，false为显示内容界面
     */
    private void showLoadingView(boolean visible) {
        // The loading ImageView's background must be an AnimationDrawable, or this cast throws.
        // The isRunning checks keep start and stop from being repeated.
        AnimationDrawable animationDrawable = (AnimationDrawable) ivLoading.getBackground();
        if (visible) {
            mContentView.setVisibility(View.GONE);
            ivLoading.setVisibility(View.VISIBLE);
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        } else {
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            mContentView.setVisibility(View.VISIBLE);
            ivLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUUProDisConnect() {
        // A disconnect reported through the state listener returns the user to the main screen.
        backToFragment(MainUIView.class, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume, not once, because the upgrade screen also registers itself
        // in its own onResume.
        setUUProStateCallback(this);
        //隐藏之前显示的悬浮窗
        hideUUProView();
        // The name is refreshed on every resume; tvDeviceName is null only while the view has not
        // been created.
        if (bleDevice != null && tvDeviceName != null) {
            tvDeviceName.setText(bleDevice.getName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //展示悬浮窗
        if (BluetoothConnectUtils.isUUProConnected()) {
            showUUProView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the upgrade-check subscription along with the fragment; the field is still null if
        // no version was ever read.
        SubscribeUtils.disposable(uuCheckUpgradeDisposable);
    }
}
