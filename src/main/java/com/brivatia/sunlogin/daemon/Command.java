/*
 * Installs a file from the app's assets into a private app directory and marks it executable.
 * install builds the asset path under armeabi/ and skips the copy if the target already exists.
 * Otherwise it calls copyAssets, which opens the asset stream and hands it to copyFile; copyFile
 * streams the bytes in 1 KB chunks and then runs chmod with the given mode.
 */
package com.brivatia.sunlogin.daemon;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Command {

    private static final String TAG = Command.class.getSimpleName();

    private static void copyFile(File dst, InputStream src, String mod)
            throws IOException, InterruptedException {
        Log.i(TAG, "copy file " + dst.toString());
        String path = dst.getAbsolutePath();
        FileOutputStream out = new FileOutputStream(dst);
        byte buf[] = new byte[1024];
        int len;
        try {
            // read returns -1 at end of stream, and a 0-byte read also ends the loop.
            while ((len = src.read(buf)) > 0)
                out.write(buf, 0, len);
        } finally {
            out.close();
            src.close();
        }
        // chmod runs only after both streams are closed. waitFor blocks until chmod exits, so the
        // mode is already set when the method returns; chmod's exit status is not checked.
        Runtime.getRuntime().exec("chmod " + mod + " " + path).waitFor();
    }

    public static void copyAssets(Context context, String path, File dst, String mod)
            throws IOException, InterruptedException {
        Log.i(TAG, "copy assets " + path);
        copyFile(dst, context.getAssets().open(path), mod);
    }


    public static boolean install(Context context,String dir, String path) {
        String binary = "armeabi" + File.separator + path;
        try {
            File f = new File(context.getDir(dir, Context.MODE_PRIVATE), path);
            // An existing file is never overwritten, so a changed asset reaches only a fresh
            // directory. A false result means either "already present" or "failed".
            if(f.exists()){
                Log.d(TAG,"binary has existed");
                return false;
            } else {
                copyAssets(context, binary, f, "0755");
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "installBinary failed: " + e.getMessage());
            return false;
        }
    }
 
}
