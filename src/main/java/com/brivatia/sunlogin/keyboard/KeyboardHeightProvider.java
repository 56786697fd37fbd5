/*
 * Reports the soft keyboard's height to one observer by watching the layout of a hidden popup. The
 * caller builds it with an activity, sets an observer, calls start once the content view is
 * attached, and calls close when done. Every layout pass of the popup then recomputes both
 * heights.
 */
package com.brivatia.sunlogin.keyboard;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Measures the soft keyboard with an invisible, zero-width popup that resizes with it, whatever
 * the activity's own soft-input mode. The observer gets the screen height not visible above the
 * keyboard (navigation bar included) and the keyboard height without the navigation bar.
 */
public class KeyboardHeightProvider extends PopupWindow {
    private final Activity activity;
    private final View popupView;
    private final View parentView;
    private KeyboardHeightObserver observer;

    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        this.activity = activity;
        popupView = new View(activity);
        setContentView(popupView);
        // Resize mode makes the popup's window shrink when the keyboard opens, and that shrinking
        // is what the layout listener measures.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // INPUT_METHOD_NEEDED lets the popup sit alongside the input method, so its visible frame
        // tracks the keyboard.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));
        parentView = activity.findViewById(android.R.id.content);
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(this::handleOnGlobalLayout);
    }

    /** Shows the popup once the activity's window is attached. */
    public void start() {
        // Showing without a window token would throw, so start called too early (for example in
        // onCreate) does nothing and must be called again later. The isShowing check makes
        // repeated calls harmless.
        if (!isShowing() && parentView != null && parentView.getWindowToken() != null) {
            showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void close() {
        // The observer is cleared first so that layout passes during dismissal do not call it.
        observer = null;
        dismiss();
    }

    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        this.observer = observer;
    }

    private void handleOnGlobalLayout() {
        if (observer == null) {
            return;
        }
        Point realSize = new Point();
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(realSize);
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);
        // Example: real height 2400, usable height 2280 (a 120-pixel navigation bar) and visible
        // bottom 1500 give heightDifferent 900 and keyboardHeight 780. With the keyboard hidden
        // (bottom 2280), they give 120 and 0.
        int heightDifferent = realSize.y - rect.bottom;
        int keyboardHeight = Math.max(0, size.y - rect.bottom);
        observer.onKeyboardHeightChanged(heightDifferent, keyboardHeight);
    }
}
