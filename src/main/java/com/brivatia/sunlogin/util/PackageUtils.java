/*
 * Package helpers: reading the label, icon and ApplicationInfo of an APK file that need not be
 * installed, installing, deleting and launching packages, opening the app details screen, and
 * building a grouped permission list. The APK-file readers use reflection on the hidden
 * PackageParser and on AssetManager.addAssetPath; getApplicationInfo and getPackageInfo return
 * null instead of throwing when reflection fails. getPerssionList depends on getPermissonInfo
 * returning a row of group, label and protection level, merging rows that match and putting level
 * "1" rows first.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PackageUtils {
    public static final String ACTION_APPLICATION_DETAILS_SETTINGS = "android.settings.APPLICATION_DETAILS_SETTINGS";
    private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
    private static final String APP_PKG_NAME_22 = "pkg";
    private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
    private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
    private static final String SCHEME = "package";

    /**
     * 通过apk文件路径获取ApplicationInfo对象
     */
    public static ApplicationInfo getApplicationInfo(String apkPath) {
        try {
            // The PARSE_MUST_BE_APK flag value is read from the hidden class at run time, then
            // passed to the two-argument overload.
            Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");
            Field field = packageParserClass.getDeclaredField("PARSE_MUST_BE_APK");
            int parseMustBeApk = field.getInt(null);
            return getApplicationInfo(apkPath, parseMustBeApk);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 通过apk文件路径获取ApplicationInfo对象
     */
    public static ApplicationInfo getApplicationInfo(String apkPath, int flags) {
        Object packageInfo = getPackageInfo(apkPath, flags);
        if (packageInfo == null) {
            return null;
        }
        try {
            // The parse result is a PackageParser.Package, whose applicationInfo field is read
            // reflectively.
            Class<?> packageInfoClass = Class.forName("android.content.pm.PackageParser$Package");
            Field applicationInfoField = packageInfoClass.getDeclaredField("applicationInfo");
            return (ApplicationInfo) applicationInfoField.get(packageInfo);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 通过apk文件路径获取PackageInfo对象
     */
    public static Object getPackageInfo(String apkPath, int flags) {
        try {
            File sourceFile = new File(apkPath);
            Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");
            // Needs the PackageParser constructor taking a String and a parsePackage(File, String,
            // DisplayMetrics, int) method; if either is absent the exception path returns null.
            Object packageParser = packageParserClass
                    .getConstructor(String.class).newInstance(apkPath);
            DisplayMetrics metrics = new DisplayMetrics();
            // parsePackage takes a DisplayMetrics argument, so default metrics are supplied.
            metrics.setToDefaults();
            Method parsePackageMethod = packageParserClass
                    .getDeclaredMethod("parsePackage", File.class, String.class,
                            DisplayMetrics.class, int.class);
            parsePackageMethod.setAccessible(true);
            return parsePackageMethod.invoke(
                    packageParser, sourceFile, apkPath, metrics, flags);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取apk程序的名字
     */
    public static String getApkNameByApkfile(String filePath) {
        ApplicationInfo appInfo = getApplicationInfo(filePath);
        Resources resources;
        String name = null;
        try {
            resources = getResources(filePath);
            if (resources != null && appInfo != null) {
                // A labelRes of 0 means there is no label resource, and name stays null.
                if (appInfo.labelRes != 0) {
                    name = resources.getString(appInfo.labelRes);
                }
            }
        } catch (Exception e) {

        }
        return name;
    }

    /**
     * 获取程序消息的资源
     *
     */
    public static Resources getResources(String apkPath) throws ClassNotFoundException, SecurityException, IllegalArgumentException, IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class<?> assetManagerClass = Class.forName("android.content.res.AssetManager");
        // A new AssetManager with the APK path added lets the returned Resources resolve the APK's
        // own resource ids, such as labelRes and icon.
        Object assetManager = assetManagerClass.newInstance();
        Method addAssetPathMethod = assetManagerClass.getDeclaredMethod("addAssetPath", String.class);
        addAssetPathMethod.invoke(assetManager, apkPath);
        // System display metrics and configuration choose the resource variants, so strings follow
        // the system locale.
        Resources res = Resources.getSystem();
        Configuration config = res.getConfiguration();
        return new Resources((AssetManager) assetManager, res.getDisplayMetrics(), config);
    }

    /**
     * 获取apk程序信息
     *
     */
    public static int getVersionCodeByApkPath(Context context, String filePath) {
        PackageManager pm = context.getPackageManager();
        // Returns 0 when the archive cannot be parsed.
        PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            return info.versionCode;
        }
        return 0;
    }

    public static Drawable getDrawable(String apkPath) {
        Drawable drawable = null;
        try {
            Resources resources = getResources(apkPath);
            ApplicationInfo applicationInfo = getApplicationInfo(apkPath);
            // If getApplicationInfo returned null this line throws, the exception is caught, and
            // null is returned.
            int iconInt = applicationInfo.icon;
            drawable = resources.getDrawable(iconInt);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    public static void installPackage(final Context context, String fileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The archive MIME type routes the intent to the system package installer; NEW_TASK allows
        // a non-Activity context.
        intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static void deletePackage(final Context context, File file) {
        // An existing path is deleted directly; otherwise the name is treated as a file in the
        // app's private files directory. Neither delete result is passed back to the caller.
        if (file.exists()) {
            file.delete();
        } else {
            context.deleteFile(file.getName());
        }
    }


    /**
     * 判断程序是否可以启动
     *
     */
    public static boolean canLaunch(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        return intent != null;
    }

    /**
     * 启动程序
     *
     */
    public static boolean launch(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        // The intent is null when the package is not installed or has no launcher activity, and
        // then false is returned without starting anything.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    public static boolean isPackageExists(String path) {
        return new File(path).exists();
    }

    public static String getVersionName(Context context) {
        // Stays null if the app's own package cannot be found.
        String versionName = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }


    /**
     * 生成权限列表，相同组的权限合并到一行，并将敏感权限放前端
     *
     */
    public static List<String[]> getPerssionList(Context context, List<String> permissions) {
        //String[]为权限行
        List<String[]> permissionsList = new ArrayList<>();
        // Each permission is looked up once and merged into the first row with the same group and
        // protection level; for example, two level "1" permissions A and B in one group become a
        // single front row with name "A, B".
        for (int i = 0; i < permissions.size(); i++) {
            String[] permission = getPermissonInfo(context, permissions.get(i));
            if (null != permission) {
                boolean isAdd = false;
                for (int j = 0; j < permissionsList.size(); j++) {
                    String[] permissionRow = permissionsList.get(j);
                    //protectionLevel相同，而且权限组相同
                    if (permissionRow[2].equals(permission[2]) && permissionRow[0].equals(permission[0])) {
                        permissionRow[1] += ", " + permission[1];
                        permissionsList.set(j, permissionRow);
                        isAdd = true;
                        break;
                    }
                }
                if (!isAdd) {
                    // Only levels "1" (dangerous) and "0" (normal) are kept: "1" rows go to the
                    // front, so later ones sit ahead of earlier ones, and "0" rows go to the end.
                    // Any other level, and rows whose elements getPermissonInfo left null, are
                    // dropped.
                    if ("1".equals(permission[2])) {
                        permissionsList.add(0, permission);
                    } else if ("0".equals(permission[2])) {
                        permissionsList.add(permission);
                    }
                }
            }
        }
        return permissionsList;
    }


    /**
     * 根据权限名称获取权限详细信息，分别为权限组、权限名称、权限优先级
     *
     */
    public static String[] getPermissonInfo(Context context, String permissionName) {
        PackageManager pm = context.getPackageManager();
        // The elements stay null when either label check fails, and getPerssionList then ignores
        // the row.
        String permission[] = new String[3];
        try {
            PermissionInfo pcinfo = pm.getPermissionInfo(permissionName, PackageManager.GET_META_DATA);
            // Any failure here, such as an unknown permission or group, prints the stack trace and
            // returns null.
            PermissionGroupInfo pginfo = pm.getPermissionGroupInfo(pcinfo.group, PackageManager.GET_META_DATA);
            String group = context.getString(pginfo.labelRes);
            String name = context.getString(pcinfo.labelRes);
            if (checkValid(group) && checkValid(name)) {
                permission[0] = group;
                permission[1] = name;
                // protectionLevel is stored as a decimal string, e.g. "1" for a dangerous
                // permission.
                permission[2] = pcinfo.protectionLevel + "";
            }
            return permission;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    private static boolean checkValid(String string) {
        // Only the literal label "false" is rejected.
        return !string.equals("false");
    }

    public static void startActivityByPackageName(Context context, String packageName, int msg) {

        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // Without a launch intent, startActivity receives null and throws; the catch shows
            // msg, used as a string resource id, as a toast.
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }


    public static void showInstalledAppDetails(Context context, String packageName) {
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        // From API 9 on, the public details-settings action with a package: Uri is used.
        if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) { // 2.3（ApiLevel 9）以上，使用SDK提供的接口
            intent.setAction(ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts(SCHEME, packageName, null);
            intent.setData(uri);
        } else { // 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）
            // 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。
            final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? APP_PKG_NAME_22 : APP_PKG_NAME_21);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName(APP_DETAILS_PACKAGE_NAME, APP_DETAILS_CLASS_NAME);
            intent.putExtra(appPkgName, packageName);
        }
        // NEW_TASK is needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }
}
