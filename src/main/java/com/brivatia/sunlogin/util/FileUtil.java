/*
 * File location and sharing helpers. getFileDirPath uses the context kept by ContextHolder, while
 * sharing and installing go through getUriForFile, which picks a content or file Uri by SDK level.
 */
package com.brivatia.sunlogin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUtil {

    /**
     * The app's own files folder (external app-specific storage, else internal), no trailing
     * separator.
     */
    public static String getFileDirPath() {
        Context context = ContextHolder.getContext();
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available, hence the
        // internal fallback.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Offers the file to other apps through the system share sheet.
     */
    public static void shareFile(Activity activity, File file) {
        Uri uri = getUriForFile(activity, file);
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type == null ? "*/*" : type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * A content:// Uri of the app's FileProvider from Android 7 on (file:// Uris may not leave the
     * app there), else a file:// Uri.
     */
    static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus .fileprovider. It has to match the provider
            // the app declares, or FileProvider throws.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
