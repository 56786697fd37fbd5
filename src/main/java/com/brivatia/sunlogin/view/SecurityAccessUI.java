/*
 * Shows and saves the remote-access security settings held by RemoteClientJNI: whether local
 * requests need a password, how often the access passcode refreshes, and, on API 30 and up, a
 * toggle that opens the all-files-access system screen. initView reads the current values into the
 * toggle and the frequency label, and the bottom sheet's onSelector changes currentFrequency only
 * in memory. Nothing is written until Save: saveConfig pushes both values to RemoteClientJNI and,
 * only if the password toggle differs from its value at start, uploads the config behind a loading
 * dialog. The upload ends in uploadSuccess, which toasts and goes back, or in uploadFail, which
 * toasts and rolls the toggle back.
 */
package com.brivatia.sunlogin.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.dialog.FixHeightBottomSheetDialog;
import com.brivatia.sunlogin.dialog.LoadingDialog;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.BuildConfig;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class SecurityAccessUI extends FragmentUI implements View.OnClickListener,
        FixHeightBottomSheetDialog.OnSelectorListener, LoadingDialog.OnTimeoutListener {
    private TextView passcode_refresh_text;
    private View mView;
    private RemoteClientJNI remoteClientJNI;
    private ToggleButton ask_accept;
    /**
     * Password-needed value read when the view was built; saveConfig compares the toggle against
     * it to decide whether an upload is needed, and uploadFail restores it.
     */
    private boolean accept;
    /**
     * Index into refreshFrequency: 0 never, 1 daily, 2 after remote control, matching the dialog
     * rows top, first and second.
     */
    private int currentFrequency;
    private ToggleButton tbAccessFile;
    /**
     * Request code shared by requestManagerPermission and onActivityResult.
     */
    private static final int REQUEST_MANAGE_CODE = 1;

    /**
     * Order must stay in step with the dialog rows set in initView and the indices handled in
     * onSelector and setRefreshDialogSelector.
     */
    private int[] refreshFrequency = new int[]{R.string.never,
            R.string.daily, R.string.after_remote_control};
    private LoadingDialog mLoadingDialog;
    private FixHeightBottomSheetDialog passcodeRefreshDialog;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The view is inflated once and kept in mView, so initView runs only once and a returning
        // fragment reuses its widgets and their state.
        if (mView == null) {
            mView = layoutInflater.inflate(R.layout.security_access_ui, viewGroup, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        remoteClientJNI = getApplication().getRemoteClientJNI();

        TextView tvTitle = mView.findViewById(R.id.g_headtitle_title_textview);
        tvTitle.setText(R.string.security_access_options);

        mView.findViewById(R.id.passcode_refresh).setOnClickListener(this);
        passcode_refresh_text = mView.findViewById(R.id.passcode_refresh_text);
        accept = remoteClientJNI.getLocalRequestNeedPassword();
        ask_accept = mView.findViewById(R.id.ask_accept);
        ask_accept.setChecked(accept);
        // Only records analytics; the checked state reaches RemoteClientJNI when Save is pressed.
        ask_accept.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            StatisticUtil.sendSensorEvent("菜单栏_安全访问设置", "安全访问设置_安全验证设置", isChecked ? "开启" : "关闭");
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        });
        mView.findViewById(R.id.save).setOnClickListener(this);
        mView.findViewById(R.id.reset_password).setOnClickListener(this);

        // Environment.isExternalStorageManager and the all-files settings action exist only from
        // API 30, so on older systems the row stays hidden and tbAccessFile stays null.
        if (BuildConfig.hasR() && isShowAccessFile()) {
            mView.findViewById(R.id.access_file).setVisibility(View.VISIBLE);
            tbAccessFile = mView.findViewById(R.id.tb_access_file);
            tbAccessFile.setChecked(Environment.isExternalStorageManager());
            // The toggle's own flip is not trusted; onActivityResult resets it from the real
            // permission state once the settings screen returns.
            tbAccessFile.setOnClickListener(view -> {
                requestManagerPermission();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
        }

        currentFrequency = remoteClientJNI.getRefreshPasswordFrequency();
        setRefreshFrequencyText(currentFrequency);
        passcodeRefreshDialog = new FixHeightBottomSheetDialog(getActivity());
        passcodeRefreshDialog.setTopText(getString(refreshFrequency[0]))
                .setFirstText(getString(refreshFrequency[1]))
                .setSecondText(getString(refreshFrequency[2]))
                .hideThirdView(true)
                .setOnSelectorListener(this);
        // Undoes the showAlpha(true) made when the sheet is opened in onClick.
        passcodeRefreshDialog.setOnDismissListener(() -> showAlpha(false));
        mLoadingDialog = new LoadingDialog(getActivity());
        mLoadingDialog.setTips(getString(R.string.save) + "...");
        // 30000 ms, after which onTimeOut is called.
        mLoadingDialog.setTimeOut(30000);
        mLoadingDialog.setOnTimeoutListener(this);

        // Runs last so customization can hide rows that were already set up above.
        configCustom();
    }

    private void configCustom() {
        if (Customization.getInstance().isCustomizable()) {
            if (Customization.getInstance().isHideResetPwd()){
                mView.findViewById(R.id.reset_password).setVisibility(View.GONE);
            }
            if (Customization.getInstance().isHideAcceptRequestNeedPwd()){
                mView.findViewById(R.id.access_need_password_view).setVisibility(View.GONE);
            }
            if (Customization.getInstance().isHideRefreshAccessPwd()){
                mView.findViewById(R.id.passcode_refresh).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks the row for currentFrequency before the sheet opens; any value outside 0..2 marks the
     * top row, so a stored 5 shows "never" selected.
     */
    private void setRefreshDialogSelector() {
        if (currentFrequency == 0) {
            passcodeRefreshDialog.setTopTextSelector();
        } else if (currentFrequency == 1) {
            passcodeRefreshDialog.setFirstTextSelector();
        } else if (currentFrequency == 2) {
            passcodeRefreshDialog.setSecondTextSelector();
        } else {
            passcodeRefreshDialog.setTopTextSelector();
        }
    }

    private void setRefreshFrequencyText(int currentFrequency) {
        // Like the dialog's selector, a stored frequency outside 0..2 shows "never".
        passcode_refresh_text.setText(refreshFrequency[currentFrequency >= 0 && currentFrequency < refreshFrequency.length ? currentFrequency : 0]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The toggle is refreshed from the actual permission whether or not the user granted it.
        if (requestCode == REQUEST_MANAGE_CODE && BuildConfig.hasR()) {
            if (tbAccessFile != null) {
                tbAccessFile.setChecked(Environment.isExternalStorageManager());
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.passcode_refresh:
                setRefreshDialogSelector();
                passcodeRefreshDialog.show(mView);
                showAlpha(true);
                break;
            case R.id.reset_password:
                // Opens AccessPwdVerifyUI without saving pending changes on this screen.
                startFragment(AccessPwdVerifyUI.class, null);
                StatisticUtil.sendSensorEvent("菜单栏_安全访问设置", "安全访问设置_重置访问密码");
                break;
            case R.id.save:
                saveConfig();
                break;
        }
        // Runs for every click, including ids not matched above.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * 请求android 11 以上所有文件管理权限
     */
    private void requestManagerPermission() {
        // Started with REQUEST_MANAGE_CODE so onActivityResult can recognise the return.
        if (BuildConfig.hasR()) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            getActivity().startActivityForResult(intent, REQUEST_MANAGE_CODE);
        }
    }

    @Override
    public void onSelector(int currentFrequency) {
        this.currentFrequency = currentFrequency;
        setRefreshFrequencyText(currentFrequency);
        if (currentFrequency == 0) {
            StatisticUtil.sendSensorEvent("菜单栏_安全访问设置", "安全访问设置_验证码刷新规则", "从不刷新");
        } else if (currentFrequency == 1) {
            StatisticUtil.sendSensorEvent("菜单栏_安全访问设置", "安全访问设置_验证码刷新规则", "每日更新");
        } else if (currentFrequency == 2) {
            StatisticUtil.sendSensorEvent("菜单栏_安全访问设置", "安全访问设置_验证码刷新规则", "每次远控后刷新");
        }
    }

    private void saveConfig() {
        // Both values are pushed before any upload; the frequency is not part of the change check,
        // so changing only the frequency takes the else branch and succeeds at once.
        remoteClientJNI.sendRequestNeedPassword(ask_accept.isChecked());
        remoteClientJNI.setRefreshPasswordFrequency(currentFrequency);

        if (accept != ask_accept.isChecked()) { // 配置修改完成，需要上传服务器
            showLoadingDialog();
            // The listener is registered before uploadConfig is called, so the result of this
            // upload reaches it.
            remoteClientJNI.setOnUploadConfigListener(new RemoteClientJNI
                    .OnUploadConfigListener() {
                @Override
                public void onUploadSuccess() {
                    uploadSuccess();
                }

                @Override
                public void onUploadFail(int errorCode, String errorMsg) {
                    uploadFail();
                }
            });
            remoteClientJNI.uploadConfig();
        } else {
            uploadSuccess();
        }
    }

    /**
     * Leaves the screen, so accept never needs updating after a save.
     */
    private void uploadSuccess() {
        dismissDialog();
        showToast(R.string.save_success);
        backFragment(); // 保存成功后返回
    }

    /**
     * Reverts only the password toggle, both on screen and in RemoteClientJNI; the frequency set
     * in saveConfig stays, and the screen stays open for another try.
     */
    private void uploadFail() {
        dismissDialog();
        showToast(R.string.save_fail);
        // 修改不成功，恢复之前的状态
        ask_accept.setChecked(accept);
        remoteClientJNI.sendRequestNeedPassword(accept);
    }

    @Override
    public void onTimeOut() {
        showToast(R.string.request_time_out);
    }

    private void showLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        }
    }

    private void dismissDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismissLoadingDialog();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes an open frequency sheet and consumes the event; otherwise the parent
        // decides.
        if (passcodeRefreshDialog != null && passcodeRefreshDialog.isShowing()) {
            passcodeRefreshDialog.dismiss();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the sheet so it does not outlive the fragment.
        if (passcodeRefreshDialog != null) {
            passcodeRefreshDialog.dismiss();
        }
    }

    /**
     * 是否显示访问文件权限
     */
    private boolean isShowAccessFile(){
        // Returns a constant, so the access-file row depends only on BuildConfig.hasR.
        return true;
    }
}
