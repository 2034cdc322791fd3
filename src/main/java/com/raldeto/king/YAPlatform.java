/*
 * Connects a JavaScript game running in a WebView with the U8Platform SDK. The game calls the
 * JS-facing methods, which either forward simple requests or parse a JSON string with the shared
 * Gson into an SDK parameter object before handing it to U8Platform. SDK results come back through
 * the listener registered in init and are pushed to the page with MainActivity.callJS under event
 * names such as "loginResult". Every member reaches the activity through the static context, so
 * init must run before any bridge method or SDK callback uses it.
 */
package com.raldeto.king;

import static com.raldeto.util.CommonUtil.GAME_TAG;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.raldeto.model.PayModel;
import com.raldeto.model.ReportModel;
import com.raldeto.sdk.PayParams;
import com.raldeto.sdk.ProductQueryResult;
import com.raldeto.sdk.ReportParams;
import com.raldeto.sdk.UserExtraData;
import com.raldeto.sdk.platform.U8InitListener;
import com.raldeto.sdk.platform.U8Platform;
import com.raldeto.sdk.utils.GUtils;
import com.raldeto.sdk.verify.UToken;
import com.raldeto.util.CommonUtil;
import com.sybevio.app.sdk.framework.PoolSDKCode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YAPlatform {

	/**
	 * Set only by init and read by every bridge method and callback, so it stays null until init
	 * has run.
	 */
	public static MainActivity context = null;
	private static Gson gson = new Gson();

	public static void init(final MainActivity context) {
		YAPlatform.context = context;

		// The listener is registered before initSDK below, so SDK results that arrive during
		// start-up already have a receiver.
		U8Platform.getInstance().init(context, new U8InitListener() {

			@Override
			public void onInitResult(int code, String msg) {
				Log.i(GAME_TAG, "code:" + code + " onInitResult:" + msg);
				// Game data is requested whatever the init code is; the code is only logged.
				YAPlatform.context.requestGameData();
			}

			@Override
			public void onLoginResult(int code, UToken data) {
				// The device ID is stored in the token's extra data before serialising, so the
				// page gets both in one JSON payload.
				data.setExtraData(getDeviceId());
				String loginResult = gson.toJson(data);
				YAPlatform.context.callJS("loginResult", loginResult);
				Log.i(GAME_TAG, "onLoginResult: " + loginResult);
			}

			@Override
			public void onSwitchAccount(UToken data) {
				// An account switch is reported under the same "loginResult" event, so the page
				// handles it exactly like a fresh login.
				data.setExtraData(getDeviceId());
				String loginResult = gson.toJson(data);
				YAPlatform.context.callJS("loginResult", loginResult);
				Log.i(GAME_TAG, "onSwitchAccount: " + loginResult);
			}

			@Override
			public void onLogout() {
				Log.i(GAME_TAG, "onLogout...");
				// After a logout the SDK login is started again at once, so the player is sent
				// back to the login flow.
				U8Platform.getInstance().login(context);
			}

			@Override
			public void onForceRelogin() {
				Log.i(GAME_TAG, "onForceRelogin...");
			}

			@Override
			public void onPayResult(int code, String msg) {
				Log.i(GAME_TAG, "onPayResult..." + code + " " + msg);
			}

			@Override
			public void onProductQueryResult(List<ProductQueryResult> result) {
				Log.i(GAME_TAG, "onProductQueryResult...");
			}

			@Override
			public void onCallFuncResult(int code, String msg) {
				Log.i(GAME_TAG, "onCallFuncResult..." + code + " " + msg);

				// Only the first extension code reaches the page, as "realNameVerifyResult"; every
				// other code is only logged.
				switch (code) {

				case PoolSDKCode.POOLSDK_EXTENDS_CODE1:
					YAPlatform.context.callJS("realNameVerifyResult", msg);
					break;
				}

			}
		});

		U8Platform.getInstance().initSDK(context);
	}

	/**
	 * Starts from the configured "channelKey" and replaces it with the SDK's game sub key when
	 * that key has an underscore after the first character and splits into exactly two parts. For
	 * example, "abc_12" becomes the result, while "abc_1_2" (three parts), "_abc" (underscore at
	 * index 0) and "abc_" (split drops the trailing empty part, leaving one) keep the configured
	 * value.
	 */
	public static String getChannelKey() {
		String channelKey = CommonUtil.getValueByKey("channelKey");
		String gameSubKey = U8Platform.getInstance().getGameSubKey();
		Log.i(GAME_TAG, "GameSubKey: " + gameSubKey);
		if (gameSubKey != null && !gameSubKey.isEmpty()) {
			if (gameSubKey.indexOf("_") > 0) {
				String[] arr = gameSubKey.split("_");
				if (arr.length == 2) {
					channelKey = gameSubKey;
				}
			}
		}
		return channelKey;
	}

	@JavascriptInterface
	public static String getDeviceId() {
		return GUtils.getDeviceID(context);
	}

	@JavascriptInterface
	public void initData() {
		Log.i(GAME_TAG, "initdata.....");
		context.callJS("initData", CommonUtil.getInitDatas());
	}

	@JavascriptInterface
	public void login() {
		Log.i(GAME_TAG, "login...");
		U8Platform.getInstance().login(context);
	}

	@JavascriptInterface
	public void logout() {
		Log.i(GAME_TAG, "logout...");
		U8Platform.getInstance().logout();
	}

	@JavascriptInterface
	public void showAccountCenter() {
		Log.i(GAME_TAG, "showAccountCenter...");
		U8Platform.getInstance().showAccountCenter();
	}

	@JavascriptInterface
	public void switchLogin() {
		Log.i(GAME_TAG, "switchLogin...");
		U8Platform.getInstance().switchLogin();
	}

	@JavascriptInterface
	public void pay(final String callbackInfo) {
		Log.i(GAME_TAG, "pay..." + callbackInfo);

		// JSON keys are read as PayModel fields; openId becomes the user ID, amount the post
		// amount and ext the custom field.
		PayModel payModel = gson.fromJson(callbackInfo, PayModel.class);

		PayParams payParams = new PayParams();
		payParams.setUserId(payModel.getOpenId());
		payParams.setPlayerId(payModel.getPlayerId());
		payParams.setPlayerName(payModel.getPlayerName());
		payParams.setPlayerLevel(payModel.getPlayerLevel());
		payParams.setServerId(payModel.getServerId());
		payParams.setServerName(payModel.getServerName());
		payParams.setProductId(payModel.getProductId());
		payParams.setProductName(payModel.getProductName());
		payParams.setProductDesc(payModel.getProductDesc());
		payParams.setPostAmount(payModel.getAmount());
		payParams.setTimestamp(payModel.getTimestamp());
		payParams.setCustom(payModel.getExt());
		payParams.setExchange(payModel.getExchange());

		U8Platform.getInstance().pay(context, payParams);
	}

	@JavascriptInterface
	public void submitExtraData(final String callbackInfo) {
		Log.i(GAME_TAG, "submitExtraData..." + callbackInfo);

		// Field names differ from the SDK's: submitType becomes the data type, createRoleTime the
		// register time, upgradeTime the change time and money the diamond count.
		ReportModel reportModel = gson.fromJson(callbackInfo, ReportModel.class);

		UserExtraData extraData = new UserExtraData();
		extraData.setDataType(reportModel.getSubmitType());
		extraData.setRoleID(reportModel.getPlayerId());
		extraData.setRoleName(reportModel.getPlayerName());
		extraData.setRoleLevel(reportModel.getPlayerLevel());
		extraData.setRoleSex(reportModel.getRoleSex());
		extraData.setRoleType(reportModel.getRoleType());
		extraData.setServerID(reportModel.getServerId());
		extraData.setServerName(reportModel.getServerName());
		extraData.setRegistTime(reportModel.getCreateRoleTime());
		extraData.setChangeTime(reportModel.getUpgradeTime());
		extraData.setCustom(reportModel.getExt());
		extraData.setPartyName(reportModel.getPartyName());
		extraData.setVipLevel(reportModel.getVipLevel());
		extraData.setDiamond(reportModel.getMoney());
		extraData.setMoneyType(reportModel.getMoneyType());

		U8Platform.getInstance().submitExtraData(extraData);
	}

	@JavascriptInterface
	public void trackEvent(final String callbackInfo) {
		Log.i(GAME_TAG, "trackEvent..." + callbackInfo);

		// The JSON is parsed directly into the SDK's ReportParams, so its keys must match that
		// class's field names.
		ReportParams reportParams = gson.fromJson(callbackInfo, ReportParams.class);

		U8Platform.getInstance().trackEvent(reportParams);
	}

	@JavascriptInterface
	public void showRealNameVerify() {
		Log.i(GAME_TAG, "showRealNameVerify...");
		// No arguments are passed. The result comes back asynchronously through onCallFuncResult
		// and reaches the page as "realNameVerifyResult".
		Map map = new HashMap();
		U8Platform.getInstance().callFunc("showRealNameVerifyView", map);
	}

	@JavascriptInterface
	public void checkRealName() {
		Log.i(GAME_TAG, "checkRealName...");
		// Unlike showRealNameVerify, this call returns its result at once, and it is passed on to
		// the page as "checkRealNameResult".
		String result = U8Platform.getInstance().verifyRealName();
		Log.i(GAME_TAG, "checkRealName result..." + result);
		context.callJS("checkRealNameResult", result);
	}

	@JavascriptInterface
	public void openTestGameUrl() {
		Log.i(GAME_TAG, "openTestGameUrl:" + CommonUtil.getTestGameUrl());
		// The SDK session is logged out before the activity opens the test game URL.
		U8Platform.getInstance().logout();
		YAPlatform.context.openTestGameUrl();
	}

	@JavascriptInterface
	public static void reloadGame() {
		Log.i(GAME_TAG, "reloadGame...");
		context.reloadGame();
	}

	@JavascriptInterface
	public static void removeLoadingView() {
		Log.i(GAME_TAG, "removeLoadingView...");
		context.removeLoadingView();
	}

	@JavascriptInterface
	public static void exitGame() {
		// The activity is finished first, then System.exit(0) ends the whole process.
		context.finish();
		System.exit(0);
	}

	@JavascriptInterface
	public static void printLog(String log) {
		// Writes log lines sent from the page to logcat under the shared game tag.
		Log.i(GAME_TAG, "printTSLog..." + log);
	}
}
