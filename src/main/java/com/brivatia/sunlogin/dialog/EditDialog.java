/*
 * Asks for a password in a modal dialog with cancel, OK and a show-password toggle. The
 * constructor inflates the layout, prepares the field through UIUtils, titles it with the app
 * name, and sends all three clicks to onClick. Cancel dismisses, while OK only notifies
 * OnEditDialogButtonClickListener and leaves the dialog open, so the caller reads getEditText and
 * then shows an error or dismisses it. setChangeHostName reuses the same field for entering a host
 * name in plain text.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.UIUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class EditDialog extends Dialog implements View.OnClickListener {
    /**
     * Eye-toggle state: starts false, is flipped on each tap and is passed to
     * UIUtils.isShowPassword.
     */
    private boolean passwordVisible = false;
    private EditText edit_password;
    private TextView tv_pwd_error;
    private TextView tv_title;
    private View mView;
    private Button btnOk;
    private ImageButton switch_eye_display_Button;

    private OnEditDialogButtonClickListener mListener;

    public EditDialog(Context context) {
        this(context, R.style.CustomDialogTheme);
    }

    private EditDialog(Context context, int themeResId) {
        super(context, R.style.CustomDialogTheme);
        // The context is cast to Activity for its inflater, so any other Context type fails here
        // with ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        mView = inflater.inflate(R.layout.dialog_edit, null);
        Button btnCancel = (Button) mView.findViewById(R.id.btn_edit_cancel);
        btnOk = (Button) mView.findViewById(R.id.btn_edit_ok);
        edit_password = (EditText) mView.findViewById(R.id.edit_password);
        UIUtils.setPasswordStatus(edit_password);
        switch_eye_display_Button = (ImageButton) mView.findViewById(R.id.switch_eye_display);
        tv_pwd_error = (TextView) mView.findViewById(R.id.tv_pwd_error);
        tv_title = (TextView) mView.findViewById(R.id.tv_title);
        // The app name is the argument that fills the logout_confirm format string.
        tv_title.setText(context.getString(R.string.logout_confirm, context.getString(R.string.sunlogin_app_name)));
        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        switch_eye_display_Button.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        setCancelable(false);
        Window dialogWindow = getWindow();
        if (dialogWindow == null) {
            return;
        }
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (R.id.btn_edit_cancel == id) {
            dismiss();
        } else if (R.id.btn_edit_ok == id) {
            // OK does not dismiss; the listener decides whether to close the dialog or to call
            // showPasswordError.
            if (mListener != null) {
                mListener.onOkClick();
            }
        } else if (R.id.switch_eye_display == id) {
            passwordVisible = !passwordVisible;
            UIUtils.isShowPassword(passwordVisible, edit_password, switch_eye_display_Button);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void showPasswordError(boolean show) {
        if(show){
            tv_pwd_error.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the error line's space, so the layout does not jump
            // when the error appears.
            tv_pwd_error.setVisibility(View.INVISIBLE);
        }
    }

    public String getEditText() {
        // Surrounding spaces are dropped: "  abc " returns "abc", and an empty field returns an
        // empty string.
        return edit_password.getText().toString().trim();
    }

    public void setEditText(String password) {
        edit_password.setText(password);
    }

    /**
     * 改变对话框为更改主机名时的显示模式
     */
    public void setChangeHostName() {
        tv_title.setText(R.string.change_hostname);
        switch_eye_display_Button.setVisibility(View.GONE);
        // Plain text input plus HideReturnsTransformationMethod shows the characters. The cursor
        // then moves to the end of any text already set, for example to position 9 for
        // "office-pc", so call setEditText first for that step to take effect.
        edit_password.setInputType(InputType.TYPE_CLASS_TEXT);
        edit_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        edit_password.setSelection(edit_password.length());
        btnOk.setText(R.string.save);
    }

    public void setOnEditDialogButtonClickListener(OnEditDialogButtonClickListener listener) {
        mListener = listener;
    }

    public interface OnEditDialogButtonClickListener {
        void onOkClick();
    }
}
