/*
 * Runs one-time application setup, and initSDK calls the steps in a fixed order. First, resource
 * flags are copied into the Customization singleton, and private-server settings go to
 * PrivatizationApiUtils. Next come the NoHttp client, the image loader with its disk cache, the
 * third-party services, and the BLE manager. Third-party services depend on privacy-policy consent
 * stored under "REQUEST_USER_POLICY". Without consent, only analytics is initialised, and it is
 * told consent is missing. initPrivacySDK starts push, message tracking and analytics once consent
 * has been given later.
 */
package com.brivatia.sunlogin.util;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.clj.fastble.BleManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.brivatia.sunlogin.bean.Customization;
import com.brivatia.sunlogin.nohttp.NoHttpRequestUtils;
import com.brivatia.sunlogin.service.R;
import com.yolanda.nohttp.NoHttp;

public class AppHelp {
    private static final String TAG = "SunloginClient";

    public static void initSDK(Application application) {
        //配置定制化
        initCustomizeConfig(application);
        //初始化网络请求工具
        initNoHttp(application);
        //初始化图片加载类
        initImageLoader(application);
        //初始化第三方service
        initPrepareSDK(application);
        //初始化蓝牙管理插件
        initBleManager(application);
    }

    /**
     * Does nothing unless the package_Customizable flag is true. Any exception, such as a missing
     * resource, is caught and printed. Setters that ran before the failure keep their values, and
     * the rest keep their defaults.
     */
    public static void initCustomizeConfig(Context context) {
        try {
            if (context.getResources().getBoolean(R.bool.package_Customizable)) {
                Customization customization = Customization.getInstance();
                customization.setCustomizable(true);
                customization.setAutoLogin(context.getResources().getBoolean(R.bool.package_AutoLogin));
                customization.setCustomizeKey(context.getResources().getString(R.string.package_CustomizeKey));
                customization.setSkipSplash(context.getResources().getBoolean(R.bool.package_SkipSplash));
                customization.setAutoBlackScreen(context.getResources().getBoolean(R.bool.auto_black_screen));
                customization.setAutoRun(context.getResources().getBoolean(R.bool.package_AutoRun));
                customization.setSkipTips(context.getResources().getBoolean(R.bool.package_SkipTips));
                customization.setHideAboutItem(context.getResources().getBoolean(R.bool.hide_about));
                customization.setHideHelpItem(context.getResources().getBoolean(R.bool.hide_help));
                customization.setHideSuggestItem(context.getResources().getBoolean(R.bool.hide_suggest));
                customization.setHideConnectDevice(context.getResources().getBoolean(R.bool.hide_connect_device));
                customization.setHideRenew(context.getResources().getBoolean(R.bool.hide_renew));
                customization.setHideLogout(context.getResources().getBoolean(R.bool.hide_logout));
                customization.setHideShowLog(context.getResources().getBoolean(R.bool.hide_show_log));
                customization.setHideResetPwd(context.getResources().getBoolean(R.bool.hide_reset_pwd));
                customization.setHideAccessibilityService(context.getResources().getBoolean(R.bool.hide_accessibility_service));
                customization.setHideAcceptRequestNeedPwd(context.getResources().getBoolean(R.bool.hide_accept_request_need_pwd));
                customization.setHideRefreshAccessPwd(context.getResources().getBoolean(R.bool.hide_refresh_access_password));
                customization.setHideProcessGuard(context.getResources().getBoolean(R.bool.hide_process_guard));
                customization.setHideImageQuality(context.getResources().getBoolean(R.bool.hide_image_quality));
                customization.setHideDeviceInfo(context.getResources().getBoolean(R.bool.hide_device_info));
                customization.setSupportDesktopFunction(context.getResources().getBoolean(R.bool.support_desktop_function));
                customization.setSupport_black_screen(context.getResources().getBoolean(R.bool.support_black_screen));
                customization.setSupportCameraFunction(context.getResources().getBoolean(R.bool.support_camera_function));
                customization.setSupportFileFunction(context.getResources().getBoolean(R.bool.support_file_function));
                customization.setSupportFastCodeAccess(context.getResources().getBoolean(R.bool.support_fastcode_access));
                customization.setSupportUUProFunction(context.getResources().getBoolean(R.bool.support_uu_pro_function));
                customization.setSingleAccount(context.getResources().getBoolean(R.bool.single_account));
                customization.setAcceptRequestNeedPwd(context.getResources().getString(R.string.accept_request_need_pwd));
                customization.setRefreshAccessPassword(context.getResources().getString(R.string.refresh_access_password));
                customization.setDeviceScreenWidth(context.getResources().getString(R.string.device_screen_width));
                customization.setDeviceScreenHeight(context.getResources().getString(R.string.device_screen_height));
                customization.setChangeOrientation(context.getResources().getString(R.string.change_orientation));
                customization.setForceSystemInput(context.getResources().getString(R.string.force_system_input));
                customization.setImageQuality(context.getResources().getString(R.string.image_quality_custom));
                customization.setForceScreenDensity(context.getResources().getBoolean(R.bool.force_screen_density_trans));
                // A non-empty privatization_domain switches API requests to that private host; an
                // empty one leaves PrivatizationApiUtils untouched.
                String host = context.getResources().getString(R.string.privatization_domain);
                if (!TextUtils.isEmpty(host)) {
                    //是否https
                    boolean isHttps = context.getResources().getBoolean(R.bool.is_https);
                    //是否ssl
                    boolean isSSL = context.getResources().getBoolean(R.bool.is_ssl);

                    // setHttp takes the negation of is_https, so is_https true gives
                    // setHttp(false) and false gives setHttp(true).
                    PrivatizationApiUtils.setHttp(!isHttps);
                    PrivatizationApiUtils.setPrivatizationBuild(true);
                    PrivatizationApiUtils.setPrivatizationDomain(host);
                    PrivatizationApiUtils.setSSL(isSSL);
                }

                // Logs the finished Customization only on the customizable path.
                LogUtil.i(TAG, customization.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initNoHttp(Application application) {
        NoHttp.initialize(application);
        // 20000 ms means 20 s for connecting and 20 s for reading on every request that keeps the
        // defaults.
        NoHttp.setDefaultConnectTimeout(20000);  //连接超时时间
        NoHttp.setDefaultReadTimeout(20000);
        // Turns off the request helper's debug output for all requests.
        NoHttpRequestUtils.setDebug(false);
    }

    private static void initBleManager(Application application) {
        // The same singleton is initialised with the application first and then configured by the
        // chained calls below.
        BleManager.getInstance().init(application);
        //为BleManager添加配置项
        BleManager.getInstance()
                .enableLog(false)//是否在日志中修饰蓝牙的相关操作
                .setSplitWriteNum(100)//拆分写数据时的拆包字节数
                .setReConnectCount(1, 5000)//连接失败重连次数与每次重连的间隔时间
                .setOperateTimeout(5000);//设置操作超时时间
    }

    private static void initImageLoader(Context context) {
        // Three download threads; the memory cache holds up to 5 MB (5 * 1024 * 1024 = 5,242,880
        // bytes) and keeps one size per image. Disk files go under the "image" folder from
        // getDiskCacheDir with MD5 names. LIFO makes the most recent request load first. The
        // downloader uses a 5000 ms connect and 30000 ms read timeout.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(3).threadPriority(3).denyCacheImageMultipleSizesInMemory().memoryCache(new UsingFreqLimitedMemoryCache(5 * 1024 * 1024)).diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024).diskCache(new UnlimitedDiskCache(BitmapOperationUtils.getDiskCacheDir(context, "image"))).tasksProcessingOrder(QueueProcessingType.LIFO).imageDownloader(new BaseImageDownloader(context, 5000, 30000)).build();
        // ImageLoader.getInstance() must receive this config before any image is displayed.
        ImageLoader.getInstance().init(config);
    }

    private static void initPrepareSDK(Context context) {
        // Defaults to false, so on a first run with no stored answer only analytics starts, in its
        // no-consent mode.
        boolean isAllowPrivacyPolicy = SPUtils.getBoolean("REQUEST_USER_POLICY", false, context);
        if (isAllowPrivacyPolicy) {
            TruckMessageUtils.initTruckMessage(context);
        }
        // Analytics is initialised whatever the answer and is passed the consent flag.
        SensorDataAnalytics.initAnalytics(context, isAllowPrivacyPolicy);
        if (isAllowPrivacyPolicy) {
            initPushService(context);
        }
    }

    /**
     * Meant for the moment consent is given after startup. It starts the services that
     * initPrepareSDK skipped and calls startAnalytics on the analytics set up earlier.
     */
    public static void initPrivacySDK(Context context) {
        initPushService(context);
        TruckMessageUtils.initTruckMessage(context);
        SensorDataAnalytics.startAnalytics();
    }

    private static void initPushService(Context context) {
       PushManagerUtils.initPush(context);
    }
}
