/*
 * Static store shared across the shell: config params as a String map and channel data as a
 * JSONObject. Each setter replaces its object whole, and the getters read whatever object is
 * current.
 */
package com.raldeto.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游戏壳的公共数据：assets/param.conf 的参数，以及游戏中心下发的渠道数据(channel.json)
 */
public class CommonUtil {

	public static final String GAME_TAG = "YAGame";

	private static Map<String, String> params = new HashMap<String, String>();
	private static JSONObject initDatas = new JSONObject();

	public static void setParams(Map<String, String> params) {
		// Keeps the caller's map itself, so later changes to that map show through here. A null
		// map makes every params getter throw.
		CommonUtil.params = params;
	}

	public static String getValueByKey(String key) {
		return params.get(key);
	}

	// hasSdk=1 时走渠道SDK
	public static boolean hasSdk() {
		return "1".equals(params.get("hasSdk"));
	}

	public static String getApiUrl() {
		return params.get("apiUrl");
	}

	public static void setInitDatas(JSONObject initDatas) {
		CommonUtil.initDatas = initDatas;
	}

	// 传给页面的渠道数据(JSON文本)
	public static String getInitDatas() {
		return initDatas.toString();
	}

	public static String getGameUrl() {
		// optString gives an empty string, not null, when the key is missing; the same holds for
		// getTestGameUrl.
		return initDatas.optString("gameUrl");
	}

	public static String getTestGameUrl() {
		return initDatas.optString("testGameUrl");
	}
}
