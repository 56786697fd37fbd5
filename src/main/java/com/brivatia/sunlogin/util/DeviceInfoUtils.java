/*
 * Gathers device facts such as model, CPU, memory, app and OS version, language and screen size,
 * and packs them into a ClientInfoBean. Its core is a device unique id built from IMEI, MAC,
 * serial and the current time, hashed with MD5 (or a raw MAC on MCD devices), then cached in
 * SharedPreferences so later calls return the same value. Identifier readers branch on API level
 * and fall back to "" when a permission is missing or a call fails.
 */
package com.brivatia.sunlogin.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;

import androidx.core.app.ActivityCompat;

import com.brivatia.sunlogin.bean.ClientInfoBean;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

public class DeviceInfoUtils {
	private static final String TAG = "SunloginDeviceInfo";
	/**
	 * 是否支持MCD 唯一码（DeviceUniqueId）绑定,默认为false
	 */
	public static final boolean IS_SUPPORT_MCD = false;
	private static final boolean USE_SERIAL_NO = false;
	/**
	 * On MCD devices the MAC is preferred; when empty, and on all other brands, "manufacturer
	 * model" is returned.
	 */
	public static String getPhoneInfo(Context context) {

		if (BrandUtils.isMCD()) {
			String macAddress = getMacAddressForMcd(context);
			if (TextUtils.isEmpty(macAddress)) {
				return getModelInfo();
			}
			return macAddress;
		}
		return getModelInfo();
	}

	private static String getModelInfo() {
		String model = Build.MODEL;
		String manufacturer = Build.MANUFACTURER;
		return manufacturer + " " + model;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}


	public static String getTotalMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// totalMem is in bytes and is rounded up to whole MiB: 3,000,000,000 bytes is 2861.02,
		// giving "2862M".
		final double totalSize = mi.totalMem / (1024.0 * 1024.0);
		int count = (int) Math.ceil(totalSize);
		return count + "M";
	}

	public static String getTotalMemory2() {
		String meminfoPath = "/proc/meminfo";// 系统内存信息文件
		String line;
		String[] fields;
		String mem = null;
		try {
			FileReader fileReader = new FileReader(meminfoPath);
			BufferedReader reader = new BufferedReader(fileReader, 8192);
			// The second field of the first meminfo line is the total in kB; dividing by 1024*1024
			// and rounding up gives GB, so 3809364 kB is 3.63 and yields "4G". A read failure
			// leaves mem null and returns "0G".
			line = reader.readLine();// 读取meminfo第一行，系统总内存大小
			fields = line.split("\\s+");
			mem = fields[1];
			reader.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		int count = 0;
		if (mem != null) {
			count =(int) Math.ceil(Float.parseFloat(mem) / (1024.0f * 1024.0f));
		}
		return count + "G";

	}


	public static String getCpuName() {
		String cpuinfoPath = "/proc/cpuinfo";
		FileReader fileReader;
		try {
			fileReader = new FileReader(cpuinfoPath);
			BufferedReader reader = new BufferedReader(fileReader, 8192);
			String line = "";
			// Returns the text after the first colon of the first line containing "Hardware",
			// leading space included, or "" when none matches or reading fails.
			while ((line = reader.readLine()) != null) {
				if (line.contains("Hardware")) {
					reader.close();
					return line.split(":")[1];

				}
			}

			reader.close();
		} catch (IOException e) {

		}
		return "";
	}

	private static final String KEY_UNIQUE_ID = "key_uniqueid";

	/**
	 * The cached id wins whenever present; a fresh id is stored only when the cache is empty.
	 * Because generation mixes in the time, the cache is what keeps the id stable, and
	 * clearDeviceUniqueId makes the next call store a new one.
	 */
	public static String getDeviceUniqueId(Context context) {
		String deviceUniqueId = generateDeviceUniqueIdImpl(context);
		String cache = getCacheDeviceUniqueID(context);
		if (!TextUtils.isEmpty(cache)) {
			LogUtil.i("SunloginClient", "--- Get DeviceUniqueID=" + cache);
			return cache;
		}
		saveCacheDeviceUniqueID(context, deviceUniqueId);
		return deviceUniqueId;
	}

	public static String generateDeviceUniqueIdImpl(Context ctx) {

		// On MCD devices a non-empty MAC is returned as the id directly, without hashing.
		if (BrandUtils.isMCD()) {
			String macAddress = getMacAddressForMcd(ctx);
			if (!TextUtils.isEmpty(macAddress)) {
				return macAddress;
			}
		}

		String imei = getIMEI(ctx);
		if (TextUtils.isEmpty(imei)) {
			imei = "";
		}
		String mac = getMacAddress(ctx);
		if (TextUtils.isEmpty(mac)) {
			mac = "";
		}
		String sn = getSerialNumber(ctx);
		// A serial containing "123456789" is discarded like an empty one.
		if (TextUtils.isEmpty(sn) || sn.contains("123456789")) {
			sn = "";
		}

		String src = imei + mac + sn + System.currentTimeMillis();
		if (TextUtils.isEmpty(src)) {
			src = getUuid();
		}
		String deviceUnqiueId = MD5.string2Md5(src);
		StringBuilder sb = new StringBuilder();
		sb.append("--- IMEI:");
		sb.append(imei);
		sb.append(",MAC:");
		sb.append(mac);
		sb.append(",SN:");
		sb.append(sn);
		sb.append(", ");
		sb.append(src);
		LogUtil.i("SunloginClient", sb.toString());
		LogUtil.i("SunloginClient", "--- Gen DeviceUniqueID=" + deviceUnqiueId);
		return deviceUnqiueId;
	}

	/**
	 * Settings.Global.getString returns null for an absent setting, so callers may get null as
	 * well as "".
	 */
	public static String getSerialNo(Context ctx) {
		try {
			return Settings.Global.getString(ctx.getContentResolver(), "ro_serial");
		} catch (Exception e) {
			LogUtil.i("SunloginClient", "generateDeviceUniqueIdImpl get ro_serial fail" + e.getMessage());
		}
		return "";
	}

	private static void saveCacheDeviceUniqueID(Context context, String deviceUniqueId) {
		SPUtils.putString(KEY_UNIQUE_ID, deviceUniqueId, context);
	}

	private static String getCacheDeviceUniqueID(Context context) {
		return SPUtils.getString(KEY_UNIQUE_ID, null, context);
	}

	public static void clearDeviceUniqueId(Context context) {
		SPUtils.remove(KEY_UNIQUE_ID, context);
	}


	public static String getSerialNumber(Context context) {
		// When BuildConfig.hasQ() is true the build-derived UUID replaces the serial; from API 26
		// reading it needs READ_PHONE_STATE, else "".
		if (BuildConfig.hasQ()) {
			return getUUID();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				return "";
			}
			return Build.getSerial();
		}
		return Build.SERIAL;
	}


	public static String getIMEI(Context ctx) {
		// Returns "" when hasQ() is true, the permission is missing, there is no TelephonyManager,
		// or the call throws.
		if (BuildConfig.hasQ()) {
			return "";
		}
		try {

			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

			if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				return "";
			}
			if (tm == null) {
				return "";
			}
            return tm.getDeviceId();


		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getUUID() {
		// Each term is one digit, and because the left operand is a String the digits are
		// concatenated, not summed: a 7-character BOARD adds "7".
		String szDevIDShort = "35" + //we make this look like a valid IMEI
				Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10 + Build.DEVICE
						.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 + Build.ID.length() % 10 +
				Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
				Build.TAGS.length() % 10 + Build.TYPE.length() % 10 + Build.USER.length() % 10; //13 digits
		// Depends only on Build fields, so it is the same on every call for a given build.
		return new UUID(szDevIDShort.hashCode(), -905839116).toString();
	}

	public static String getMacAddressForMcd(Context ctx) {
		try {
			String macAddress = MacUtils.getMacMoreThanM();
			if (!TextUtils.isEmpty(macAddress)) {
				return macAddress;
			}
		} catch (Exception e) {
			LogUtil.i("SunloginClient", "getMacAddress mcd " + e.getMessage());
		}

		return getMacAddress(ctx);
	}

	/**
	 * The MacUtils source is picked by API level; from API 24 a second source is tried when the
	 * first is empty. Any exception returns "".
	 */
	public static String getMacAddress(Context context) {
		String mac = "";
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				// android 6.0以下
				mac = MacUtils.getWifiMacAddress5(context);
				Log.i(TAG, "getMacAddress, os version 5.0, mac: " + mac);
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				mac = MacUtils.getMacAddress6(context);
				Log.i(TAG, "getMacAddress, os version 6.0, mac: " + mac);
			} else {
				mac = MacUtils.getMacAddress8();
				if (!TextUtils.isEmpty(mac)) {
					Log.i(TAG, "getMacAddress, os1 version 8.0, mac: " + mac);
				} else {
					mac = MacUtils.getMachineHardwareAddress8();
					if (!TextUtils.isEmpty(mac)) {
						Log.i(TAG, "getMacAddress, os2 version 8.0, mac(2): " + mac);
					}
				}
			}
		} catch (Exception e) {
			return "";
		}

		return mac;
	}

	public static String getAppVersion(Context context) {
		try {
			String packageName = context.getPackageName();
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "0.0.0.0";
	}

	public static String getOSVersion() {
		return android.os.Build.VERSION.RELEASE;
	}


	public static String getLanguage() {
		return LanguageUtils.getLang();
	}

	/**
	 * 获取屏幕宽高
	 */
	public static Size getScreenSize(Context context) {
		Point size = DisplayUtils.getScreenSize(context);
		return new Size(size.x,size.y);
	}



	private static String getUuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Calling getDeviceUniqueId here may write the cached id; uuid is passed second to the
	 * ClientInfoBean constructor.
	 */
	public static ClientInfoBean buildClientInfo(Context context) {
		String model = getPhoneInfo(context);
		String processor = getCpuName();
		String memory = getTotalMemory(context);
		String app_version = getAppVersion(context);
		String uuid = getDeviceUniqueId(context);
		String osVersion = getOSVersion();
		String language = getLanguage();
		return new ClientInfoBean(model, uuid, processor, memory, app_version, osVersion, language);
	}


}
