/*
 * Singleton bridge from the game shell to PoolSdkHelper. Each call converts the shell's parameter
 * objects into pool SDK types, and each pool callback becomes a call on the one stored
 * U8InitListener. init must run before initSDK, login or pay: their callbacks dereference listener
 * when they fire, and a null listener throws. The Activity stored by init or initSDK is the one
 * used by logout, switchLogin, trackEvent and verifyRealName. The Activity parameters of login and
 * pay are not used.
 */
package com.raldeto.sdk.platform;

import android.app.Activity;
import android.util.Log;

import com.raldeto.sdk.PayParams;
import com.raldeto.sdk.ReportParams;
import com.raldeto.sdk.UserExtraData;
import com.raldeto.sdk.verify.UToken;
import com.raldeto.util.CommonUtil;
import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolLoginListener;
import com.sybevio.app.sdk.framework.PoolLogoutListener;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolPayListener;
import com.sybevio.app.sdk.framework.PoolRoleInfo;
import com.sybevio.app.sdk.framework.PoolRoleListener;
import com.sybevio.app.sdk.framework.PoolSDKCallBackListener;
import com.sybevio.app.sdk.framework.PoolSDKCode;
import com.sybevio.app.sdk.framework.PoolSdkHelper;

import java.util.Map;

/**
 * 游戏壳调用的渠道接口，由 poolsdk(PoolSdkHelper) 实现；结果回调 U8InitListener
 */
public class U8Platform {

	// 登录、支付结果码
	private static final int CODE_SUCCESS = 1;
	/**
	 * These codes belong to this class, not PoolSDKCode. They are sent only with login and pay
	 * results.
	 */
	private static final int CODE_FAIL = 0;

	private static U8Platform instance;

	/**
	 * The Activity from the most recent init or initSDK call; later calls use whichever was set
	 * last.
	 */
	private Activity context;
	/**
	 * Set only by init. The anonymous callbacks read this field when they fire, not when they are
	 * registered, so a later init redirects callbacks that are still pending.
	 */
	private U8InitListener listener;

	public static U8Platform getInstance() {
		if (instance == null) {
			instance = new U8Platform();
		}
		return instance;
	}

	/**
	 * Only stores the Activity and listener; starting the pool SDK is done by initSDK.
	 */
	public void init(Activity context, U8InitListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void initSDK(Activity context) {
		this.context = context;
		PoolSdkHelper.init(context, new PoolSDKCallBackListener() {
			@Override
			public void poolSdkCallBack(int code, String msg) {
				// Both init outcomes go to onInitResult with the pool code unchanged. Any other
				// code from the general callback goes to onCallFuncResult.
				if (code == PoolSDKCode.POOLSDK_INIT_SUCCESS || code == PoolSDKCode.POOLSDK_INIT_FAIL) {
					listener.onInitResult(code, msg);
				} else {
					listener.onCallFuncResult(code, msg);
				}
			}
		});
		// Registered once here. The logout() and switchLogin() paths reach listener.onLogout only
		// through this callback.
		PoolSdkHelper.setLogoutCallback(new PoolLogoutListener() {
			@Override
			public void onLogoutSuccess() {
				listener.onLogout();
			}
		});
	}

	public void login(Activity context) {
		// Passes an empty string as the first argument. Success wraps the PoolLoginInfo in a
		// successful UToken; failure keeps only the message.
		PoolSdkHelper.login("", new PoolLoginListener() {
			@Override
			public void onLoginSuccess(PoolLoginInfo poolLoginInfo) {
				listener.onLoginResult(CODE_SUCCESS, new UToken(poolLoginInfo));
			}

			@Override
			public void onLoginFailed(String errorMsg) {
				listener.onLoginResult(CODE_FAIL, new UToken(errorMsg));
			}
		});
	}

	public void logout() {
		// Uses the stored Activity, not one passed in. Completion is reported through the logout
		// callback registered in initSDK.
		PoolSdkHelper.logout(context);
	}

	public void showAccountCenter() {
		PoolSdkHelper.openChannelCenter();
	}

	// 渠道没有切换账号时注销，注销回调后重新登录
	public void switchLogin() {
		if (PoolSdkHelper.hasSwitchAccount()) {
			PoolSdkHelper.switchAccount(context);
		} else {
			logout();
		}
	}

	/**
	 * Copies twelve PayParams values into a new PoolPayInfo. The result arrives later through the
	 * listener, not as a return value.
	 */
	public void pay(Activity context, PayParams params) {
		PoolPayInfo payInfo = new PoolPayInfo();
		payInfo.setServerID(params.getServerId());
		payInfo.setServerName(params.getServerName());
		payInfo.setRoleID(params.getPlayerId());
		payInfo.setRoleName(params.getPlayerName());
		payInfo.setRoleLevel(params.getPlayerLevel());
		// The field name changes from postAmount to amount, but the string itself is passed
		// unchanged.
		payInfo.setAmount(params.getPostAmount());
		payInfo.setProductID(params.getProductId());
		payInfo.setProductName(params.getProductName());
		payInfo.setProductDesc(params.getProductDesc());
		payInfo.setCustom(params.getCustom());
		payInfo.setExchange(params.getExchange());
		payInfo.setTimestamp(params.getTimestamp());
		PoolSdkHelper.pay(payInfo, new PoolPayListener() {
			@Override
			public void onPaySuccess(String paySuccessInfo) {
				listener.onPayResult(CODE_SUCCESS, paySuccessInfo);
			}

			@Override
			public void onPayFailed(String custom, String errorMsg) {
				// The custom argument is dropped; only the error message reaches the listener.
				listener.onPayResult(CODE_FAIL, errorMsg);
			}
		});
	}

	/**
	 * Copies seven UserExtraData fields into a PoolRoleInfo. Success is only logged, and nothing
	 * is sent to the U8InitListener.
	 */
	public void submitExtraData(UserExtraData extraData) {
		PoolRoleInfo roleInfo = new PoolRoleInfo();
		roleInfo.setCallType(extraData.getDataType());
		roleInfo.setRoleID(extraData.getRoleID());
		roleInfo.setRoleName(extraData.getRoleName());
		roleInfo.setRoleLevel(extraData.getRoleLevel());
		roleInfo.setServerID(extraData.getServerID());
		roleInfo.setServerName(extraData.getServerName());
		roleInfo.setCustom(extraData.getCustom());
		PoolSdkHelper.submitRoleData(roleInfo, new PoolRoleListener() {
			@Override
			public void onRoleDataSuccess(String paramCustom) {
				Log.i(CommonUtil.GAME_TAG, "submitRoleData success:" + paramCustom);
			}
		});
	}

	public void trackEvent(ReportParams params) {
		// Uses the Activity stored by init or initSDK.
		PoolSdkHelper.trackEvent(context, params.getEventType(), params.getEventValue());
	}

	/**
	 * Returns whatever string the pool SDK gives for the named function. The raw Map is passed as
	 * it is.
	 */
	public String callFunc(String funcName, Map params) {
		return PoolSdkHelper.callFunc(funcName, params);
	}

	/**
	 * Runs with the stored Activity and returns the pool SDK's answer directly.
	 */
	public String verifyRealName() {
		return PoolSdkHelper.verifyRealName(context);
	}

	// 分包标识：打包时写入的渠道参数1
	public String getGameSubKey() {
		return PoolSdkHelper.getChannelParameter1();
	}
}
