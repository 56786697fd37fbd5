/*
 * Builds a title-and-message dialog with a confirm button and a cancel view, both handled by one
 * click handler. The setPositiveButton and setNegativeButton overloads store DialogInterface
 * listeners and return the dialog so calls can be chained. onClick calls the matching listener
 * with BUTTON_POSITIVE or BUTTON_NEGATIVE, then cancels the dialog whichever of the two was
 * tapped. The caller can also attach an id and read it back.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class LoginDialog extends Dialog implements View.OnClickListener {
    private int mId;

    private Button btnOk;
    private TextView mMessage;
    private TextView mTitle;
    private View mView;

    private DialogInterface.OnClickListener mOkListener;
    private DialogInterface.OnClickListener mCancelListener;
    private Context mContext;

    public LoginDialog(Context context) {
        this(context, R.style.CustomDialogTheme);
        mContext = context;
    }

    public LoginDialog(Context context, int themeResId) {
        super(context, R.style.CustomDialogTheme);
        // The context is cast to Activity to reach its inflater, so it must be an Activity; any
        // other Context type throws ClassCastException here.
        mView = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_login, null);
        mMessage = mView.findViewById(R.id.text_message);
        mTitle = mView.findViewById(R.id.text_title);
        btnOk = mView.findViewById(R.id.button_ok);
        // Both views route to this dialog's onClick, which tells them apart by view id.
        btnOk.setOnClickListener(this);
        mView.findViewById(R.id.cancel_view).setOnClickListener(this);
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getId() {
        return mId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        // Back can close this dialog; that path goes through cancel without calling either
        // listener.
        setCancelable(true);

        Window w = getWindow();
        if (w == null) return;
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        w.setAttributes(lp);
    }

    public void setTitleText(String title) {
        mTitle.setText(title);
    }

    public void setMessageText(String message) {
        mMessage.setText(message);
    }

    public void setOKText(String text) {
        btnOk.setText(text);
    }


    public LoginDialog setPositiveButton(int textId) {
        // Keeps whatever confirm listener is already set and changes only the label.
        return setPositiveButton(textId, mOkListener);
    }

    public LoginDialog setPositiveButton(String text) {
        return setPositiveButton(text, mOkListener);
    }

    public LoginDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        // Resolves the string resource through the dialog's context, then delegates to the
        // CharSequence overload.
        return setPositiveButton(getContext().getString(textId), listener);
    }

    public LoginDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        btnOk.setText(text);
        mOkListener = listener;
        return this;
    }

    public LoginDialog setPositiveButton(DialogInterface.OnClickListener listener) {
        mOkListener = listener;
        return this;
    }

    public LoginDialog setNegativeButton(DialogInterface.OnClickListener listener) {
        mCancelListener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_ok) {
            if (mOkListener != null) {
                mOkListener.onClick(this, BUTTON_POSITIVE);
            }
        } else if (id == R.id.cancel_view) {
            if (mCancelListener != null) {
                mCancelListener.onClick(this, BUTTON_NEGATIVE);
            }
        }

        // Runs after the listener for both views, so a listener cannot keep the dialog open.
        this.cancel();
        // Reports the tap to the analytics SDK after the dialog has been cancelled.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
