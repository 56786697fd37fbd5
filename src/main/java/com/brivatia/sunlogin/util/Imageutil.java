/*
 * Saves a bitmap as a PNG file, creating the parent folder first, and can ask the media scanner to
 * index it.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Imageutil {

    /**
     * Writes the bitmap to file as PNG. With showInGallery the media scanner is told about it, so
     * the saved picture appears in the gallery.
     */
    public static void saveBitmap(Bitmap bitmap, File file, Context context, boolean showInGallery) {
        if (bitmap == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            LogUtil.e("SunloginClient", "saveBitmap failed: " + e.getMessage());
            // On a write failure the scan is skipped, so a missing or partial file is never
            // announced; finally still closes the stream.
            return;
        } finally {
            CloseUtils.closeQuietly(out);
        }
        if (showInGallery) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                    new String[]{"image/png"}, null);
        }
    }
}
