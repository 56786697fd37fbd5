/*
 * Hands text to the clipboard or, through a chooser, to a mail app the user picks.
 */
package com.brivatia.sunlogin.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LogManageUtils {

    /**
     * Puts the text on the clipboard.
     */
    public static void CopyClip(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // Replaces whatever clip the clipboard held; the label "text" is fixed.
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * Opens a mail app with the text as the body; the user picks the recipient.
     */
    public static void SendEmail(String text, Context context) {
        // ACTION_SENDTO with a bare mailto: URI matches only apps that handle mailto, so general
        // share targets are not offered.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, null);
        // The flag lets a non-activity context, such as the application context, start the
        // chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
