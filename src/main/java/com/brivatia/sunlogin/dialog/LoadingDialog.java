/*
 * Shows a non-cancelable waiting dialog with one tip text and an optional timeout. setTimeOut only
 * stores the delay. onShow arms it by posting a delayed message to the field handler. When that
 * message arrives while the dialog is still showing, the timeout listener runs and the dialog is
 * dismissed. dismissLoadingDialog removes the queued message and drops the listener before
 * closing.
 */
package com.brivatia.sunlogin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.LogUtil;

/**
 * 自定义加载等待Dialog
 */
public class LoadingDialog extends Dialog implements DialogInterface.OnShowListener
{
	/**
	 * What code of the timeout message, used both to post it and to remove it.
	 */
	private static final int TIME_OUT_MSG = 1;

	private static final String TAG = LoadingDialog.class.getSimpleName();

	/**
	 * 根View
	 */
	private View mView;

	/**
	 * 加载进度提示语
	 */
	private TextView mMessage;

	/**
	 * 超时时间
	 */
	private int timeOut;

	private OnTimeoutListener mOnTimeoutListener;

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the dialog, and that thread needs a looper.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case TIME_OUT_MSG:
				// A timeout that lands after the dialog was closed another way does nothing.
				if (LoadingDialog.this.isShowing())
				{
					if (mOnTimeoutListener != null) mOnTimeoutListener.onTimeOut();
					LoadingDialog.this.dismiss();
				}
				break;

			default:
				break;
			}
		}
	};


	public interface OnTimeoutListener
	{
		void onTimeOut();
	}

	private LoadingDialog(Context context, int themeResId)
	{
		super(context, themeResId);
		mView = LayoutInflater.from(context).inflate(R.layout.dialog_loading_view, null);
		mMessage = mView.findViewById(R.id.tipTextView);
		// -1 means no timeout; onShow schedules the message only for other values.
		timeOut = -1;
	}

	public LoadingDialog(Context context)
	{
		this(context, R.style.CustomDialogTheme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(mView);

		setCancelable(false);
		setCanceledOnTouchOutside(false);
		// The timeout counts from when the window appears, not from when the dialog is built.
		setOnShowListener(this);

		Window w = getWindow();
		if (w == null) return;
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		w.setAttributes(lp);
	}

	/**
	 * 设置加载等待进度文本
	 *
	 * @param msgText 显示文本
	 */
	public void setTips(CharSequence msgText)
	{
		if (mMessage != null) mMessage.setText(msgText);
	}

	/**
	 * 设置加载等待进度文本
	 *
	 * @param msgText 显示文本资源id
	 */
	public void setTips(int msgText)
	{
		if (mMessage != null) mMessage.setText(msgText);
	}

	/**
	 * 设置超时时间
	 * @param time 超时时间
	 */
	public void setTimeOut(int time)
	{
		this.timeOut = time;
	}

	/**
	 * 设置超时时间监听器
	 * @param listener 超时时间监听器
	 */
	public void setOnTimeoutListener(OnTimeoutListener listener)
	{
		this.mOnTimeoutListener = listener;
	}

	public void removeOnTimeoutListener()
	{
		this.mOnTimeoutListener = null;
	}


	/**
	 * 关闭加载等待进度对话框
	 */
	public void dismissLoadingDialog()
	{
		if (mHandler != null)
		{
			// Once this runs, a timeout already queued cannot reach the listener after a
			// deliberate close.
			mHandler.removeMessages(TIME_OUT_MSG);
			mOnTimeoutListener = null;
		}
		if (this.isShowing())
		{
			this.dismiss();
		}
	}

	@Override
	public void onShow(DialogInterface dialog)
	{
		if (timeOut != -1 && mHandler != null)
		{
			LogUtil.i(TAG, "mHandler " + timeOut);
			// The delay is in milliseconds: setTimeOut(10000) closes a still-open dialog ten
			// seconds after it appears.
			mHandler.sendEmptyMessageDelayed(TIME_OUT_MSG, timeOut);
		}
	}
}
