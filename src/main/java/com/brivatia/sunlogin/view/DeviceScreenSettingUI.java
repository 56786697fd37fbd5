/*
 * Lets the user set a capture width, height and rotation plus three force switches, then stores
 * them through CodecParamUtil and restarts capture. The view is inflated once and cached in mView,
 * so initView and initData run only on the first onCreateView, and initData loads the stored
 * values. The rotation lives in mOrientation, which the bottom-sheet's onSelector callback or the
 * defaults button can change, and it is written out only when OK passes validation. OK checks that
 * both fields are filled and that the size lies within the screen rectangle before it persists
 * anything and calls resetCapture with the stored quality.
 */
package com.brivatia.sunlogin.view;

import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brivatia.sunlogin.application.FragmentUI;
import com.brivatia.sunlogin.application.SunloginApplication;
import com.brivatia.sunlogin.bean.PlainRect;
import com.brivatia.sunlogin.dialog.FixHeightBottomSheetDialog;
import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.CodecParamUtil;
import com.brivatia.sunlogin.util.DisplayUtils;
import com.brivatia.sunlogin.util.StatisticUtil;
import com.brivatia.sunlogin.util.UIUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class DeviceScreenSettingUI extends FragmentUI implements View.OnClickListener, FixHeightBottomSheetDialog.OnSelectorListener {
    private ToggleButton buttonForceSize;
    private ToggleButton buttonForceDegree;
    private ToggleButton buttonForceUInput;
    private EditText edit_screen_width;
    private EditText edit_screen_height;
    private TextView degree_text;
    private FixHeightBottomSheetDialog chooseDegreeDialog;
    /**
     * Maps a bottom-sheet position to a degree: positions 0, 1, 2 and 3 give 0, 90, 180 and 270,
     * in the same order as the sheet's texts are set in initView.
     */
    private int[] degrees = {0, 90, 180, 270};
    /**
     * Rotation shown in degree_text; it is persisted only when OK is pressed, so leaving the
     * screen another way discards a change.
     */
    private int mOrientation;
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the same cached view with its current field values, without
        // re-reading stored settings.
        if (mView == null) {
            mView = inflater.inflate(R.layout.dialog_device_setting, container, false);
            initView();
        }
        return mView;
    }

    private void initView() {
        TextView textView = mView.findViewById(R.id.g_headtitle_title_textview);
        textView.setText(R.string.device_screen_setting);
        edit_screen_width = mView.findViewById(R.id.edit_screen_width);
        edit_screen_height = mView.findViewById(R.id.edit_screen_height);
        buttonForceSize = mView.findViewById(R.id.button_force_size);
        buttonForceDegree = mView.findViewById(R.id.button_force_degree);
        buttonForceUInput = mView.findViewById(R.id.button_force_uinput);
        // Each toggle listener only reports the new on/off state to analytics, with the event
        // value chosen by isChecked; the state itself is read with isChecked() when OK is pressed.
        buttonForceSize.setOnCheckedChangeListener((buttonView, isChecked) -> {
            StatisticUtil.sendSensorEvent("高级设置_设备屏幕设置", "设备屏幕设置_强制使用此宽高", (isChecked ? "开启" : "关闭"));
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        });
        buttonForceDegree.setOnCheckedChangeListener((buttonView, isChecked) -> {
            StatisticUtil.sendSensorEvent("高级设置_设备屏幕设置", "设备屏幕设置_强制使用此角度", (isChecked ? "开启" : "关闭"));
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        });
        buttonForceUInput.setOnCheckedChangeListener((buttonView, isChecked) -> {
            StatisticUtil.sendSensorEvent("高级设置_设备屏幕设置", "设备屏幕设置_强行使用系统输入", (isChecked ? "开启" : "关闭"));
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        });
        degree_text = mView.findViewById(R.id.degree_text);
        View btn_rotate_degree = mView.findViewById(R.id.btn_rotate_degree);
        btn_rotate_degree.setOnClickListener(this);
        mView.findViewById(R.id.btn_ds_ok).setOnClickListener(this);
        mView.findViewById(R.id.tv_default_setting).setOnClickListener(this);
        // Options are added in the order 0, 90, 180, 270 so that the position passed to onSelector
        // indexes directly into degrees.
        chooseDegreeDialog = new FixHeightBottomSheetDialog(getActivity());
        chooseDegreeDialog
                .setTopText(getDegreeText(0))
                .setFirstText(getDegreeText(90))
                .setSecondText(getDegreeText(180))
                .setThirdText(getDegreeText(270))
                .setOnSelectorListener(this);
        // Removes the dimming that showAlpha(true) applies when the sheet opens, however the sheet
        // is closed.
        chooseDegreeDialog.setOnDismissListener(() -> showAlpha(false));
        initData();
    }

    private void initData() {
        // point is the real screen size; it is passed to getParamSize and also serves as the
        // fallback below.
        Point point = DisplayUtils.getScreenSize(getActivity());
        Point codec = CodecParamUtil.getParamSize(getActivity(), point);
        int degree = CodecParamUtil.getParamDegree(getActivity());
        boolean isForceSize = CodecParamUtil.isForceSize(getActivity());
        boolean isForceDegree = CodecParamUtil.isForceDegree(getActivity());
        boolean isForceUInput = CodecParamUtil.isForceUinput(getActivity());
        mOrientation = degree;
        // Fall back to the real screen size when no complete size was stored
        if (codec.x == 0 || codec.y == 0) {
            // For example, a stored size of 0 x 720 is replaced by the screen's own width and
            // height, not shown as a zero width.
            codec = point;
        }
        edit_screen_width.setText(String.valueOf(codec.x));
        edit_screen_height.setText(String.valueOf(codec.y));
        setDegreeText(degree);
        // These calls run after the listeners were attached in initView, so a call that changes a
        // toggle's state also sends its analytics event.
        buttonForceSize.setChecked(isForceSize);
        buttonForceDegree.setChecked(isForceDegree);
        buttonForceUInput.setChecked(isForceUInput);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ds_ok:
                // Empty fields are rejected first so the parseInt calls below never receive an
                // empty string; each early return still records the click.
                if (TextUtils.isEmpty(edit_screen_width.getText().toString())) {
                    showToast(R.string.set_width_tip);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (TextUtils.isEmpty(edit_screen_height.getText().toString())) {
                    showToast(R.string.set_height_tip);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                int width = Integer.parseInt(edit_screen_width.getText().toString());
                int height = Integer.parseInt(edit_screen_height.getText().toString());
                Point point = DisplayUtils.getScreenSize(getActivity());
                Point userPoint = new Point(width, height);
                // The entered size is tested as a point against the rectangle from (0,0) to the
                // screen's width and height; for example, a width of 1200 on a 1080-wide screen
                // lies past the rectangle's right edge.
                PlainRect rect = new PlainRect(0, 0, point.x, point.y);
                if (!PlainRect.isInside(userPoint, rect)) {
                    showToast(R.string.set_size_tip);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // All five settings are written before resetCapture is called, and capture is
                // restarted with the stored quality level rather than with the size.
                CodecParamUtil.putParamSize(getActivity(), width, height);
                CodecParamUtil.putParamDegree(getActivity(), mOrientation);
                CodecParamUtil.putForceSize(getActivity(), buttonForceSize.isChecked());
                CodecParamUtil.putForceDegree(getActivity(), buttonForceDegree.isChecked());
                CodecParamUtil.putForceUinput(getActivity(), buttonForceUInput.isChecked());
                int quality = CodecParamUtil.getQuality(getActivity());
                SunloginApplication application = SunloginApplication.getApp();
                application.getRemoteClientJNI().resetCapture(quality, application);
                showToast(R.string.save_success);
                // The screen closes only after a successful save; each validation failure above
                // leaves it open for correction.
                backFragment();
                break;
            case R.id.btn_rotate_degree:
                // Highlights the option that matches mOrientation before the sheet is shown, then
                // dims the page behind it.
                setChooseDialogSelector();
                chooseDegreeDialog.show(mView);
                showAlpha(true);
                break;
            case R.id.tv_default_setting:
                // Defaults only reset the on-screen fields, rotation and toggles; nothing is
                // stored until OK is pressed.
                int newWidth = UIUtils.getScreenWidthAbsolute(getActivity());
                int newHeight = UIUtils.getScreenHeightAbsolute(getActivity());
                edit_screen_width.setText(String.valueOf(newWidth));
                edit_screen_height.setText(String.valueOf(newHeight));
                mOrientation = 0;
                setDegreeText(mOrientation);
                buttonForceSize.setChecked(false);
                buttonForceDegree.setChecked(false);
                buttonForceUInput.setChecked(false);
                break;
            default:
                break;
        }
        // Reached by every path that did not return early, including clicks that fall to the
        // default case.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Any value other than the four listed degrees highlights the 0 option.
     */
    private void setChooseDialogSelector() {
        switch (mOrientation) {
            case 0:
                chooseDegreeDialog.setTopTextSelector();
                break;
            case 90:
                chooseDegreeDialog.setFirstTextSelector();
                break;
            case 180:
                chooseDegreeDialog.setSecondTextSelector();
                break;
            case 270:
                chooseDegreeDialog.setThirdTextSelector();
                break;
            default:
                chooseDegreeDialog.setTopTextSelector();
                break;
        }
    }

    private void setDegreeText(int mOrientation) {
        degree_text.setText(getDegreeText(mOrientation));
    }

    /**
     * The label is the number followed by the degree_arrow string, for example 90 followed by that
     * suffix.
     */
    private String getDegreeText(int degree) {
        return degree + getString(R.string.degree_arrow);
    }

    @Override
    public void onSelector(int position) {
        // position must be 0 to 3; any other index throws ArrayIndexOutOfBoundsException. Only the
        // displayed text and mOrientation change here.
        mOrientation = degrees[position];
        setDegreeText(mOrientation);
    }


    @Override
    public boolean onBackPressed() {
        // Back first closes an open degree sheet and consumes the press; only when no sheet is
        // showing does the base class handle it.
        if (chooseDegreeDialog != null && chooseDegreeDialog.isShowing()) {
            chooseDegreeDialog.dismiss();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideSoftInput();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment whose view was never created, because initView is what
        // builds the dialog.
        if (chooseDegreeDialog != null) {
            chooseDegreeDialog.dismiss();
        }
    }
}
