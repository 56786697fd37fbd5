/*
 * Keeps one full-screen accessibility-overlay view with a text tip, a transparent background and
 * zero screen brightness. showMaskView adds it once. updateView posts a change to the main looper,
 * and doUpdateView applies it there by switching touch handling through getWindowFlag.
 * removeMaskView takes the view off and clears the state. The view, windowManager, windowType and
 * windowFlag fields are shared by these calls, and doUpdateView and removeMaskView do nothing
 * unless showMaskView has succeeded.
 */
package com.brivatia.sunlogin.blackscreen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.graphics.Color;
import android.graphics.PixelFormat;

import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.BuildConfig;
import com.brivatia.sunlogin.util.LogUtil;

/**
 * 遮罩服务管理类
 */
public class WindowDarkServiceManager {
    private WindowManager windowManager;

    private View view;

    private int windowType;

    private int windowFlag;

    public WindowDarkServiceManager() {

    }


    /**
     * This is a no-op when a view or WindowManager is already held, so repeated calls add one
     * overlay only. removeMaskView clears them, and so does a failed addView.
     */
    public void showMaskView(Context context) {
        // TYPE_ACCESSIBILITY_OVERLAY exists only from API 22, so on older devices the call does
        // nothing.
        if (BuildConfig.hasLollipopMr1()) {
            try {
                if (view != null) {
                    return;
                }
                if (windowManager != null) {
                    return;
                }
                // dispatchKeyEvent returns true for every key, so the overlay swallows all key
                // events and none reach its children or the default handling.
                LinearLayout layout = new LinearLayout(context) {
                    @Override
                    public boolean dispatchKeyEvent(KeyEvent event) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event
                                .getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event
                                .getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                                || event.getKeyCode() == KeyEvent.KEYCODE_CAMERA) {
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_CAMERA) {
                        }
                        return true;
                    }
                };
                layout.setFocusable(true);
                // With a non-null root, inflate attaches the layout and returns the root, so view
                // here is the key-swallowing LinearLayout itself and not the inflated child.
                View view = LayoutInflater.from(context).inflate(R.layout.window_alert_layout, layout);
                TextView textView = view.findViewById(R.id.marqueeView);
                textView.setText(context.getString(R.string.black_screen_tips));
                this.view = view;
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                // An accessibility overlay can only be added from an accessibility service
                // context. Otherwise addView throws, the exception is caught and logged, and the
                // fields are cleared, as nothing was added.
                windowType = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;

                windowFlag = getWindowFlag(false);

                this.view.setBackgroundColor(Color.TRANSPARENT);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                        windowType, windowFlag, PixelFormat.TRANSLUCENT);
                // A screenBrightness of 0 asks for the lowest backlight while this window is
                // shown. doUpdateView sets the same value so an update keeps the screen dark.
                params.screenBrightness = 0;
                params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                windowManager.addView(this.view, params);
            } catch (Exception e) {
                Log.e("SunloginClient", ">>>> showMaskView exception " + e.getMessage());
                windowManager = null;
                view = null;
            }
        }
    }

    private final int MSG_UPDATE_VIEW = 1;

    /**
     * Bound to the main looper, so layout updates run on the UI thread whichever thread calls
     * updateView.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_VIEW) {
                // Unboxes the Boolean that updateView stored in obj.
                boolean isLight = (boolean) msg.obj;
                doUpdateView(isLight);
            }
        }
    };

    public void updateView(boolean isLight) {
        if (mHandler != null) {
            // Only the latest request is applied. For example, updateView(false) followed within
            // 500 ms by updateView(true) drops the dark update and applies the light one at once.
            if (mHandler.hasMessages(MSG_UPDATE_VIEW)) {
                mHandler.removeMessages(MSG_UPDATE_VIEW);
            }
            int delay = 0;
            // Switching to dark waits 500 ms, while switching to light has no delay.
            if (!isLight) delay = 500;
            Message message = Message.obtain(mHandler);
            message.what = MSG_UPDATE_VIEW;
            message.obj = isLight;
            mHandler.sendMessageDelayed(message, delay);
        }
    }

    public void doUpdateView(boolean isLight) {
        // Does nothing if the overlay was never added or has been removed.
        if (windowManager != null && view != null) {
            LogUtil.e("SunloginClient", ">>>> showMaskView doUpdateView " + isLight);
            // Only the flags change. windowType keeps the value set in showMaskView.
            windowFlag = getWindowFlag(isLight);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    windowType, windowFlag, PixelFormat.TRANSLUCENT);
            params.screenBrightness = 0;
            params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            windowManager.updateViewLayout(view, params);
        }
    }

    public void removeMaskView() {
        if (windowManager != null && view != null) {
            try {
                windowManager.removeView(view);
            } catch (Exception e) {
                Log.e("SunloginClient", ">>>> removeMaskView exception " + e.getMessage());
            } finally {
                windowManager = null;
                view = null;
            }
        }
    }

    /**
     * isLight adds FLAG_NOT_TOUCHABLE, which lets touches pass to the windows below. Without it
     * the overlay receives the touches in its area.
     */
    public int getWindowFlag(boolean isLight) {
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        return isLight ? (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | flags) : flags;
    }
}
