/*
 * Resolves folder paths by StorageConstant key through a shared instance; only the download key
 * yields a path.
 */
package com.brivatia.sunlogin.factory.storage;

import android.content.Context;
import android.os.Environment;

import com.brivatia.sunlogin.constants.StorageConstant;
import com.brivatia.sunlogin.util.ContextHolder;

import java.io.File;

/**
 * Folders the app writes into, by StorageConstant key.
 */
public class StorageFactoryManager {
    private static final StorageFactoryManager INSTANCE = new StorageFactoryManager();

    private StorageFactoryManager() {
    }

    public static StorageFactoryManager getInstance() {
        return INSTANCE;
    }

    /**
     * DOWNLOAD_PATH: the app's own Download folder on external storage, or under its internal
     * files when there is none. Unknown keys give null.
     */
    public String getStoragePath(int type) {
        if (type != StorageConstant.DOWNLOAD_PATH) {
            return null;
        }
        Context context = ContextHolder.getContext();
        // getExternalFilesDir returns null when external storage is unavailable. The fallback path
        // is only built here, never created, so callers must create it before writing into it.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        return dir.getAbsolutePath();
    }
}
