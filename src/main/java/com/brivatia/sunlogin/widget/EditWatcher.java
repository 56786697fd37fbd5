/*
 * Runs as a TextWatcher on one EditTextView. After each change it rebuilds the whole text from
 * scratch and swaps the buffer only when the result differs. It then moves the selection on the
 * view it was built with, not on the Editable.
 */
package com.brivatia.sunlogin.widget;

import android.text.Editable;
import android.text.Selection;

/**
 * Formats a host key as typed or pasted: letters and digits only, at most 16, in groups of four
 * split by a space ("ABCD EFGH JKLM NPQR"). The cursor stays after the same character.
 */
public class EditWatcher extends TextWatcherAdapter {
    private static final int MAX_CHARS = 16;
    private static final int GROUP = 4;

    private final EditTextView editText;
    private boolean formatting;

    public EditWatcher(EditTextView editText) {
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The replace below calls afterTextChanged again at once; this flag makes that nested call
        // return untouched.
        if (formatting) {
            return;
        }
        String text = s.toString();
        // A negative selection end means there is no cursor, so it is treated as being at the end.
        int cursor = Selection.getSelectionEnd(s);
        if (cursor < 0) {
            cursor = text.length();
        }
        StringBuilder formatted = new StringBuilder();
        int count = 0;
        int beforeCursor = 0;
        for (int i = 0; i < text.length() && count < MAX_CHARS; i++) {
            char c = text.charAt(i);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
                if (count > 0 && count % GROUP == 0) {
                    formatted.append(' ');
                }
                formatted.append(c);
                count++;
                // Keeps the formatted length after each kept character left of the cursor. For
                // example, "ABCDE" with the cursor at 5 gives "ABCD E" and 6, so the cursor lands
                // after E. Characters past the sixteenth are dropped because the loop ends.
                if (i < cursor) {
                    beforeCursor = formatted.length();
                }
            }
        }
        // Already formatted text needs no change, which also stops an endless cycle of replace
        // calls.
        if (formatted.toString().equals(text)) {
            return;
        }
        formatting = true;
        s.replace(0, s.length(), formatted);
        formatting = false;
        // Math.min keeps the new position within the rebuilt text.
        editText.setSelection(Math.min(beforeCursor, s.length()));
    }
}
