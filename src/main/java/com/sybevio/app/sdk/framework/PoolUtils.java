/*
 * Static helpers that read device identifiers, hash text to MD5 hex and read application
 * meta-data. Each helper returns "" rather than null when a value is absent or a lookup fails. Two
 * public static fields hold app-wide state that other code sets and reads.
 */
package com.sybevio.app.sdk.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 工具类：设备标识、md5、manifest meta-data
 */
public class PoolUtils {

	// 屏幕是否横屏
	public static boolean isLandscape = false;

	// 手机信息（如 "city"：定位所在城市）
	public static Map<String, String> mobileInfo = new ConcurrentHashMap<>();

	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			// getDeviceId can return null, for example on devices without telephony; that is
			// mapped to "".
			return imei == null ? "" : imei;
		} catch (Exception e) {
			// 无READ_PHONE_STATE权限或系统不允许读取
			return "";
		}
	}

	public static String getMD5Hex(String text) {
		try {
			// Any failure, including a null text, lands in the catch and returns "".
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes positive, and %02x pads each byte to two
				// digits, so 0x0a becomes "0a" and a successful result is 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * OAID：本应用的OAID库（JLibrary）不提供取值服务，按不支持OAID的设备返回空串
	 */
	public static String getOaid(Context context) {
		return "";
	}

	public static String getAndroidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Settings.Secure can return null; it is mapped to "" like the other getters.
		return id == null ? "" : id;
	}

	/**
	 * 读取 AndroidManifest 中 application 的 meta-data，没有时返回空串
	 */
	public static String getManifestMeta(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			// meta.get is used instead of getString, so numeric or boolean meta-data also comes
			// back, as text through String.valueOf.
			if (meta != null && meta.get(name) != null) {
				return String.valueOf(meta.get(name));
			}
		} catch (PackageManager.NameNotFoundException e) {
			PoolSdkLog.logError("getManifestMeta error", e);
		}
		return "";
	}
}
