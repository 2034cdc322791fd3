/*
 * Static probes of device and system state, each returning a display string or a byte count.
 * Several lookups return an empty string instead of throwing, but the memory and internal-storage
 * methods have no such guard. Byte counts go through formatFileSize for readable output.
 */
package com.sybevio.app.sdk.framework;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * 设备信息（getPlatformInfo 用）
 */
public class DeviceUtil {

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/** 运营商名称，无SIM卡时为空串 */
	public static String getProvidersName(Context context) {
		// getSystemService may return null, and this check turns that case into an empty string
		// instead of a crash.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm == null ? null : tm.getSimOperatorName();
		return name == null ? "" : name;
	}

	public static String getDeviceMacAddress(Context context) {
		try {
			// Asks the application context for the Wi-Fi service. Any failure, including a null
			// manager, lands in the catch and gives an empty string.
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	/** 第一个非回环的IPv4地址 */
	public static String getLocalIpAddress() {
		try {
			// Walks every interface and address in enumeration order and stops at the first IPv4
			// address that is not loopback. IPv6 addresses are skipped; no match or an error gives
			// an empty string.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			PoolSdkLog.logError("getLocalIpAddress error", e);
		}
		return "";
	}

	public static String getSimSerialNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Reading the SIM serial can throw when the app lacks permission. Both that case and a
			// null serial give an empty string.
			String serial = tm.getSimSerialNumber();
			return serial == null ? "" : serial;
		} catch (Exception e) {
			// 无权限或系统不允许读取
			return "";
		}
	}

	public static String getAndroidID(Context context) {
		return PoolUtils.getAndroidId(context);
	}

	/** 宽*高（像素） */
	public static String getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width comes first: a 1080 by 2340 pixel display gives "1080*2340".
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static String getTotalMemorySize(Context context) {
		// Each memory method fetches its own fresh MemoryInfo, so total and available values come
		// from separate snapshots.
		return formatFileSize(memoryInfo(context).totalMem);
	}

	public static String getAvailableMemory(Context context) {
		return formatFileSize(memoryInfo(context).availMem);
	}

	public static String getTotalInternalBlockSize() {
		// Measures the filesystem that holds the app data directory, not external storage.
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return formatFileSize(stat.getTotalBytes());
	}

	public static String getAvailableInternalBlockSize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return formatFileSize(stat.getAvailableBytes());
	}

	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** SD卡总字节数，没有SD卡时为0 */
	public static long sdCardTotal() {
		// Checks the mounted state first, so a missing or unmounted card returns 0 without
		// querying StatFs.
		return isSdcardExist() ? new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes() : 0;
	}

	/** SD卡可用字节数，没有SD卡时为0 */
	public static long sdCardFree() {
		return isSdcardExist() ? new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes() : 0;
	}

	/**
	 * Divides by 1024 until the value is below 1024 or the unit reaches TB. Bytes print without
	 * decimals and larger units with two. Example: 1536 becomes 1.5 after one division and prints
	 * as "1.50KB", while 1023 stays "1023B". Negative input skips the loop and prints in bytes.
	 */
	public static String formatFileSize(long size) {
		String[] units = {"B", "KB", "MB", "GB", "TB"};
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		// Locale.US keeps the decimal separator a dot whatever the device language.
		return String.format(Locale.US, unit == 0 ? "%.0f%s" : "%.2f%s", value, units[unit]);
	}

	public static String getNowDate() {
		// Formats the current moment with a 24-hour clock in the default time zone. A new
		// formatter per call means no SimpleDateFormat instance is shared between threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private static ActivityManager.MemoryInfo memoryInfo(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// getMemoryInfo fills the passed object in place, so the new instance is returned already
		// populated.
		am.getMemoryInfo(info);
		return info;
	}
}
