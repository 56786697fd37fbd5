/*
 * Shows a modal confirmation with a title, a message and a single OK button. The constructor
 * inflates the content and wires the button, and onCreate attaches that view, turns off back-key
 * and outside-touch dismissal and stretches the window to full width. A listener stored through
 * setButton or setBtnOkClick is called with BUTTON_POSITIVE before the dialog cancels itself.
 * setLoadingView turns the same views into a loading state.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class ConfirmDialog extends Dialog {
    private TextView mTitle;
    private TextView mMessage;
    private Button btnOk;
    private View mView;
    private DialogInterface.OnClickListener mOkListener;
    /**
     * Caller-assigned tag, read back only through getId.
     */
    private int mId;

    public ConfirmDialog(Context context) {
        super(context, R.style.CustomDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        mView = inflater.inflate(R.layout.g_confirm_dialog_content, null);
        mMessage = (TextView) mView.findViewById(R.id.text_message);
        mTitle = (TextView) mView.findViewById(R.id.text_title);
        btnOk = (Button) mView.findViewById(R.id.button_ok);
        // The listener runs before cancel(), so it still sees the open dialog; with no listener
        // set, the button just closes it.
        btnOk.setOnClickListener(view -> {
            if (mOkListener != null) {
                mOkListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
            cancel();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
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
        // With both flags off, the back key and outside taps leave the dialog open, so the button
        // or calling code has to close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        // If there is no window yet, sizing is skipped and the theme's size stays.
        if (dialogWindow == null) {
            return;
        }
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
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
     * Set a listener to be invoked when button a of the dialog is pressed.
     *
     * @param listener The {@link android.content.DialogInterface.OnClickListener} to use.
     */
    public void setButton(int whichButton, CharSequence text,
                          final OnClickListener listener) {
        // Any other button constant leaves the dialog unchanged; for the positive one, a null text
        // keeps the current label but the listener is still replaced.
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            this.mOkListener = listener;

            if (text != null) {
                btnOk.setText(text);
            }
            return;
        }
    }

    public void setBtnOkClick(final OnClickListener listener) {
        this.mOkListener = listener;
    }

    /**
     * 改变对话框为loading显示模式
     */
    public void setLoadingView() {
        // The label reads Cancel, yet a press still calls mOkListener with BUTTON_POSITIVE.
        mTitle.setText(R.string.loading);
        mMessage.setVisibility(View.GONE);
        btnOk.setText(R.string.Cancel);
    }

    public void setOKText(String text) {
        btnOk.setText(text);
    }
}
