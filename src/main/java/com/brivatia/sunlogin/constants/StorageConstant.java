/*
 * An int key for the download folder lookup, and a relative log folder joined with the platform
 * separator and no leading one, ready to go under a storage root.
 */
package com.brivatia.sunlogin.constants;

import android.os.Environment;

import java.io.File;

public class StorageConstant {
    /** Key for StorageFactoryManager.getStoragePath: the app's download folder. */
    public static final int DOWNLOAD_PATH = 1;

    /** Folder, relative to the shared storage root, that log copies go to. */
    public static final String LOG_FILE_DOWNLOAD_PATH = Environment.DIRECTORY_DOWNLOADS + File.separator
            + "sunlogin" + File.separator + "log";
}
