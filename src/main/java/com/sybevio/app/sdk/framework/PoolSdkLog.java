/*
 * A static logging wrapper that writes under a single tag; every method stays silent until
 * setIsShowLog(true) turns output on for the whole process.
 */
package com.sybevio.app.sdk.framework;

import android.util.Log;

/**
 * log工具类
 *
 */
public class PoolSdkLog {
	private static String LOG_TAG = "PoolSDK";
	private static boolean isShowLog = false;
	
	public static void logInfo(String info) {
		if(isShowLog) {
			Log.i(LOG_TAG, info);
		}
	}
	public static void logError(String error) {
		if(isShowLog) {
			Log.e(LOG_TAG, error);
		}
	}
	public static void logError(String error,Throwable throwable) {
		if(isShowLog) {
			Log.e(LOG_TAG, error,throwable);
		}
	}
	public static void setIsShowLog(boolean isShowLog) {
		PoolSdkLog.isShowLog = isShowLog;
	}
}
