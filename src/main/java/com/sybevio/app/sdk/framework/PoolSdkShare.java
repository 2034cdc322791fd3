/*
 * Turns a JSON share request into a plain-text ACTION_SEND chooser.
 */
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享：用系统分享（ACTION_SEND）发出json中的标题、文字和链接
 */
public class PoolSdkShare {

	/**
	 * @param jsonString {"title":..,"text":..,"url":..}，不是json时整段作为文字
	 * @param callbackFunction 游戏的回调标识；系统分享没有结果返回，不回调
	 */
	public static void openShareSDK(Activity activity, String jsonString, int callbackFunction) {
		String title = "";
		String text = jsonString;
		try {
			JSONObject json = new JSONObject(jsonString);
			title = json.optString("title");
			// optString yields "" for a missing key, so valid JSON without "text" drops the raw
			// string rather than sharing it.
			text = json.optString("text");
			String url = json.optString("url");
			if (url.length() > 0) {
				// The url follows the text after a space, or stands alone when the text is empty:
				// text "hi" and url "u" give "hi u".
				text = text.length() > 0 ? text + " " + url : url;
			}
		} catch (JSONException e) {
			PoolSdkLog.logError("share json error", e);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text);
		// The title is both the subject extra and the chooser heading.
		activity.startActivity(Intent.createChooser(send, title));
	}
}
