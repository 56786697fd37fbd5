package com.brivatia.sunlogin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * Confirmation dialog with an opt-in checkbox. Either button runs its listener and then closes the
 * dialog, so a listener can still read isChecked().
 */
public class CheckDialog extends Dialog implements View.OnClickListener {

    private TextView mTitle;
    private TextView mMessage;
    private Button btnOk;
    private Button btnCancel;
    private CheckBox mCheckBox;
    private View mView;
    private int mId;
    private DialogInterface.OnClickListener mOkListener;
    private DialogInterface.OnClickListener mCancelListener;

    public CheckDialog(Context context) {
        this(context, R.style.CustomDialogTheme);
    }

    /**
     * The context must be an Activity, because the cast below throws ClassCastException for any
     * other Context.
     */
    public CheckDialog(Context context, int themeResId) {
        super(context, themeResId);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // The views are found here rather than in onCreate, so the setters work before show(). The
        // view is only attached in onCreate.
        mView = inflater.inflate(R.layout.dialog_check, null);
        mMessage = (TextView) mView.findViewById(R.id.text_message);
        mTitle = (TextView) mView.findViewById(R.id.text_title);
        btnOk = (Button) mView.findViewById(R.id.button_ok);
        btnCancel = (Button) mView.findViewById(R.id.button_cancel);
        mCheckBox = (CheckBox) mView.findViewById(R.id.dialog_check);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }
    /**
     * This is a caller-assigned tag that is stored only in this dialog. It is 0 until set.
     */
    public void setId(int id) {
        mId = id;
    }
    public int getId(){
        return mId;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        // The back key does not close the dialog, so only the two buttons dismiss it.
        setCancelable(false);
        Window dialogWindow = getWindow();
        if (dialogWindow == null) {
            return;
        }
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog spans the full screen width and grows only as tall as its content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    public void setTitleText(String title) {
        mTitle.setText(title);
    }

    public void setMessageText(String message) {
        mMessage.setText(message);
    }


    /**
     * Set the text of the positive button, keeping the current listener.
     *
     * @return this dialog to allow for chaining of calls to set methods
     */
    public CheckDialog setPositiveButton(int txt) {
        // This reuses the current listener, so only the label changes. The listener is null if
        // none was set before.
        return setPositiveButton(txt, mOkListener);
    }

    /**
     * Set the text of the positive button, keeping the current listener.
     *
     * @return this dialog to allow for chaining of calls to set methods
     */
    public CheckDialog setPositiveButton(String txt) {
        return setPositiveButton(txt, mOkListener);
    }

    /**
     * Set the listener to be invoked when the positive button of the dialog is pressed.
     *
     * @param txt The resource id of the text to display in the positive button
     * @param listener The {@link android.content.DialogInterface.OnClickListener} to use.
     * @return this dialog to allow for chaining of calls to set methods
     */
    public CheckDialog setPositiveButton(int txt, final OnClickListener listener) {
        // An unknown string resource id throws Resources.NotFoundException here.
        setPositiveButton(getContext().getString(txt), listener);
        return this;
    }

    /**
     * Set the listener to be invoked when the positive button of the dialog is pressed.
     *
     * @param text The text to display in the positive button
     * @param listener The {@link android.content.DialogInterface.OnClickListener} to use.
     * @return this dialog to allow for chaining of calls to set methods
     */
    public CheckDialog setPositiveButton(CharSequence text, final OnClickListener listener) {
        this.btnOk.setText(text);
        this.mOkListener = listener;
        return this;
    }

    public CheckDialog setNegativeButton(int btn) {
        return setNegativeButton(btn, mCancelListener);
    }

    public CheckDialog setNegativeButton(String btn) {
        return setNegativeButton(btn, mCancelListener);
    }


    public CheckDialog setNegativeButton(int btn, OnClickListener listener) {
        setNegativeButton(getContext().getString(btn), listener);
        return this;
    }


    public CheckDialog setNegativeButton(CharSequence btn, OnClickListener listener) {
        this.btnCancel.setText(btn);
        this.mCancelListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Listeners run before cancel(), so the dialog and checkbox are still live inside them.
        final int id = v.getId();
        if (R.id.button_ok == id) {
            if (mOkListener != null) {
                mOkListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
        } else if (R.id.button_cancel == id) {
            if (mCancelListener != null) {
                mCancelListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
        }
        // This runs for every click, even when no listener is set. cancel() also fires any
        // OnCancelListener.
        cancel();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public CheckDialog setCheckButton(int text){
        mCheckBox.setText(text);
        return this;
    }

    public CheckDialog setCheckButton(CharSequence text){
        mCheckBox.setText(text);
        return this;
    }

    public CheckDialog setChecked(boolean checked){
        mCheckBox.setChecked(checked);
        return this;
    }

    public boolean isChecked(){
        return mCheckBox.isChecked();
    }
}
