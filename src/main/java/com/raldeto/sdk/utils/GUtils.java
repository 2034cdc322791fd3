/*
 * Returns Installation.reportDeviceId, the same call PoolReport uses for the di field of each
 * report.
 */
package com.raldeto.sdk.utils;

import android.content.Context;

import com.sybevio.app.sdk.framework.Installation;

public class GUtils {

	// 设备ID与 poolsdk 上报的一致
	public static String getDeviceID(Context context) {
		return Installation.reportDeviceId(context);
	}
}
