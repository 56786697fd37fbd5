/*
 * Resolves the folder holding the app's native libraries, returned with a trailing slash. It cuts
 * the package resource path off at the first slash after the package name, then takes a subfolder
 * of that directory's "lib" folder. If the package name is not in the resource path, "lib" is
 * missing or not a folder, or it has no subfolders, it returns "/data/data/<package>/lib/"
 * instead.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;

import java.io.File;

/*
 * 获取应用沙盒中的库路径
 */
public class SandboxUtils {

    private static String DATA_APP_PATH = "/data/data/";

    public static String getSandboxLibPath(Context context) {
        String appPath = context.getPackageResourcePath();
        String packageName = context.getPackageName();

        int index = appPath.indexOf(packageName);
        if (index == -1) {
            LogUtil.i("SunloginClient", "[SandboxUtils] index of " + packageName + " == -1.");
            return getDefaultSandboxLibPath(packageName);
        }
        LogUtil.i("SunloginClient", "[SandboxUtils] app resource path: " + appPath);

        // Keeps the path up to the first slash after the package name, e.g.
        // "/data/app/com.a.b-1/base.apk" becomes "/data/app/com.a.b-1"; with no later slash,
        // indexOf gives -1 and the path stays whole.
        int slashIndex = appPath.indexOf("/", index);
        if (slashIndex > index) {
            appPath = appPath.substring(0, slashIndex);
        }
        LogUtil.i("SunloginClient", "[SandboxUtils] app sandbox path: " + appPath);

        File libDirFile = new File(appPath, "lib");
        if (!libDirFile.exists() || !libDirFile.isDirectory()) {
            return getDefaultSandboxLibPath(packageName);
        }

        // A null array means the listing failed or threw; it falls back like an empty one.
        File[] fileArr = searchSubFolder(appPath + "/lib");
        if (fileArr == null || fileArr.length <= 0) {
            return getDefaultSandboxLibPath(packageName);
        }

        // listFiles gives no fixed order, so with several subfolders the one chosen depends on the
        // file system.
        String libPath = fileArr[0].getAbsolutePath() + "/";
        LogUtil.i("SunloginClient", "[SandboxUtils] app library path: " + libPath);

        return libPath;
    }

    private static String getDefaultSandboxLibPath(String packageName) {
        StringBuffer libPath = new StringBuffer();
        libPath.append(DATA_APP_PATH);
        libPath.append(packageName);
        libPath.append("/lib/");
        return libPath.toString();
    }

    private static File[] searchSubFolder(String path) {
        File[] fileArr = null;
        try {
            File fileLib = new File(path);
            // The filter keeps directories only and logs each one kept.
            fileArr = fileLib.listFiles(f -> {
                if (f.isDirectory()) {
                    LogUtil.i("SunloginClient", "folder:" + f.getAbsolutePath());
                    return true;
                }
                return false;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileArr;
    }

}
