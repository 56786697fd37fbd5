/*
 * Shows a cancelable offline notice whose underlined tip text forwards taps to an optional
 * OffLineTipListener and reports them to the analytics SDK. The constructor inflates and wires the
 * view. onCreate then attaches it and stretches the window to full width.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class OffLineTipDialog extends Dialog {
    private View mView;
    private OffLineTipListener mListener;

    public OffLineTipDialog(Context context) {
        this(context, R.style.CustomDialogTheme);
    }

    public OffLineTipDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The context must be an Activity for this cast to its layout inflater.
        mView = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_off_line_tip, null);
        TextView tv_how_online = mView.findViewById(R.id.tv_how_online);

        // Underline is added to the existing paint flags.
        tv_how_online.getPaint().setFlags(tv_how_online.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Tapping the tip does not close the dialog. The listener is read at tap time, so it may
        // be set after construction or left null.
        tv_how_online.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClickTip();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        setCancelable(true);

        Window w = getWindow();
        if (w == null) return;
        WindowManager.LayoutParams lp = w.getAttributes();
        // Full screen width, with height fitted to the content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        w.setAttributes(lp);
    }

    public interface OffLineTipListener {
        void onClickTip();
    }

    public void setOffLineTipListener(OffLineTipListener listener) {
        mListener = listener;
    }
}
