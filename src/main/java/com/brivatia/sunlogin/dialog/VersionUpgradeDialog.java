/*
 * Shows a non-cancelable dialog offering an app upgrade, with the installed version, the new
 * version and a change log. The caller sets the version info and a button listener, then calls
 * show(), which fills the texts from that info just before the dialog appears. Clicks on the
 * cancel text, the confirm button or the separate upgrade button go to the listener and send a
 * statistics event. Only the cancel path closes the dialog.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brivatia.sunlogin.bean.CustomizationCheckVersionBean;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.UIUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class VersionUpgradeDialog extends Dialog implements View.OnClickListener {

    private View mView;
    private TextView tvVersion;
    private TextView tvUpgradeLog;
    private View linBtnUnForce;
    private Button btnUpgrade;
    private TextView tvNewVersion;
    private TextView cancelTips;
    private CustomizationCheckVersionBean customizationVersionInfo;
    private IBtnClick btnClickListener;
    public VersionUpgradeDialog(Context context) {
        this(context, R.style.CustomDialogTheme);
    }

    public VersionUpgradeDialog(Context context, int theme) {
        super(context, theme);
        // The context must be an Activity because it is cast to get its inflater. Any other
        // Context throws ClassCastException here.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        mView = inflater.inflate(R.layout.dialog_version_upgrade, null);
        tvVersion = mView.findViewById(R.id.text_version);
        tvUpgradeLog = mView.findViewById(R.id.text_upgrade_log);
        linBtnUnForce = mView.findViewById(R.id.lin_btn_un_force);
        btnUpgrade = mView.findViewById(R.id.btn_upgrade);
        tvNewVersion = mView.findViewById(R.id.text_new_version);
        ImageView arrow = mView.findViewById(R.id.iv_arrow);
        // Tints the arrow icon with the button color state list so it follows that color resource.
        ColorStateList state = ContextCompat.getColorStateList(context, R.color.button_ok_normal);
        arrow.setImageTintList(state);


        cancelTips = mView.findViewById(R.id.button_cancel);
        cancelTips.setOnClickListener(this);
        // button_ok and btn_upgrade share the same confirm handling in onClick.
        mView.findViewById(R.id.button_ok).setOnClickListener(this);
        btnUpgrade.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        setCancelable(false);
        Window dialogWindow = getWindow();
        if (dialogWindow == null)
            return;
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    public VersionUpgradeDialog setCustomizationVersionInfo(CustomizationCheckVersionBean customizationVersionInfo) {
        this.customizationVersionInfo = customizationVersionInfo;
        return this;
    }

    public VersionUpgradeDialog setBtnClickListener(IBtnClick btnClickListener) {
        this.btnClickListener = btnClickListener;
        return this;
    }


    /**
     * Replaces the cancel label from the layout. It can be called at any time after construction,
     * since the view is found in the constructor.
     */
    public void setCancelTips(String tips) {
        cancelTips.setText(tips);
    }

    private void setVersion(String versionText) {
        tvNewVersion.setText(versionText);
    }

    private void setUpgradeLog(String log) {
        tvUpgradeLog.setText(log);
    }


    /**
     * A forced upgrade shows only the single upgrade button and hides the cancel/confirm row;
     * otherwise the reverse. Its only caller is show(), which always passes false.
     */
    private void applyBtnStatus(boolean isForce) {
        linBtnUnForce.setVisibility(isForce ? View.GONE : View.VISIBLE);
        btnUpgrade.setVisibility(isForce ? View.VISIBLE : View.GONE);
    }


    @Override
    public void show() {
        // Starts from the default message and an empty version. Without version info, the
        // new-version text and the button row keep their layout state.
        String updateMessage = getContext().getString(R.string.upgrade_default_message);
        String version = "";
        if (customizationVersionInfo != null) {
            version = customizationVersionInfo.getLastest();
            String log = customizationVersionInfo.getVersionLog();
            // An empty log from the version info also falls back to the default message.
            if (TextUtils.isEmpty(log)) {
                log = getContext().getString(R.string.upgrade_default_message);
            }
            updateMessage = log;
            applyBtnStatus(false);
        }
        if (!TextUtils.isEmpty(version)) {
            setVersion(version);
        }
        // The message goes through the HTML-escape helper and is set only when the result is
        // non-empty. An empty result keeps the log text from the layout.
        String fromHtmlSequence = UIUtils.getEscapeHtmlSequenceMessage(updateMessage);
        if (!TextUtils.isEmpty(fromHtmlSequence)){
            setUpgradeLog(fromHtmlSequence);
        }
        // The installed version name goes in tvVersion, apart from the new version in
        // tvNewVersion.
        String appVersionName = UIUtils.getAppVersionName(getContext());
        if (!TextUtils.isEmpty(appVersionName)) {
            tvVersion.setText(appVersionName);
        }
        // The texts are refilled on every show(), so version info changed between shows appears
        // the next time.
        super.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_cancel) {
            if (btnClickListener != null) {
                btnClickListener.onCancelClick();
            }
            // Cancel sends its statistics event with a fixed event name and description, then
            // closes the dialog.
            String event = "菜单栏_关于向日葵";
            String desc = "设置_关于_版本更新_暂不升级";
            StatisticUtil.sendSensorEvent(event, desc);
            cancel();
        } else if (v.getId() == R.id.button_ok || v.getId() == R.id.btn_upgrade) {
            if (btnClickListener != null) {
                btnClickListener.onConfirmClick();
            }
            String event = "菜单栏_关于向日葵";
            String desc = "设置_关于_版本更新_立即升级";
            StatisticUtil.sendSensorEvent(event, desc);
        }
        // Every click, on any of the three views, is also reported to the analytics auto-track
        // helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface IBtnClick {

        void onConfirmClick();

        void onCancelClick();
    }
}
