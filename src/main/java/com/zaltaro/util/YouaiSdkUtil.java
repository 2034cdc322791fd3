/*
 * Logging under one fixed tag, plus a check for whether a package is installed.
 */
package com.zaltaro.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class YouaiSdkUtil {
	private static final String TAG = "YouaiSDK";

	public static void showLog(String msg) {
		Log.d(TAG, msg);
	}

	// 是否安装了某个应用
	public static boolean isInstalledPackage(Context context, String packageName) {
		try {
			// Only NameNotFoundException means the package is absent; any other exception
			// propagates.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
