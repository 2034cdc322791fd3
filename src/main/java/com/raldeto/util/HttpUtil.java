/*
 * Runs a blocking GET on the calling thread and hands the body to the listener. A non-2xx status
 * or any other exception, including one thrown by the listener, is only logged.
 */
package com.raldeto.util;

import android.util.Log;

import com.sybevio.app.sdk.framework.OkHttpClientManager;

/**
 * GET 请求，结果交给监听；调用方已在子线程
 */
public class HttpUtil {

	public interface HttpListener {
		void onListener(String result);
	}

	public static void reqHttp(String url, HttpListener listener) {
		try {
			listener.onListener(OkHttpClientManager.getInstance().get(url));
		} catch (Exception e) {
			Log.e(CommonUtil.GAME_TAG, "reqHttp " + url + " error:" + e);
		}
	}
}
