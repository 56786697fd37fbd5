/*
 * Scrolls a content ViewGroup up when the soft keyboard opens and back down when it closes, so the
 * first EditText stays visible. A KeyboardHeightProvider reports changes to
 * onKeyboardHeightChanged. The first report is applied at once, and later ones are debounced
 * through a main-looper Handler into applyHeightChange. That method finds the EditText and the
 * scroll distance once, then animates contentView through scrollToPos; isMove makes each open and
 * each close move the layout only once. Start with setOnKeyProviderHeightChange and stop with
 * removeOnKeyProviderHeight.
 */
package com.brivatia.sunlogin.keyboard;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brivatia.sunlogin.interfaces.OnViewMoveListener;
import com.brivatia.sunlogin.util.UIUtils;

/**
 * @descride 根据软键盘高度滚动 viewGroup
 * <p>
 * 引入动画 处理上升和下降
 */
public class KeyboardHeightHandler implements KeyboardHeightObserver {
    private static final String TAG = KeyboardHeightHandler.class.getSimpleName();
    private int lastHeightDifferent = 0;// 记录上一次的 屏幕高度的差数  用来比较监听是否需要重绘页面

    private ViewGroup contentView;
    private View firstChildView;
    private KeyboardHeightProvider keyboardHeightProvider;
    private OnViewMoveListener mListener;
    private boolean isFindFirstChild;

    private boolean isMove;//页面是否已上移

    public void setOnKeyProviderHeightChange(Activity activity, View firstChildView, ViewGroup contentView) {
        this.firstChildView = firstChildView;
        this.contentView = contentView;
        mActivity = activity;
        // The provider is created only once and reused by later calls, even after
        // removeOnKeyProviderHeight has closed it.
        if (keyboardHeightProvider == null) {
            keyboardHeightProvider = new KeyboardHeightProvider(activity);
        }
        keyboardHeightProvider.setKeyboardHeightObserver(this);
        if (contentView != null) {
            // Starting is queued on the view's message queue rather than done inline. With a null
            // contentView the provider is never started here.
            contentView.post(() -> keyboardHeightProvider.start());
        }
    }

    /**
     * The observer is detached before close, and a queued height change is dropped, so teardown
     * does not call back into this handler.
     */
    public void removeOnKeyProviderHeight() {
        mHandler.removeMessages(MESSAGE_APPLY_KEYBOARD_HEIGHT);
        if (keyboardHeightProvider != null) {
            keyboardHeightProvider.setKeyboardHeightObserver(null);
            keyboardHeightProvider.close();
        }
    }

    public void setOnViewMoveListener(OnViewMoveListener moveListener) {
        mListener = moveListener;
    }

    private static final int MESSAGE_APPLY_KEYBOARD_HEIGHT = 10;
    /**
     * Bound to the main looper so scrolling runs on the UI thread; arg1 is heightDifferent and
     * arg2 is keyboardHeight.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_APPLY_KEYBOARD_HEIGHT) {
                applyHeightChange(msg.arg1, msg.arg2);
            }
        }
    };

    private boolean isChange;//是否已处理过一次

    private void applyHeightChange(int heightDifferent, int keyboardHeight) {
        // Set before the null checks, so even a call that returns early sends later reports down
        // the delayed path.
        isChange = true;
        if (contentView == null) {
            return;
        }
        // isFindFirstChild stops the tree search from repeating when no EditText exists.
        if (firstChildView == null && !isFindFirstChild) {// 只在首次查找输入框
            getFirstEditorChild(contentView);
        }
        if (firstChildView == null) {
            return;
        }
        //输入框在窗口中的位置 - 状态栏高度 - 50dp = scrollHeight
        if (scrollHeight <= 10) {
            // Recomputed while the result is 10 or less. For example, an EditText at y=900 px with
            // a 60 px status bar and 50dp=150 px at 3x density gives 690.
            int[] locations = new int[2];
            firstChildView.getLocationInWindow(locations);
            scrollHeight = locations[1] - UIUtils.getStatusBarHeight(mActivity)
                    - UIUtils.dp2px(50, mActivity);
        }

        // Acts only on a change. A difference at or above the minimum keyboard height scrolls up
        // and notifies the listener.
        if (heightDifferent != lastHeightDifferent) {
            if (heightDifferent >= UIUtils.getMinKeyboardHeight(mActivity)) {
                if (scrollHeight > 0 && !isMove) {
                    isMove = true;
                    scrollToPos(0, scrollHeight);
                    if (mListener != null) {
                        mListener.onViewMove(scrollHeight);
                    }
                }
            } else {
                int scrollY = contentView.getScrollY();
                if (scrollY > 0 && isMove) {//键盘收起时恢复已上移的布局
                    isMove = false;
                    // Animates back from scrollHeight, not from the current scrollY.
                    scrollToPos(scrollHeight, 0);
                }
            }
            lastHeightDifferent = heightDifferent;
        }
    }

    private int scrollHeight;
    private Activity mActivity;

    @Override
    public void onKeyboardHeightChanged(int heightDifferent, int keyboardHeight) {
        // Each new report cancels the pending one, so only the last change within 200 ms is
        // applied.
        if (mHandler != null && isChange) {//已处理过一次后，延时合并后续的高度变化
            mHandler.removeMessages(MESSAGE_APPLY_KEYBOARD_HEIGHT);
            Message message = Message.obtain(mHandler, MESSAGE_APPLY_KEYBOARD_HEIGHT, heightDifferent, keyboardHeight);
            mHandler.sendMessageDelayed(message, 200);
        } else {
            applyHeightChange(heightDifferent, keyboardHeight);
        }
    }

    private void getFirstEditorChild(ViewGroup viewGroup) {
        isFindFirstChild = true;
        if (viewGroup == null) {
            return;
        }
        // Depth-first in child order: an EditText nested in an earlier ViewGroup wins over a later
        // sibling.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childAt = viewGroup.getChildAt(i);
            if (childAt instanceof ViewGroup) {
                getFirstEditorChild((ViewGroup) childAt);
                if (firstChildView != null) {
                    return;
                }
            } else {
                if (childAt instanceof EditText) {
                    firstChildView = childAt;
                    return;
                }
            }
        }
    }

    private void scrollToPos(int start, int end) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setDuration(250);
        valueAnimator.addUpdateListener(animation -> {
            int animatedValue = (int) animation.getAnimatedValue();
            if(contentView != null){
                contentView.scrollTo(0, animatedValue);
            }
        });
        valueAnimator.start();
    }
}
