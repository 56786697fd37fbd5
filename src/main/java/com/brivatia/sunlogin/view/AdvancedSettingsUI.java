/*
 * Shows a menu of four rows, each pushing its own settings fragment and sending an analytics
 * event. configCustom runs before listeners are attached. In customizable builds it hides the
 * process protection, image quality and device screen rows according to their Customization flags.
 * The remote control row is always shown.
 */
package com.brivatia.sunlogin.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.TruckMessageUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class AdvancedSettingsUI extends FragmentUI implements View.OnClickListener {

    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate once; later calls return the cached view with its listeners.
        if (mView == null) {
            mView = inflater.inflate(R.layout.advanced_settings_ui, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        TextView title = mView.findViewById(R.id.g_headtitle_title_textview);
        title.setText(R.string.control_param_set);

        // Hidden rows still receive listeners below, but they cannot be tapped while GONE.
        configCustom();

        // 进程守护
        mView.findViewById(R.id.rl_process_protection).setOnClickListener(this);
        // 图像质量
        mView.findViewById(R.id.rl_image_quality).setOnClickListener(this);
        // 设备屏幕设置
        mView.findViewById(R.id.rl_device_screen).setOnClickListener(this);
        // 远程方式设置
        mView.findViewById(R.id.remote_control_view).setOnClickListener(this);
    }

    private void configCustom() {
        // The three hide flags are consulted only in customizable builds; standard builds always
        // show every row.
        if (Customization.getInstance().isCustomizable()) {
            if (Customization.getInstance().isHideProcessGuard()) {
                mView.findViewById(R.id.rl_process_protection).setVisibility(View.GONE);
            }
            if (Customization.getInstance().isHideImageQuality()) {
                mView.findViewById(R.id.rl_image_quality).setVisibility(View.GONE);
            }
            if (Customization.getInstance().isHideDeviceInfo()) {
                mView.findViewById(R.id.rl_device_screen).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked id. Image quality is the only row that also sends a
        // TruckMessageUtils event.
        if (v.getId() == R.id.rl_process_protection) {
            startFragment(BatterySettingUI.class, null);
            StatisticUtil.sendSensorEvent("菜单栏_高级设置"
                    , "高级设置_应用进程保护设置");

        } else if (v.getId() == R.id.rl_image_quality) {
            startFragment(ImageQualitySettingUI.class, null);
            TruckMessageUtils.onEvent(getActivity(), "_main_set_codecparam");
            StatisticUtil.sendSensorEvent("菜单栏_高级设置"
                    , "高级设置_图像质量设置");
        } else if (v.getId() == R.id.rl_device_screen) {
            startFragment(DeviceScreenSettingUI.class, null);
            StatisticUtil.sendSensorEvent("菜单栏_高级设置"
                    , "高级设置_设备屏幕设置");
        } else if (v.getId() == R.id.remote_control_view) {
            startFragment(RemoteControlWaysUI.class, null);
            StatisticUtil.sendSensorEvent("菜单栏_高级设置"
                    , "高级设置_远程方式设置");
        }
        // Runs for every click, including ids that matched no branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
