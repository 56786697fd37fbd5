/*
 * Callback for soft-keyboard height changes; KeyboardHeightHandler implements it.
 */
package com.brivatia.sunlogin.keyboard;

public interface KeyboardHeightObserver {
    void onKeyboardHeightChanged(int heightDifferent, int keyboardHeight);

}
