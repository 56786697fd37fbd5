/*
 * A LinearLayout that hands keyboard handling to a KeyboardHeightHandler. The handler is created
 * on the first setOnKeyProviderHeightChange call and given the activity, the input and this
 * layout. On detach, removeOnKeyProviderHeight runs before the superclass detach, and only if a
 * handler was ever made.
 */
package com.brivatia.sunlogin.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.brivatia.sunlogin.keyboard.KeyboardHeightHandler;

/**
 * Scrolls its content up while the soft keyboard is shown, so that the given input stays in
 * sight, and back down when the keyboard hides.
 */
public class KeyBoardResolverHeightLinearLayout extends LinearLayout {
    private KeyboardHeightHandler keyboardHeightHandler;

    public KeyBoardResolverHeightLinearLayout(Context context) {
        super(context);
    }

    public KeyBoardResolverHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyBoardResolverHeightLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnKeyProviderHeightChange(Activity activity, EditTextView editText) {
        // Repeated calls pass their new arguments to the same handler instead of creating another.
        if (keyboardHeightHandler == null) {
            keyboardHeightHandler = new KeyboardHeightHandler();
        }
        keyboardHeightHandler.setOnKeyProviderHeightChange(activity, editText, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (keyboardHeightHandler != null) {
            keyboardHeightHandler.removeOnKeyProviderHeight();
        }
        super.onDetachedFromWindow();
    }
}
