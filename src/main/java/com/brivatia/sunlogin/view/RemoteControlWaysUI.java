/*
 * Settings screen where the user picks one of five control types, each shown as a row with a check
 * icon. initControlType hides the rows the device cannot use and marks the type read from
 * OrayControlFactoryUtils. Tapping a row goes through changeControlType, which moves the check
 * icon. It then calls changeChooseType, which saves the choice and adjusts the UUPro status held
 * by RemoteClientJNI. supportSettingControlType holds the type currently marked, so every path
 * that changes the icons must also update it.
 */
package com.brivatia.sunlogin.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.manager.InputAgentManager;
import com.brivatia.sunlogin.service.LocalSocketService;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.AccessibilityServiceUtils;
import com.brivatia.sunlogin.util.BluetoothConnectUtils;
import com.brivatia.sunlogin.util.BluetoothOperationUtil;
import com.brivatia.sunlogin.util.ContextHolder;
import com.brivatia.sunlogin.util.OrayControlFactoryUtils;
import com.brivatia.sunlogin.util.RootTools;
import com.brivatia.sunlogin.util.UIUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class RemoteControlWaysUI extends FragmentUI implements View.OnClickListener {
    /**
     * These codes are compared with the results of getSupportSettingControlType and
     * getControlFactoryType and written by saveSettingControlType, so their values must stay in
     * step with OrayControlFactoryUtils.
     */
    private static final int CONTROL_TYPE_ROOT = 1;
    private static final int CONTROL_TYPE_SAMSUNG = 2;
    private static final int CONTROL_TYPE_SYSTEM = 3;
    private static final int CONTROL_TYPE_UUPRO = 4;
    private static final int CONTROL_TYPE_ACCESSIBILITYSERVICE = 5;
    /**
     * Stored value that initControlType replaces with the result of getControlFactoryType before
     * any row is marked.
     */
    private static final int CONTROL_TYPE_AUTO = 170;

    private View mView;
    private View remote_control_uupro_upgrade;
    private View remote_control_uupro_view;
    private View remote_control_uupro_icon;
    private View remote_control_samsung_icon;
    private View remote_control_samsung_view;
    private View remote_control_root_icon;
    private View remote_control_root_view;
    private View remote_control_accessibility_service_icon;
    private View remote_control_accessibility_service_view;
    private View remote_control_system_icon;
    private View remote_control_system_view;
    /**
     * Type whose check icon is visible; changeControlType reads it to know which icon to hide.
     */
    private int supportSettingControlType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            // Inflated without a parent, so the container's layout params are not applied to the
            // root.
            mView = inflater.inflate(R.layout.remote_control_ways, null, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        TextView titleView = mView.findViewById(R.id.g_headtitle_title_textview);
        titleView.setText(R.string.remote_control_ways_settings);
        remote_control_uupro_upgrade = mView.findViewById(R.id.remote_control_uupro_upgrade);
        remote_control_uupro_view = mView.findViewById(R.id.remote_control_uupro_view);
        remote_control_samsung_view = mView.findViewById(R.id.remote_control_samsung_view);
        remote_control_root_view = mView.findViewById(R.id.remote_control_root_view);
        remote_control_system_view = mView.findViewById(R.id.remote_control_system_view);
        remote_control_accessibility_service_view = mView.findViewById(R.id.remote_control_accessibility_service_view);

        remote_control_uupro_icon = mView.findViewById(R.id.remote_control_uupro_icon);
        remote_control_samsung_icon = mView.findViewById(R.id.remote_control_samsung_icon);

        remote_control_root_icon = mView.findViewById(R.id.remote_control_root_icon);
        remote_control_accessibility_service_icon = mView.findViewById(R.id.remote_control_accessibility_service_icon);
        remote_control_system_icon = mView.findViewById(R.id.remote_control_system_icon);
        mView.findViewById(R.id.upgrade_uu_pro).setOnClickListener(this);
        remote_control_uupro_view.setOnClickListener(this);
        remote_control_samsung_view.setOnClickListener(this);
        remote_control_root_view.setOnClickListener(this);
        remote_control_system_view.setOnClickListener(this);
        remote_control_accessibility_service_view.setOnClickListener(this);
        // Runs after every row and icon has been looked up, because it changes their visibility.
        initControlType();
    }

    private void initControlType() {
        // UUPro is offered when the build is not customized, or when the customization enables the
        // UUPro function.
        boolean isSupportUU = !Customization.getInstance().isCustomizable()
                || Customization.getInstance().isSupportUUProFunction();
        boolean isConnected = BluetoothConnectUtils.isUUProConnected();
        boolean isNotSupportIpc = !InputAgentManager.isSupportIpc(getActivity());
        boolean isRootAvailable = RootTools.isRootAvailable();
        boolean isSupportAccessibilityControl = AccessibilityServiceUtils.isSupportAccessibilityControl(getActivity());
        boolean isSystemSignature = ContextHolder.isSystemSignature();
        // The UUPro row is removed while no UUPro device is connected, and the upgrade row appears
        // if UUPro is offered. For example, a non-customized build with no device connected shows
        // the upgrade row and no UUPro row.
        if (!isConnected) {
            remote_control_uupro_view.setVisibility(View.GONE);
        }
        if (!isConnected && isSupportUU) {
            remote_control_uupro_upgrade.setVisibility(View.VISIBLE);
        }
        if (!isNotSupportIpc) {
            remote_control_samsung_view.setVisibility(View.GONE);
        }
        // Each remaining row is set to GONE when its capability check fails, so it takes no space
        // in the list.
        if (!isRootAvailable) {
            remote_control_root_view.setVisibility(View.GONE);
        }

        if (!isSystemSignature) {
            remote_control_system_view.setVisibility(View.GONE);
        }
        if (!isSupportAccessibilityControl) {
            remote_control_accessibility_service_view.setVisibility(View.GONE);
        }
        // Example: a stored CONTROL_TYPE_AUTO (170) is replaced by whatever getControlFactoryType
        // returns, say 3, and then only the system row's icon is made visible.
        this.supportSettingControlType = OrayControlFactoryUtils.getSupportSettingControlType(getActivity());
        if (this.supportSettingControlType == CONTROL_TYPE_AUTO) {
            this.supportSettingControlType = OrayControlFactoryUtils.getControlFactoryType();
        }
        // At most one icon becomes visible; a value matching none of the five types leaves every
        // icon as the layout defines it.
        if (this.supportSettingControlType == CONTROL_TYPE_SYSTEM) {
            remote_control_system_icon.setVisibility(View.VISIBLE);
        } else if (supportSettingControlType == CONTROL_TYPE_ACCESSIBILITYSERVICE) {
            remote_control_accessibility_service_icon.setVisibility(View.VISIBLE);
        } else if (supportSettingControlType == CONTROL_TYPE_UUPRO) {
            remote_control_uupro_icon.setVisibility(View.VISIBLE);
        } else if (supportSettingControlType == CONTROL_TYPE_SAMSUNG) {
            remote_control_samsung_icon.setVisibility(View.VISIBLE);
        } else if (supportSettingControlType == CONTROL_TYPE_ROOT) {
            remote_control_root_icon.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The upgrade button opens a web page and leaves the selection unchanged; every other
        // handled id maps to exactly one control type.
        if (id == R.id.upgrade_uu_pro) {
            UIUtils.redirectURL("http://url.example/upgrade-uupro", getActivity());
        } else if (id == R.id.remote_control_accessibility_service_view) {
            changeControlType(CONTROL_TYPE_ACCESSIBILITYSERVICE);
        } else if (id == R.id.remote_control_uupro_view) {
            changeControlType(CONTROL_TYPE_UUPRO);
        } else if (id == R.id.remote_control_samsung_view) {
            changeControlType(CONTROL_TYPE_SAMSUNG);
        } else if (id == R.id.remote_control_system_view) {
            changeControlType(CONTROL_TYPE_SYSTEM);
        } else if (id == R.id.remote_control_root_view) {
            changeControlType(CONTROL_TYPE_ROOT);
        }
        // Click tracking runs for every id, including ids that match no branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    /**
     * Example: with type 3 selected, tapping the root row hides the system icon, then
     * changeChooseType(1) shows the root icon, starts the root task if needed, saves 1 and sets
     * the field to 1.
     */
    private void changeControlType(int settingControlType) {
        // Tapping the row that is already selected does nothing: the setting is not saved again
        // and the UUPro status is not touched.
        if (settingControlType != this.supportSettingControlType) {
            // INVISIBLE hides the old icon but keeps its space, so the rows do not shift.
            if (this.supportSettingControlType == CONTROL_TYPE_ACCESSIBILITYSERVICE) {
                remote_control_accessibility_service_icon.setVisibility(View.INVISIBLE);
            } else if (this.supportSettingControlType == CONTROL_TYPE_UUPRO) {
                remote_control_uupro_icon.setVisibility(View.INVISIBLE);
            } else if (this.supportSettingControlType == CONTROL_TYPE_SAMSUNG) {
                remote_control_samsung_icon.setVisibility(View.INVISIBLE);
            } else if (this.supportSettingControlType == CONTROL_TYPE_SYSTEM) {
                remote_control_system_icon.setVisibility(View.INVISIBLE);
            } else if (this.supportSettingControlType == CONTROL_TYPE_ROOT) {
                remote_control_root_icon.setVisibility(View.INVISIBLE);
            }
            changeChooseType(settingControlType);
        }
    }

    private void changeChooseType(int settingControlType) {
        if (settingControlType == CONTROL_TYPE_ACCESSIBILITYSERVICE) {
            remote_control_accessibility_service_icon.setVisibility(View.VISIBLE);
        } else if (settingControlType == CONTROL_TYPE_UUPRO) {
            remote_control_uupro_icon.setVisibility(View.VISIBLE);
        } else if (settingControlType == CONTROL_TYPE_SAMSUNG) {
            remote_control_samsung_icon.setVisibility(View.VISIBLE);
        } else if (settingControlType == CONTROL_TYPE_SYSTEM) {
            remote_control_system_icon.setVisibility(View.VISIBLE);
        } else if (settingControlType == CONTROL_TYPE_ROOT) {
            remote_control_root_icon.setVisibility(View.VISIBLE);
        }
        // Choosing root starts LocalSocketService's root task unless
        // LocalSocketService.isTaskRunning reports that it is already running.
        if (CONTROL_TYPE_ROOT == settingControlType && !LocalSocketService.isTaskRunning) {
            LocalSocketService.runTaskWithRoot();
        }
        // The choice is saved on every change, whether or not a UUPro device is connected.
        OrayControlFactoryUtils.saveSettingControlType(getActivity(), settingControlType);
        // If a UUPro device is connected and the new type is neither UUPRO nor AUTO while
        // isUUProControlRelative() holds, RemoteClientJNI restores its UUPro status. If a device
        // is connected in any other case, the status is set to UUPRO_CONNECT_STATUS. With no
        // device connected, neither call is made.
        if (settingControlType != CONTROL_TYPE_UUPRO && settingControlType != CONTROL_TYPE_AUTO
                && BluetoothConnectUtils.isUUProConnected() && BluetoothOperationUtil
                .isUUProControlRelative()) {
            RemoteClientJNI.getInstance().restoreUUProConnectedStatus();
        } else if (BluetoothConnectUtils.isUUProConnected()) {
            RemoteClientJNI.getInstance().setUUProConnectedStatus(BluetoothConnectUtils.UUPRO_CONNECT_STATUS);
        }
        // Updated last, because changeControlType reads the old value to pick the icon to hide
        // before it calls here.
        this.supportSettingControlType = settingControlType;
    }
}
