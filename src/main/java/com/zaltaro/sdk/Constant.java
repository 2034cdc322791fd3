/*
 * Static lookups of channel settings from the application's manifest meta-data. Each returns ""
 * when the key is absent or the package can't be read.
 */
package com.zaltaro.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 渠道设置, 读自 AndroidManifest.xml 中 application 的 meta-data
 */
public class Constant {

	public static String getSDKType(Context context) {
		return getMeta(context, "YOUAI_SDK_TYPE");
	}

	// sdk://changeServer 存下的 server_url 优先
	public static String getServerUrl(Context context) {
		// A non-empty server_url in the youai_sdk preferences overrides the manifest value. An
		// empty stored string falls through to YOUAI_SERVER_URL.
		String url = context.getSharedPreferences("youai_sdk", Context.MODE_PRIVATE).getString("server_url", "");
		if (url != null && url.length() > 0) {
			return url;
		}
		return getMeta(context, "YOUAI_SERVER_URL");
	}

	public static String getCdnServerUrl(Context context) {
		return getMeta(context, "YOUAI_CDN_URL");
	}

	public static String getVtxtName(Context context) {
		return getMeta(context, "YOUAI_VTXT_NAME");
	}

	private static String getMeta(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			// String.valueOf lets numeric or boolean meta-data values come back as text.
			if (meta != null && meta.get(name) != null) {
				return String.valueOf(meta.get(name));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
