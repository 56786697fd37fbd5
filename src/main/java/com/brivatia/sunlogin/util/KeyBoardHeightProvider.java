/*
 * Resizes the activity's first content child while the soft keyboard is shown and gives it back
 * its own height when the keyboard goes. init stores that child and its layout height and
 * registers for global layout passes. Each pass compares the visible window bottom with the root
 * view height to judge whether a keyboard is up. init must run before any pass reaches
 * onGlobalLayout; restoreHeight and destroy are called from outside.
 */
package com.brivatia.sunlogin.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Keeps input fields of a page (a WebView form) above the soft keyboard: while the keyboard is up
 * the activity's content view is shortened to the visible part of the window.
 */
public class KeyBoardHeightProvider implements ViewTreeObserver.OnGlobalLayoutListener {
    private final Activity mActivity;
    /**
     * Set by init and cleared by destroy; it stays null if the content view had no child, and then
     * no listener is registered.
     */
    private View mContentChild;
    /**
     * The layout param height at init time, which may be a MATCH_PARENT or WRAP_CONTENT constant
     * rather than pixels; it is written back whenever the keyboard is judged down.
     */
    private int mOriginalHeight;
    /**
     * Visible bottom seen on the last handled pass. A pass with the same bottom returns early,
     * which also stops the pass caused by requestLayout below from resizing again.
     */
    private int mLastVisibleBottom;

    public KeyBoardHeightProvider(Activity activity) {
        mActivity = activity;
    }

    public void init() {
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        mContentChild = content.getChildAt(0);
        mOriginalHeight = mContentChild.getLayoutParams().height;
        mContentChild.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mContentChild.getWindowVisibleDisplayFrame(visible);
        if (visible.bottom == mLastVisibleBottom) {
            return;
        }
        mLastVisibleBottom = visible.bottom;
        int rootHeight = mContentChild.getRootView().getHeight();
        // Pixels of the window hidden at the bottom, e.g. root 2400 and visible bottom 1500 give
        // 900. A smaller gap than UIUtils.getMinKeyboardHeight, such as a navigation bar, counts
        // as no keyboard.
        int keyboardHeight = rootHeight - visible.bottom;
        ViewGroup.LayoutParams params = mContentChild.getLayoutParams();
        if (keyboardHeight >= UIUtils.getMinKeyboardHeight(mActivity)) {
            int[] location = new int[2];
            mContentChild.getLocationOnScreen(location);
            // Height from the child's top on screen to the visible bottom, e.g. top 80 and bottom
            // 1500 give 1420, so the lower edge sits just above the keyboard.
            params.height = visible.bottom - location[1];
        } else {
            params.height = mOriginalHeight;
        }
        mContentChild.requestLayout();
    }

    /**
     * Gives the content view back its own height (e.g. when the page is left with the keyboard up).
     */
    public void restoreHeight() {
        if (mContentChild == null) {
            return;
        }
        mContentChild.getLayoutParams().height = mOriginalHeight;
        mContentChild.requestLayout();
        // Reset so the next layout pass is not skipped by the unchanged-bottom check and resizes
        // again if the keyboard is still up.
        mLastVisibleBottom = 0;
    }

    public void destroy() {
        if (mContentChild != null) {
            mContentChild.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            mContentChild = null;
        }
    }
}
