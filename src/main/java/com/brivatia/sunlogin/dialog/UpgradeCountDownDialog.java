/*
 * Modal, non-cancelable dialog that counts down in whole seconds on the main looper, calls
 * OnCountDownListener when the count reaches zero and then dismisses itself. The first tick is
 * queued from onShow, and each tick queues the next. Both the natural end and dismissLoadingDialog
 * reset the count, so the dialog can be shown again.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.LogUtil;

public class UpgradeCountDownDialog extends Dialog implements DialogInterface.OnShowListener {

    private static final String TAG = LoadingDialog.class.getSimpleName();
    private View mView;
    private ProgressBar mProgressLoading;
    /**
     * Milliseconds. Each tick subtracts 1000 and shows the quotient by 1000; the value is reset to
     * 5000 after each finish and by dismissLoadingDialog.
     */
    private int countDown = 5000;
    /**
     * Tick interval in milliseconds, used for the first tick from onShow and for each following
     * one.
     */
    private int delay = 1000;
    private static final int COUNT_DOWN = 1;
    private OnCountDownListener mOnCountDownListener;

    /**
     * Takes effect from the next tick, and the label keeps its current text until then. Example:
     * 3500 shows 2, 1, 0 and ends on the fourth tick at -500, because integer division gives
     * -500/1000 = 0.
     */
    public void setCountDown(int countDown) {
        this.countDown = countDown;
    }

    public void setOnCountDownListener(OnCountDownListener onCountDownListener) {
        mOnCountDownListener = onCountDownListener;
    }

    public interface OnCountDownListener {
        void onCountDownEnd();
    }

    private TextView mTvTime;

    public UpgradeCountDownDialog(Context context) {
        this(context, R.style.CustomDialogTheme);
    }

    private UpgradeCountDownDialog(Context context, int themeResId) {
        super(context, themeResId);
        mView = LayoutInflater.from(context).inflate(R.layout.dialog_upgrade_cuount_down_view, null);
        mTvTime = mView.findViewById(R.id.tv_time);
        // Shows 5 before any tick; with the default 5000 the ticks display 4, 3, 2, 1, 0, and the
        // fifth tick ends the countdown.
        mTvTime.setText(getContext().getString(R.string.upgrade_count_down, "" + (countDown / 1000)));
        mProgressLoading = mView.findViewById(R.id.progress_loading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        // Neither back nor outside touches close the dialog; it ends through the countdown or
        // dismissLoadingDialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnShowListener(this);
        Window window = getWindow();
        // Without a window, the sizing and the progress indicator are skipped.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        showLoadingView(true);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (mHandler != null) {
            LogUtil.i(TAG, "mHandler " + countDown);
            // The first decrement comes one delay after showing, so the starting value stays
            // visible for a full second.
            mHandler.sendEmptyMessageDelayed(COUNT_DOWN, delay);
        }
    }

    private void showLoadingView(boolean isShow) {
        if (isShow) {
            mProgressLoading.setVisibility(View.VISIBLE);
        } else {
            mProgressLoading.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Cancels the pending tick and drops the listener, so the countdown ends without calling it.
     * It then resets the label and hides the progress indicator, and dismisses only if the dialog
     * is showing.
     */
    public void dismissLoadingDialog() {
        if (mHandler != null) {
            mHandler.removeMessages(COUNT_DOWN);
            mOnCountDownListener = null;
        }
        // As after a finish, a later show starts from five seconds again.
        countDown = 5000;
        mTvTime.setText(getContext().getString(R.string.upgrade_count_down, (countDown / 1000) + ""));
        showLoadingView(false);
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Bound to the main looper, so ticks update the label on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The isShowing check stops the chain. The next tick is queued before the end test, and
            // the end removes it again, so no tick of this countdown reaches a later show.
            if (COUNT_DOWN == msg.what && isShowing()) {
                countDown -= 1000;
                int seconds = countDown / 1000;
                mTvTime.setText(getContext().getString(R.string.upgrade_count_down, seconds + ""));
                sendEmptyMessageDelayed(COUNT_DOWN, delay);
                if (countDown <= 0) {
                    if (mOnCountDownListener != null) {
                        mOnCountDownListener.onCountDownEnd();
                    }
                    // The listener is called before dismiss, so it runs while the dialog is still
                    // showing.
                    dismiss();
                    removeMessages(COUNT_DOWN);
                    countDown = 5000;
                    int resetSeconds = countDown / 1000;
                    mTvTime.setText(getContext().getString(R.string.upgrade_count_down, resetSeconds + ""));
                }
            }
        }
    };

    public void setDimAmount(float amount) {
        Window window = getWindow();
        if (window != null) {
            window.setDimAmount(amount);
        }
    }

    /**
     * The countdown still runs and dismisses the dialog, only without the callback.
     */
    public void removeOnTimeoutListener() {
        mOnCountDownListener = null;
    }
}
