/*
 * An EditText subclass with no behaviour of its own: each of its three constructors passes its
 * arguments to the matching EditText constructor, so layouts can inflate it.
 */
package com.brivatia.sunlogin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's input field in layouts.
 */
public class EditTextView extends EditText {

    public EditTextView(Context context) {
        super(context);
    }

    public EditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
