/*
 * Lets the user pick one of three quality presets (0, 1 or 2) and toggle soft encoding, then saves
 * the choice and restarts capture. initView reads the stored quality and soft-encode flag and
 * shows the tick for the stored preset, treating any other value as 1. Clicking a preset row only
 * changes mQuality and moves the tick. Save writes the quality, the preset's codec parameters and
 * the soft-encode flag, then restarts capture with the preset's bitrate and frame rate and closes
 * the screen.
 */
package com.brivatia.sunlogin.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.bean.CodecParamBean;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.CodecParamUtil;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class ImageQualitySettingUI extends FragmentUI implements View.OnClickListener {
    private View mView;
    private View speed_first_tick;
    private View balance_first_tick;
    private View quality_first_tick;
    /**
     * Selected preset, 0, 1 or 2 to match the three rows; it is written to storage only on save.
     */
    private int mQuality;
    /**
     * Its checked state is read only when save is pressed.
     */
    private ToggleButton mSoftMode;
    /**
     * Bitrate and frame rate of the quality stored when the screen opened. Save uses the chosen
     * preset's own values.
     */
    private int oldFrameRate;
    private int oldBitrate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the view is cached, stored values are read only on the first call.
        if (null == mView) {
            mView = inflater.inflate(R.layout.image_quality_setting_ui, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        TextView textView = mView.findViewById(R.id.g_headtitle_title_textview);
        textView.setText(R.string.image_quality_setting);
        mView.findViewById(R.id.speed_first_view).setOnClickListener(this);
        speed_first_tick = mView.findViewById(R.id.speed_first_tick);
        mView.findViewById(R.id.balance_first_view).setOnClickListener(this);
        balance_first_tick = mView.findViewById(R.id.balance_first_tick);
        mView.findViewById(R.id.quality_first_view).setOnClickListener(this);
        quality_first_tick = mView.findViewById(R.id.quality_first_tick);
        mView.findViewById(R.id.save).setOnClickListener(this);
        mQuality = CodecParamUtil.getQuality(getActivity());
        mSoftMode = mView.findViewById(R.id.tdb_soft_mode);
        boolean isSoftEncode = CodecParamUtil.isSoftEncode();
        mSoftMode.setChecked(isSoftEncode);
        // The bean is fetched with the stored quality before the switch below, so it reflects that
        // value even when it lies outside 0 to 2.
        CodecParamBean bean = CodecParamUtil.getCodecParameter(getActivity(), mQuality);
        oldBitrate = bean.getBitrate();
        oldFrameRate = bean.getFrameRate();
        switch (mQuality) {
            case 0:
                setSelectorView(speed_first_tick);
                break;
            case 1:
                setSelectorView(balance_first_tick);
                break;
            case 2:
                setSelectorView(quality_first_tick);
                break;
            default:
                // A stored value other than 0, 1 or 2 is shown as preset 1 and saved as 1; for
                // example, a stored 7 ticks the balance row and becomes 1 on save.
                mQuality = 1;
                setSelectorView(balance_first_tick);
                break;
        }
    }

    /**
     * Hides all three ticks before showing the given one, so exactly one tick is visible
     * afterwards.
     */
    private void setSelectorView(View view) {
        setUnSelectorView();
        view.setVisibility(View.VISIBLE);
    }
    private void setUnSelectorView() {
        speed_first_tick.setVisibility(View.GONE);
        balance_first_tick.setVisibility(View.GONE);
        quality_first_tick.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.speed_first_view:
                // Clicking the current preset again does nothing, so no duplicate analytics event
                // is sent.
                if (mQuality != 0) {
                    mQuality = 0;
                    setSelectorView(speed_first_tick);
                    StatisticUtil.sendSensorEvent("菜单栏", "菜单栏_图像质量设置", "速度优先");
                }
                break;
            case R.id.balance_first_view:
                if (mQuality != 1) {
                    mQuality = 1;
                    setSelectorView(balance_first_tick);
                    StatisticUtil.sendSensorEvent("菜单栏", "菜单栏_图像质量设置", "平衡优先");
                }
                break;
            case R.id.quality_first_view:
                if (mQuality != 2) {
                    mQuality = 2;
                    setSelectorView(quality_first_tick);
                    StatisticUtil.sendSensorEvent("菜单栏", "菜单栏_图像质量设置", "质量优先");
                }
                break;
            case R.id.save:
                // The quality is stored first; the parameters for that preset are then read and
                // stored back.
                CodecParamUtil.putQuality(getActivity(), mQuality);
                // Only the quality changes here; the chosen preset keeps its bitrate and frame rate.
                CodecParamBean bean = CodecParamUtil.getCodecParameter(getActivity(), mQuality);
                CodecParamUtil.putCodecParameter(getActivity(), bean);
                // The soft-encode flag is stored before capture is restarted below.
                CodecParamUtil.putSoftEncode(getActivity(), mSoftMode.isChecked());
                SunloginApplication application = SunloginApplication.getApp();
                // Capture restarts with the chosen preset's bitrate and frame rate.
                application.getRemoteClientJNI().resetCapture(bean.getBitrate(), bean.getFrameRate(), application);
                showToast(R.string.save_success);
                // Only this path saves; leaving after just clicking rows discards the selection.
                backFragment();
                break;
            default:
                break;
        }
        // Every click is tracked, including preset rows that did not change the selection.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
