/*
 * Settings screen for the two features that depend on the accessibility service: screen capture
 * and phone control. The view is inflated once and reused, and onResume re-reads whether the
 * service is on, then syncs both toggles and the "is_remote_control_phone" preference, clearing
 * that preference when the service is off. Tapping the capture toggle either goes straight to the
 * system accessibility page or first explains why in a dialog. The control toggle needs the
 * service to be on, and a confirmation dialog flips the stored preference. Both dialogs are
 * dismissed in onDestroy.
 */
package com.brivatia.sunlogin.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.dialog.CustomDialog;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.AccessibilityServiceUtils;
import com.brivatia.sunlogin.util.BuildConfig;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.OrayControlFactoryUtils;
import com.brivatia.sunlogin.util.SPUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * auxiliary service settings.
 */

public class AncillaryServiceSettingsUI extends FragmentUI implements View.OnClickListener{

	private ToggleButton tbGetScreen;
	private ToggleButton tbControlPhone;
	private View mView;
	private CustomDialog mScreenshotDialog;
	private CustomDialog mControlDialog;
	/**
	 * Request code handed to goAccess. The state after returning from the accessibility page is
	 * picked up by onResume, not by a result callback.
	 */
	private final int REQUEST_ACCESSIBILITY_SERVICE = 5;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is cached across onCreateView calls, so initView and the listener wiring run
		// once per fragment instance, and later calls return the same tree.
		if(mView == null) {
			mView = inflater.inflate(R.layout.ancillary_service_settings_ui, container, false);

			initView();
		}
		return mView;
	}

	private void initView() {
		((TextView)mView.findViewById(R.id.g_headtitle_title_textview)).setText(R.string.ancillary_service_setting);

		tbGetScreen = mView.findViewById(R.id.tb_get_screen);
		tbControlPhone = mView.findViewById(R.id.tb_control_phone);
		if (!BuildConfig.hasN()){
			//Controlling the phone requires Android N or later
			mView.findViewById(R.id.rl_control_service).setVisibility(View.GONE);
		}
		((TextView)mView.findViewById(R.id.str_auxiliary_service_tip)).setText(getString(R.string.str_auxiliary_service_tip,getString(R.string.sunlogin_app_name)));

		tbGetScreen.setOnClickListener(this);
		tbControlPhone.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i("SunloginClient", "AncillaryServiceSettingsUI>>>onResume()");
		// With the service on, the capture toggle is always checked. Control is a separate opt-in
		// on top of the service, so its toggle follows the stored preference.
		if (isAccessibilityEnabled()) {
			LogUtil.i("SunloginClient", "AncillaryService>>>Open");
			tbGetScreen.setChecked(true);
			tbControlPhone.setChecked(SPUtils.getBoolean("is_remote_control_phone", false, getActivity()));
			//Statistics auxiliary service - screenshot - opened
			StatisticUtil.sendSensorEvent("辅助服务","辅助服务_截屏","开启");
		} else {
			LogUtil.i("SunloginClient", "AncillaryService>>>Close");
			tbGetScreen.setChecked(false);
			tbControlPhone.setChecked(false);
			// Clearing the stored flag means control is not restored when the service comes back
			// on. It can only be re-enabled through the control dialog.
			SPUtils.putBoolean("is_remote_control_phone",false, getActivity());
			//Statistics auxiliary service - screenshot and remote control - closed
			StatisticUtil.sendSensorEvent("辅助服务","辅助服务_截屏","关闭");
			StatisticUtil.sendSensorEvent("辅助服务","辅助服务_远程控制","关闭");
		}
	}

	/**
	 * A new dialog is built on each call and kept in a field so that onDestroy can dismiss it.
	 */
	private void showScreenshotServiceDialog(){
		mScreenshotDialog = new CustomDialog(getActivity());
		mScreenshotDialog.setTitleText(getString(R.string.dialog_title_common));
		mScreenshotDialog.setMessageText(getString(R.string.accessibility_service_msg,getString(R.string.app_desc)));
		mScreenshotDialog.setOKText(getString(R.string.open));

		DialogInterface.OnClickListener positiveButton = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				// The toggle stays checked here. onResume resyncs it with the real service state
				// when the user comes back.
				AccessibilityServiceUtils.goAccess(REQUEST_ACCESSIBILITY_SERVICE, getActivity());	// goto accessibility page
				SensorsDataAutoTrackHelper.trackDialog(dialog, which);
			}
		};
		DialogInterface.OnClickListener negativeButton = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				// The ToggleButton already flipped itself on the tap, so cancelling must turn it
				// back off.
				tbGetScreen.setChecked(false);
				SensorsDataAutoTrackHelper.trackDialog(dialog, which);
			}
		};
		mScreenshotDialog.setPositiveButton(positiveButton);
		mScreenshotDialog.setNegativeButton(negativeButton);
		if(!mScreenshotDialog.isShowing()) {
			mScreenshotDialog.show();
		}
	}

	private void showControlServiceDialog(){
		mControlDialog = new CustomDialog(getActivity());
		mControlDialog.setTitleText(getString(R.string.dialog_title_common));

		// The stored flag is read once, when the dialog is built, and both buttons act on this
		// snapshot. For example, a stored false shows the "open" message; OK stores true and
		// checks the toggle, while Cancel sets the toggle back to false.
		final boolean isRemoteControlPhone = SPUtils.getBoolean("is_remote_control_phone", false, getActivity());

		mControlDialog.setMessageText(getString(isRemoteControlPhone ? R.string.close_control_phone_service : R.string.open_control_phone_service));

		DialogInterface.OnClickListener positiveButton = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				// The control factory is reset on every confirmed change, whether control is
				// turned on or off.
				OrayControlFactoryUtils.resetControlFactory();
				SPUtils.putBoolean("is_remote_control_phone",!isRemoteControlPhone, getActivity());
				tbControlPhone.setChecked(!isRemoteControlPhone);
				//Statistics auxiliary service - remote control (on or off)
				StatisticUtil.sendSensorEvent("辅助服务","辅助服务_远程控制",isRemoteControlPhone ? "关闭" : "开启");
				SensorsDataAutoTrackHelper.trackDialog(dialog, which);
			}
		};
		DialogInterface.OnClickListener negativeButton = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {

				// Undoes the toggle's own flip by restoring the value that was stored when the
				// dialog opened.
				tbControlPhone.setChecked(isRemoteControlPhone);
				SensorsDataAutoTrackHelper.trackDialog(dialog, which);
			}
		};
		mControlDialog.setPositiveButton(positiveButton);
		mControlDialog.setNegativeButton(negativeButton);
		if (!mControlDialog.isShowing()) {
			mControlDialog.show();
		}
	}
	private void hideDialog(){
		if (mScreenshotDialog != null && mScreenshotDialog.isShowing()) {
			mScreenshotDialog.dismiss();
		}
		if (mControlDialog != null && mControlDialog.isShowing()) {
			mControlDialog.dismiss();
		}
	}

	private boolean isAccessibilityEnabled(){
		return AccessibilityServiceUtils.isAccessibilitySettingsOn(getActivity());
	}


	@Override
	public void onClick(View v) {
		// With the service already on, tapping capture opens the accessibility page so it can be
		// turned off there. onResume then corrects the toggle.
		if (v.getId() == R.id.tb_get_screen) {
			if (isAccessibilityEnabled()) {
				AccessibilityServiceUtils.goAccess(REQUEST_ACCESSIBILITY_SERVICE, getActivity());	// goto accessibility page
			} else {
				showScreenshotServiceDialog();
			}
		} else if (v.getId() == R.id.tb_control_phone) {
			// Control needs the service. The tap already checked the toggle, so it is forced back
			// off after the toast.
			if (!isAccessibilityEnabled()) {
				showToast(R.string.enable_screenshot_permission_first);
				tbControlPhone.setChecked(false);
			} else {
				showControlServiceDialog();
			}
		}
		// Click tracking runs for every view routed here, whichever branch was taken.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps neither dialog attached to the activity after the fragment is
		// gone.
		hideDialog();
	}

}
