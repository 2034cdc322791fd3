package com.raldeto.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET 请求，结果交给监听；调用方已在子线程
 */
public class HttpUtil {

	public interface HttpListener {
		void onListener(String result);
	}

	public static void reqHttp(String url, HttpListener listener) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(CommonUtil.GAME_TAG, "reqHttp " + url + " code:" + conn.getResponseCode());
				return;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1; ) {
				out.write(buf, 0, n);
			}
			in.close();
			listener.onListener(out.toString("UTF-8"));
		} catch (Exception e) {
			Log.e(CommonUtil.GAME_TAG, "reqHttp " + url + " error:" + e);
		}
	}
}
