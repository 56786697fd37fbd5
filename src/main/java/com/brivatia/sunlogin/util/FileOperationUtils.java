/*
 * Copies one file out of app-private storage into the shared Download area. On Q and later it
 * inserts a MediaStore Downloads row with the name and relative path, then writes through the
 * resolver's stream. On earlier versions it writes directly under external storage. All streams
 * are closed in finally, and the source is removed only after the copy has been flushed.
 */
package com.brivatia.sunlogin.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileOperationUtils {

    /**
     * Copies srcDir + srcName from app-private storage to relativePath/newName on shared storage
     * (relativePath starts with the Download folder), through MediaStore on Q and later.
     * The private file is deleted afterwards when deleteSource is set.
     */
    public static void copyPrivateFileToDownload(Context context, boolean deleteSource, String relativePath,
                                                 String srcDir, String newName, String srcName) {
        File src = new File(srcDir, srcName);
        // A missing source is not an error; nothing is written.
        if (!src.exists()) {
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        Uri inserted = null;
        ContentResolver resolver = context.getContentResolver();
        try {
            in = new FileInputStream(src);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, newName);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
                inserted = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                // When the resolver refuses the row, the method ends quietly, and finally still
                // closes the input stream.
                if (inserted == null) {
                    return;
                }
                out = resolver.openOutputStream(inserted);
            } else {
                // Before Q the relative path is joined to the external storage root. For example,
                // Download/App gives that root, then Download/App, then newName.
                File dir = new File(Environment.getExternalStorageDirectory(), relativePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                out = new FileOutputStream(new File(dir, newName));
            }
            if (out == null) {
                return;
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            if (deleteSource) {
                src.delete();
            }
        } catch (IOException e) {
            LogUtil.e("SunloginClient", "copyPrivateFileToDownload failed: " + e.getMessage());
            // When the copy fails, the half-written MediaStore row is deleted so no partial file
            // shows in Downloads. The source stays, because it is deleted only after a full copy.
            if (inserted != null) {
                resolver.delete(inserted, null, null);
            }
        } finally {
            CloseUtils.closeQuietly(in, out);
        }
    }
}
