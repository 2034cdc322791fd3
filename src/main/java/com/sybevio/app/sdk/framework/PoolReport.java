/*
 * Builds analytics events and sends them on a single daemon worker thread, so they go out one at a
 * time in call order. Each public report method builds a value map, and report() adds shared
 * device, config and session fields before posting. init must run first: without it, or with an
 * empty reporturl, report() logs and drops the event. The city lookup runs on the same worker.
 * isFirstStart keeps its answer in a static for the life of the process.
 */
package com.sybevio.app.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据上报：事件及设备信息以表单字段data（JSON）POST到配置的reporturl，在后台线程按顺序发送
 */
public class PoolReport {

	// 登录验证返回的openId，创建订单时作为userId
	public static String open_id = "";

	/**
	 * Application context set by init, null before that. report() and getPhoneResolution check for
	 * null; getVersion and getNetworkType fall back to an empty string through their catch.
	 */
	private static Context context;
	/**
	 * Boxed so that null can mean "not yet computed"; the first isFirstStart call sets it.
	 */
	private static Boolean firstStart;
	// 单个后台线程：上报不在UI线程，且按调用顺序发出
	private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "PoolReport");
		// A daemon thread does not keep the process alive, so reports still queued when the
		// process ends are not sent.
		t.setDaemon(true);
		return t;
	});

	public static void init(Context ctx) {
		// Stores the application context rather than the given one, so the static field does not
		// hold on to an Activity.
		context = ctx.getApplicationContext();
	}

	/**
	 * 本次运行是否为安装后的第一次启动（同一进程内结果不变）
	 */
	public static synchronized boolean isFirstStart(Context ctx) {
		if (firstStart == null) {
			SharedPreferences sp = ctx.getSharedPreferences("poolsdk_report", Context.MODE_PRIVATE);
			// Reads the flag before writing it, so the first call after install sees false and
			// returns true. commit writes synchronously, so every later process reads true and
			// gets false.
			firstStart = !sp.getBoolean("started", false);
			sp.edit().putBoolean("started", true).commit();
		}
		return firstStart;
	}

	public static void reportOpen() {
		report("open", new HashMap<String, Object>());
	}

	public static void reportOpenSDK() {
		report("openSDK", new HashMap<String, Object>());
	}

	public static void reportEventWithEventType(String eventType) {
		report(eventType, new HashMap<String, Object>());
	}

	public static void reportEnterGame(String roleId, String roleName, int roleLevel, String serverId, String serverName) {
		HashMap<String, Object> values = new HashMap<>();
		values.put("roleId", roleId);
		values.put("roleName", roleName);
		// roleLevel is put as an Integer, so it appears in the JSON as a number rather than a
		// string.
		values.put("roleLevel", roleLevel);
		values.put("serverId", serverId);
		values.put("serverName", serverName);
		report("enterGame", values);
	}

	public static void reportChat(String content, String type, String accountId, String accountName, int level, String serverId, String serverName) {
		HashMap<String, Object> values = new HashMap<>();
		values.put("content", content);
		// The type is stored under the key chatType, and the level under roleLevel.
		values.put("chatType", type);
		values.put("accountId", accountId);
		values.put("accountName", accountName);
		values.put("roleLevel", level);
		values.put("serverId", serverId);
		values.put("serverName", serverName);
		report("chat", values);
	}

	private static void report(final String eventType, final HashMap<String, Object> values) {
		// Context and URL are read on the caller's thread, at call time. open_id, by contrast, is
		// read when the queued task runs.
		final Context ctx = context;
		final String url = PoolSdkConfig.getConfigByKey("reporturl");
		// A missing init or an empty reporturl drops the event with only a log line.
		if (ctx == null || url.length() == 0) {
			PoolSdkLog.logError("report skipped (not init or no reporturl): " + eventType);
			return;
		}
		worker.execute(() -> {
			try {
				JSONObject json = new JSONObject();
				json.put("eventType", eventType);
				json.put("eventTime", DeviceUtil.getNowDate());
				json.put("di", Installation.reportDeviceId(ctx));
				json.put("gameSimpleName", PoolSdkConfig.getConfigByKey("gamesimplename"));
				json.put("sdkSimpleName", PoolSdkConfig.getConfigByKey("sdksimplename"));
				json.put("sdkVersionCode", PoolSdkConfig.getConfigByKey("sdkversioncode"));
				json.put("openId", open_id);
				json.put("gv", getVersion());
				json.put("nt", getNetworkType());
				// ot joins the maker and model with the system version using a bar, for example
				// "maker model|Android version".
				json.put("ot", getBuildInfo() + "|" + getBuildInfo2());
				json.put("rl", getPhoneResolution());
				json.put("imei", PoolUtils.getIMEI(ctx));
				json.put("c1", PoolSdkConfig.getConfigByKey("channelparameter1"));
				json.put("c2", PoolSdkConfig.getConfigByKey("channelparameter2"));
				// Event values are put after the shared fields, so an event key with the same
				// name, such as openId, replaces the shared value.
				for (String key : values.keySet()) {
					json.put(key, values.get(key));
				}
				HashMap<String, String> form = new HashMap<>();
				form.put("data", json.toString());
				// Runs synchronously on the worker, so the next queued event waits until this POST
				// finishes or fails. Errors are logged and the event is not retried.
				OkHttpClientManager.getInstance().reportPost(url, form);
			} catch (Exception e) {
				PoolSdkLog.logError("report " + eventType + " error", e);
			}
		});
	}

	/** 游戏版本名 */
	public static String getVersion() {
		try {
			// If init has not run, context is null and the resulting exception gives an empty
			// string.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** 网络类型：WIFI、MOBILE、OTHER，无网络为 NONE */
	public static String getNetworkType() {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// No active network, or one that is not connected, gives NONE. Wi-Fi is checked before
			// mobile, and any other type gives OTHER.
			if (info == null || !info.isConnected()) {
				return "NONE";
			}
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return "WIFI";
			}
			return info.getType() == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : "OTHER";
		} catch (Exception e) {
			return "";
		}
	}

	/** 设备：厂商 型号 */
	public static String getBuildInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/** 系统版本 */
	public static String getBuildInfo2() {
		return "Android " + Build.VERSION.RELEASE;
	}

	/** 系统API级别 */
	public static String getBuildInfo3() {
		return "API " + Build.VERSION.SDK_INT;
	}

	/** 分辨率：宽*高 */
	public static String getPhoneResolution() {
		// Guards the case where init has not run, since DeviceUtil.getScreenSize would dereference
		// a null context.
		if (context == null) {
			return "";
		}
		return DeviceUtil.getScreenSize(context);
	}

	/**
	 * 在后台线程从positionurl获取所在城市，存入 PoolUtils.mobileInfo 的 "city"
	 */
	public static void getTaobaoPosition() throws JSONException {
		// The URL is read at call time; an empty positionurl returns without queuing anything.
		final String url = PoolSdkConfig.getConfigByKey("positionurl");
		if (url.length() == 0) {
			return;
		}
		// Shares the report worker, so the lookup waits behind any reports already queued.
		worker.execute(() -> {
			try {
				JSONObject json = new JSONObject(OkHttpClientManager.getInstance().get(url));
				String city = json.optString("city");
				// An empty or missing city leaves mobileInfo unchanged.
				if (city.length() > 0) {
					PoolUtils.mobileInfo.put("city", city);
				}
			} catch (Exception e) {
				PoolSdkLog.logError("getTaobaoPosition error", e);
			}
		});
	}
}
