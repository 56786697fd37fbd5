/*
 * Process-protection settings screen with four controls: a battery-optimization exemption, a
 * keep-online switch stored as "is_force_onlion", and shortcuts to the background-run and
 * background-popup permission pages. The view is inflated once. initView fills the texts, shows
 * the battery row only on M or later, applies the battery state, and only then attaches listeners.
 * The battery toggle starts the system exemption request, and onActivityResult refreshes the row
 * with the outcome. Keep-online turns on only after the user confirms a dialog, while turning it
 * off takes effect at once. The dialog is dismissed in onDestroy.
 */
package com.brivatia.sunlogin.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.dialog.CustomDialog;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.BatteryOptimizationsUtils;
import com.brivatia.sunlogin.util.BuildConfig;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.TruckMessageUtils;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.util.appops.AppOpsPermissionUtils;
import com.brivatia.sunlogin.util.appops.AppOpsSetting;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * Battery optimization settings
 */
public class BatterySettingUI extends FragmentUI implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Passed to requestIgnoreBatteryOptimizations and matched in onActivityResult to refresh the
	 * battery row.
	 */
	private static final int REQUEST_CODE = 10;			// Turn off battery optimization
	/**
	 * Only compared for equality inside this class, to pick the keep-online texts and button
	 * actions in showCustomDialog.
	 */
	private static final int FLAG_FORCE_ONLINE = 15;		// Keep online

	private View mView;
	private TextView tvBatteryContent;
	private TextView tvBatteryOpen;
	private ToggleButton tbBattery;
	private ToggleButton tbForceOnline;

	private CustomDialog mCustomDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.battery_setting_ui, container, false);

			initView();
		}
		return mView;
	}

	private void initView() {
		((TextView)mView.findViewById(R.id.g_headtitle_title_textview)).setText(R.string.process_protection_setting);

		tvBatteryContent = mView.findViewById(R.id.tv_battery_content);
		tvBatteryOpen = mView.findViewById(R.id.tv_battery_open);
		tbBattery = mView.findViewById(R.id.tb_battery);
		tbForceOnline = mView.findViewById(R.id.tdb_force_online);
		// The stored state is applied before initListener attaches the change listener, so this
		// call triggers no handler.
		tbForceOnline.setChecked(SPUtils.getBoolean("is_force_onlion", false, getActivity()));

		mView.findViewById(R.id.rl_battery).setVisibility(BuildConfig.hasM() ? View.VISIBLE : View.GONE);

		tvBatteryContent.setText(getString(R.string.battery_setting_tips_info,getString(R.string.app_desc),getString(R.string.app_desc)));
		((TextView)mView.findViewById(R.id.battery_tips)).setText(getString(R.string.battery_setting_tips,getString(R.string.sunlogin_app_name)));
		((TextView)mView.findViewById(R.id.background_popup_permission_tip)).setText(getString(R.string.background_popup_permission_tip,getString(R.string.sunlogin_app_name)));
		((TextView)mView.findViewById(R.id.power_saving_model_tips)).setText(getString(R.string.power_saving_model_tips,getString(R.string.sunlogin_app_name)));
		((TextView)mView.findViewById(R.id.background_running_tips)).setText(getString(R.string.background_running_tips,getString(R.string.app_desc)));

		// The battery state is set before listeners exist, so its setChecked(false) cannot start
		// an exemption request.
		setBatteryStatus();
		initListener();
	}

	private void initListener() {
		mView.findViewById(R.id.rl_background).setOnClickListener(this);
		mView.findViewById(R.id.rl_background_popup).setOnClickListener(this);
		tbForceOnline.setOnCheckedChangeListener(this);
		tbBattery.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE:
				setBatteryStatus();
				break;
		}
	}

	/**
	 * When the app is exempt, a static "opened" label replaces the toggle. Otherwise the toggle is
	 * shown and reset to off, so the user can tap it again after declining. In both cases the
	 * description is anchored to the left of whichever view is visible.
	 */
	private void setBatteryStatus() {
		if (BatteryOptimizationsUtils.isIgnoringBatteryOptimizations(getActivity())){
			tvBatteryOpen.setVisibility(View.VISIBLE);
			tbBattery.setVisibility(View.GONE);
			setBatteryLeftOf(R.id.tv_battery_open);
		} else {
			tvBatteryOpen.setVisibility(View.GONE);
			tbBattery.setVisibility(View.VISIBLE);
			tbBattery.setChecked(false);
			setBatteryLeftOf(R.id.tb_battery);
		}
	}

	/**
	 * addRule with LEFT_OF replaces any earlier LEFT_OF rule instead of adding a second one.
	 * Setting the params again makes the layout apply the change.
	 */
	private void setBatteryLeftOf(int id) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvBatteryContent.getLayoutParams();
		layoutParams.addRule(RelativeLayout.LEFT_OF,id);
		tvBatteryContent.setLayoutParams(layoutParams);
	}

	private void showCustomDialog(final int flag) {
		mCustomDialog = new CustomDialog(getActivity());
		// Only FLAG_FORCE_ONLINE sets texts. Any other flag shows the dialog's defaults, and its
		// buttons only track the click.
		if (flag == FLAG_FORCE_ONLINE) {
			mCustomDialog.setTitleText(getString(R.string.open_force_online));
			mCustomDialog.setMessageText(getString(R.string.force_online_message,getString(R.string.sunlogin_app_name)));
			mCustomDialog.setOKText(getString(R.string.open));
		}
		mCustomDialog.setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				// setChecked(true) here is programmatic, so the isPressed check in
				// onCheckedChanged stops it from reopening the dialog.
				if (flag == FLAG_FORCE_ONLINE) {
					//Statistics high level settings - application process protection settings - anti-sleep open
					SPUtils.putBoolean("is_force_onlion", true, getActivity());
					tbForceOnline.setChecked(true);
					StatisticUtil.sendSensorEvent("高级设置_应用进程保护设置","菜单栏_防休眠_开启","确认");
				}
				SensorsDataAutoTrackHelper.trackDialog(dialog, which);
			}
		});
		mCustomDialog.setNegativeButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				if (flag == FLAG_FORCE_ONLINE) {
					//Statistics high level settings - application process protection settings - anti-sleep open
					StatisticUtil.sendSensorEvent("高级设置_应用进程保护设置","菜单栏_防休眠_开启","取消");
				}
				SensorsDataAutoTrackHelper.trackDialog(dialog, which);
			}
		});
		if(!mCustomDialog.isShowing()) {
			mCustomDialog.show();
		}
	}
	private void hideCustomDialog(){
		if (mCustomDialog != null && mCustomDialog.isShowing()) {
			mCustomDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// The two rows open system setting pages. Nothing is stored or toggled in this screen.
		switch (v.getId()) {
			case R.id.rl_background:
				AppOpsSetting.startAppOsSetting(getActivity());
				break;
			case R.id.rl_background_popup:
				if (!UIUtils.isFastClick(R.id.rl_background_popup, 500L))
					AppOpsPermissionUtils.toPermissionSetting(getActivity());
				break;
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// isPressed is false for programmatic setChecked calls (from setBatteryStatus, the dialog
		// and the revert just below), so only real user taps act. For example, after
		// onActivityResult unchecks the battery toggle, no new exemption request is fired.
		if (buttonView.isPressed())
		{
			if (buttonView.getId() == R.id.tdb_force_online) {
				if (isChecked) {
					// The switch is reverted at once, so it stays off until the dialog's OK sets
					// it. Cancel then needs no extra work.
					tbForceOnline.setChecked(false);
					showCustomDialog(FLAG_FORCE_ONLINE);
					//Statistics high level settings - application process protection settings - anti-sleep open
					StatisticUtil.sendSensorEvent("高级设置_应用进程保护设置","菜单栏_防休眠","开启");
				} else {
					//Statistics high level settings - application process protection settings - anti-sleep off
					StatisticUtil.sendSensorEvent("高级设置_应用进程保护设置","菜单栏_防休眠","关闭");
					SPUtils.putBoolean("is_force_onlion", false, getActivity());
					tbForceOnline.setChecked(false);
				}
				// This event is sent for both on and off taps.
				TruckMessageUtils.onEvent(getActivity(), "_main_force_onlion");
			} else if (buttonView.getId() == R.id.tb_battery) {
				BatteryOptimizationsUtils.requestIgnoreBatteryOptimizations(getActivity(),REQUEST_CODE);
			}
		}
		// Tracking runs for every checked change, including programmatic ones and those filtered
		// out above.
		SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from staying attached to the activity after the
		// fragment is destroyed.
		hideCustomDialog();
	}

}
