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
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * Two-button dialog with an optional warning icon and an optional IBack callback alongside the
 * DialogInterface listeners.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

    private TextView mTitle;
    private TextView mMessage;
    private Button btnOk;
    private Button btnCancel;
    private ImageView img_warning;
    private View mView;
    private IBack mBack;
    private DialogInterface.OnClickListener mOkListener;
    private DialogInterface.OnClickListener mCancelListener;
    private int mId;

    public CustomDialog(Context context) {
        this(context, R.style.CustomDialogTheme);
    }

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The context must be an Activity, or the cast throws ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        mView = inflater.inflate(R.layout.dialog_custom, null);
        mMessage = (TextView) mView.findViewById(R.id.text_message);
        mTitle = (TextView) mView.findViewById(R.id.text_title);
        btnOk = (Button) mView.findViewById(R.id.button_ok);
        btnCancel = (Button) mView.findViewById(R.id.button_cancel);
        img_warning = (ImageView) mView.findViewById(R.id.img_warning);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }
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

    /**
     * This sets the message and both button labels but leaves the title unchanged.
     */
    public void showCosySet(int messageStringId) {
        mMessage.setText(messageStringId);
        btnCancel.setText(R.string.next_tip);
        btnOk.setText(R.string.dont_excuse_me);
    }

    public void setTitleText(String title) {
        mTitle.setText(title);
    }

    public void setMessageText(String message) {
        mMessage.setText(message);
    }

    public void setTitleShow(boolean isShow) {
        // GONE also frees the title's layout space, so the message moves up.
        mTitle.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Only one IBack is held, so a later call replaces the earlier one.
     */
    public void addListener(IBack mBack) {
        this.mBack = mBack;
    }

    public void removeListener() {
        this.mBack = null;
    }

    public void setOKText(String text) {
        btnOk.setText(text);
    }
    public void setCancelText(String text){
        btnCancel.setText(text);
    }

    /**
     * When hidden, the icon is GONE and takes no space.
     */
    public void showWarningImage(boolean show){
        if(show){
            img_warning.setVisibility(View.VISIBLE);
        }else {
            img_warning.setVisibility(View.GONE);
        }
    }

    /**
     * Set the text of the positive button, keeping the current listener.
     *
     * @return this dialog to allow for chaining of calls to set methods
     */
    public CustomDialog setPositiveButton(int txt) {
        return setPositiveButton(txt, mOkListener);
    }

    /**
     * Set the text of the positive button, keeping the current listener.
     *
     * @return this dialog to allow for chaining of calls to set methods
     */
    public CustomDialog setPositiveButton(String txt) {
        return setPositiveButton(txt, mOkListener);
    }

    /**
     * Set the listener to be invoked when the positive button of the dialog is pressed.
     *
     * @param txt The resource id of the text to display in the positive button
     * @param listener The {@link DialogInterface.OnClickListener} to use.
     * @return this dialog to allow for chaining of calls to set methods
     */
    public CustomDialog setPositiveButton(int txt, final OnClickListener listener) {
        setPositiveButton(getContext().getString(txt), listener);
        return this;
    }

    /**
     * Set the listener to be invoked when the positive button of the dialog is pressed.
     *
     * @param text The text to display in the positive button
     * @param listener The {@link DialogInterface.OnClickListener} to use.
     * @return this dialog to allow for chaining of calls to set methods
     */
    public CustomDialog setPositiveButton(CharSequence text, final OnClickListener listener) {
        this.btnOk.setText(text);
        this.mOkListener = listener;
        return this;
    }

    /**
     * Set the listener to be invoked when the positive button of the dialog is pressed.
     *
     * @param listener The {@link DialogInterface.OnClickListener} to use.
     * @return this dialog to allow for chaining of calls to set methods
     */
    public CustomDialog setPositiveButton(final OnClickListener listener) {
        // This changes the listener only and keeps the current button label.
        this.mOkListener = listener;
        return this;
    }

    public CustomDialog setNegativeButton(int btn) {
        return setNegativeButton(btn, mCancelListener);
    }

    public CustomDialog setNegativeButton(String btn) {
        return setNegativeButton(btn, mCancelListener);
    }


    public CustomDialog setNegativeButton(int btn, OnClickListener listener) {
        setNegativeButton(getContext().getString(btn), listener);
        return this;
    }


    public CustomDialog setNegativeButton(CharSequence btn, OnClickListener listener) {
        this.btnCancel.setText(btn);
        this.mCancelListener = listener;
        return this;
    }

    /**
     * This changes the listener only and keeps the current button label.
     */
    public CustomDialog setNegativeButton(final OnClickListener listener) {
        this.mCancelListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // For each button the DialogInterface listener runs first, then the IBack method. Either,
        // both or neither may be set.
        if (R.id.button_cancel == id) {
            if (mCancelListener != null) {
                mCancelListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
            if (mBack != null) {
                mBack.onBackCancel();
            }
        } else if (R.id.button_ok == id) {
            if (mOkListener != null) {
                mOkListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
            if (mBack != null) {
                mBack.onBackOK();
            }
        }
        // The dialog closes after any button click, whether or not a listener handled it.
        cancel();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 业务回调监听
     */
    @Deprecated
    public interface IBack {
        @Deprecated
        void onBackOK();

        @Deprecated
        void onBackCancel();
    }
}
