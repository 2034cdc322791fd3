/*
 * Verifies a finished channel login against the configured login-check server and reports the
 * result to a listener. init must run first, because it stores the Activity in a static field that
 * collectParameters and startCheck use for device identifiers, preferences and the loading dialog.
 * startCheck builds the request URL from config and, on a worker thread, posts the JSON from
 * collectParameters in a single "data" form field. On code 1 it copies the server's sign, openId,
 * timestamp, userType and other into the shared PoolLoginInfo before calling onLoginSuccess; any
 * other code or any exception ends in onLoginFailed.
 */
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PoolLoginChecker {

	private PoolLoginInfo loginInfo;
	/**
	 * Static, so it is shared by every checker and stays null until init is called.
	 */
	private static Activity context;
	private PoolLoginListener poolLoginListener;
	
	public static void init(Activity context){
		PoolLoginChecker.context = context;
	}

	public PoolLoginChecker(PoolLoginInfo loginInfo, PoolLoginListener poolLoginListener){
		this.loginInfo = loginInfo;
		this.poolLoginListener = poolLoginListener;
	}

	/**
	 * 收集要传给服务器验证的参数
	 */
	private HashMap<String, String> collectParameters(){
		// Login fields from loginInfo are mixed with device and build values; if any put throws,
		// the error is only logged, so keys added before it are still sent and later ones are
		// missing.
		JSONObject json = new JSONObject();
		try {
			json.put("gameSimpleName", loginInfo.getGameSimpleName());
			json.put("sdkSimpleName", loginInfo.getSdkSimpleName());
			json.put("sdkVersionCode", loginInfo.getSdkVersionCode());
			json.put("openId", loginInfo.getOpenID());
			json.put("sign", loginInfo.getToken());
			json.put("timestamp", loginInfo.getTimestamp());
			json.put("userType", loginInfo.getUserType());
			json.put("other", loginInfo.getOther());
			json.put("di", Installation.reportDeviceId(context));
			json.put("nt", PoolReport.getNetworkType());
			json.put("gv", PoolReport.getVersion());
			json.put("rl", PoolReport.getPhoneResolution());
			json.put("imei", PoolUtils.getIMEI(context));
			json.put("c1", PoolSdkConfig.getConfigByKey("channelparameter1"));
			json.put("c2", PoolSdkConfig.getConfigByKey("channelparameter2"));
			json.put("ot", PoolReport.getBuildInfo() + "|" + PoolReport.getBuildInfo3());
		} catch (Exception e) {
			PoolSdkLog.logError("collect Parameters error", e);
		}

		// When the cached mobile info has no city yet, a PoolReport position lookup is triggered;
		// the city itself is not added to this payload.
		try {
			String city = PoolUtils.mobileInfo.get("city");
			if (city == null || city.length() <= 0) {
				PoolReport.getTaobaoPosition();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The whole JSON becomes one form field named "data", e.g.
		// {"data":"{\"gameSimpleName\":...}"}.
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("data", json.toString());
		PoolSdkLog.logInfo("Post data:" + json.toString());

		return mapData;
	}

	/**
	 * 启动登录验证
	 */
	public void startCheck(){
		String showMsg = "Checking login...";
		// Only the language code is compared, so every Chinese locale, whatever its region, gets
		// the Chinese message and all others get English.
		String language = Locale.getDefault().getLanguage();
		if ("zh".equals(language)) {
			showMsg = "登录验证中...";
		} 
		
		PoolSdkLog.logError("system language="+language);
		
	   PoolSdkDialog.showLoadingDialog(context, showMsg);
		// The network call runs off the UI thread, so the listener callbacks below are invoked on
		// this worker thread.
		new Thread() {
			public void run() {
				String loginCheckUrl = PoolSdkConfig.getConfigByKey("logincheckurl");
				// A trailing slash is stripped so the format below yields no double slash, e.g.
				// "base/" with names "g", "s", "3" becomes "base/g/s/3".
				if (loginCheckUrl.substring(loginCheckUrl.length() - 1).equals("/"))
				{
					loginCheckUrl = loginCheckUrl.substring(0, loginCheckUrl.length() - 1);
				}

				String gameSimpleName = PoolSdkConfig.getConfigByKey("gamesimplename");
				String sdkSimpleName = PoolSdkConfig.getConfigByKey("sdksimplename");
				String sdkVersionCode = PoolSdkConfig.getConfigByKey("sdkversioncode");
				
				loginCheckUrl = String.format("%s/%s/%s/%s", loginCheckUrl, gameSimpleName, sdkSimpleName, sdkVersionCode);
				PoolSdkLog.logError("loginCheckUrl:" + loginCheckUrl);

				PoolReport.reportEventWithEventType("SDKLoginSuccess&&startLoginCheck");
				try {
					// collectParameters runs here on the worker thread, so its device lookups
					// happen off the UI thread.
					String result = OkHttpClientManager.getInstance().reportPost(loginCheckUrl, collectParameters());
					PoolSdkLog.logInfo("=== 登录验证结果 " + result);

					JSONObject jsonObject = new JSONObject(result);
					// getInt and getString throw JSONException when a key is missing, which
					// reaches the catch below and reports failure; message is stored before the
					// code check so both branches can use it.
					int code = jsonObject.getInt("code");
					loginInfo.setMsg(jsonObject.getString("message"));
					if (code == 1) {
						PoolSdkLog.logInfo("验证成功 " + jsonObject.toString());
						String serverSign = jsonObject.getString("serverSign");
						String other = jsonObject.getString("other");
						String openId = jsonObject.getString("openId");
						// chatLog is optional; when present it is saved under CHAT_LOG in the
						// SHARE_APP_TAG preferences with a synchronous commit.
						if(!jsonObject.isNull("chatLog")) {
							String chatLog = jsonObject.getString("chatLog");
							SharedPreferences sp = context.getSharedPreferences("SHARE_APP_TAG", Context.MODE_PRIVATE);
							sp.edit().putString("CHAT_LOG", chatLog).commit();
						}
						// open_id is static on PoolReport; PoolPayCreateOrder later sends it as
						// userId.
						PoolReport.open_id=openId;
						String timestamp = jsonObject.getString("timestamp");
						String userType = jsonObject.getString("userType");
						// These overwrite the client-side values in loginInfo, so the listener
						// receives the server's fields.
						loginInfo.setTimestamp(timestamp);
						loginInfo.setServerSign(serverSign);
						loginInfo.setOther(other);
						loginInfo.setOpenId(openId);
						loginInfo.setUserType(userType);
						if (poolLoginListener != null) {
							poolLoginListener.onLoginSuccess(loginInfo);
						}
						PoolReport.reportEventWithEventType("loginCheckSuccess");

					} else {
						// 登录验证失败
						if (poolLoginListener != null) {
							poolLoginListener.onLoginFailed("loginCheckFailed|"+loginInfo.getMsg());
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (poolLoginListener != null) {
						// Failure strings are prefixed "loginCheckFailed|", followed by the server
						// message or the exception text.
						poolLoginListener.onLoginFailed("loginCheckFailed|"+e.toString());
					}
				}finally{
					// Runs after success, failure or an exception, so the dialog is closed in
					// every case.
					PoolSdkDialog.dismissLoadingDialog();
				}
			}
		}.start();

	}
}
