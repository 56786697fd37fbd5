/*
 * Runs work off the caller's thread on one lazily created background HandlerThread. Every post and
 * postDelayed call goes to that thread's queue, so tasks run one at a time in posting order.
 */
package com.brivatia.sunlogin.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 异步 AsyncTaskHandler 
 */
public class AsyncTaskHandler {
	
	private static volatile AsyncTaskHandler mInstance;
	private Handler mHandler;
	private HandlerThread mHandlerThread = new HandlerThread("AsyncTaskHandler");
	public static AsyncTaskHandler getInstance() {
		if (mInstance == null) {
			ThreadUtil.sleep(100);
			synchronized (AsyncTaskHandler.class) {
				// Checked again under the lock so that two racing callers create only one instance
				// and one thread.
				if (mInstance == null) {
					mInstance = new AsyncTaskHandler();
				}
			}
		}
		return mInstance;
	}
	
	private AsyncTaskHandler() {
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper());
	}
	
	public Handler getHandler() {
		return mHandler;
	}
	
	public void post(Runnable r) {
		mHandler.post(r);
	}
	
	public void postDelayed(Runnable r, int delayTime) {
		mHandler.postDelayed(r, delayTime);
	}
	
	public void removeCallbacks(Runnable r) {
		mHandler.removeCallbacks(r);
	}

}
