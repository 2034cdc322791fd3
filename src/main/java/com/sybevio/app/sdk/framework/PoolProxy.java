/*
 * Base class for channel adapters: subclasses implement getChannelParams, login and pay, and may
 * override the other hooks, most of whose defaults do nothing, return false, or call the matching
 * listener back with success at once. Listeners are stored through the setters and read by these
 * defaults, so a callback fires only if its setter ran beforehand. Helpers build login info and
 * payment URLs from PoolSdkConfig values, and paymentSuccess hands comma-separated query ids to
 * PoolPayOrderConfirmHandler so that confirmed orders reach payListener.
 */
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import java.util.Map;

public abstract class PoolProxy {

	/**
	 * Each listener is null until its setter runs; the default methods check for null and then
	 * skip the callback.
	 */
	protected PoolLoginListener loginListener;

	protected PoolLogoutListener logoutListener;

	protected PoolSDKCallBackListener callBackListener;

	protected PoolExitListener exitListener;

	protected PoolRoleListener roleDataListener;

	protected PoolExpansionListener expansionListener;

	protected PoolAccountListener switchAccountListener;

	protected PoolExitDialogListener exitDialogListener;

	protected PoolPayListener payListener;

	protected PoolChannelParams sdkChannelParams;

	// 是否使用oaid
	public boolean isUseOaid = false;

	// sdk返回的用户唯一标识：所有和服务器交互的接口，都需要上传
	protected String sdkUserId = "";

	// 请求参数
	protected String loginCustomString = "";

	// sdk实名状态：以sdk返回为准
	protected String sdkVerifyRealName = "";

	/**
	 * 获取渠道通用参数（初始化sdk的参数，打开sdk可以直接调用用到的参数）
	 */
	public abstract void getChannelParams();

	/**
	 * 登陆接口：customStr为渠道参数
	 * 
	 * @param customStr
	 */
	public abstract void login(Activity activity, String customStr);

	/**
	 * 登出
	 * 
	 * @param activity
	 */
	public void logout(Activity activity) {
		// Default logout reports success at once without contacting any service.
		if (logoutListener != null) {
			logoutListener.onLogoutSuccess();
		}
	}

	/**
	 * 是否实名（无须重写）
	 * 
	 * @param activity
	 */
	public String verifyRealName(Activity activity) {
		// Returns the stored field, which is the empty string until a subclass sets it.
		return sdkVerifyRealName;
	}

	/**
	 * 如果需要合作方走自己的逻辑（登陆），则需要重写这个方法
	 * 
	 * @return
	 */
	public boolean hasLogout() {
		return false;
	}

	/**
	 * 支付接口
	 * 
	 * @param activity 接入方activity
	 * @param payInfo 支付信息：由接入方提供
	 */
	public abstract void pay(Activity activity, PoolPayInfo payInfo);

	/**
	 * 专用于渠道的角色信息提交接口
	 * 
	 * @param activity 接入方的activity
	 * @param roleInfo 角色信息
	 */
	public void submitRoleData(Activity activity, PoolRoleInfo roleInfo) {
		// 默认直接回调成功
		if (roleDataListener != null) {
			// Echoes roleInfo.getCustom() back as success, so roleInfo must be non-null whenever a
			// role listener is set.
			roleDataListener.onRoleDataSuccess(roleInfo.getCustom());
		}
	}

	/**
	 * 渠道附加接口,接入方和渠道商共同协商好之后，则添加该接口，其他渠道可以重写该接口进行接口扩展
	 * 
	 * @param activity 接入方的activity
	 * @param customStr 渠道个性化定制
	 */
	public void expansionInterface(Activity activity, String customStr) {
		if (expansionListener != null) {
			// Echoes customStr back unchanged as the success result.
			expansionListener.onSuccess(customStr);
		}
	}

	/**
	 * 打开渠道中心(需要重写)
	 * 
	 * @param activity 接入方的activity
	 */
	public void openChannelCenter(Activity activity) {
		// 打开个渠道中心
	}

	/**
	 * 判断是否有渠道中心
	 */
	public boolean hasChannelCenter(Activity activity) {
		// 是否有个渠道中心
		return false;
	}

	/**
	 * 切换账户
	 * 
	 * @param activity 接入方的activity
	 */
	public void switchAccount(Activity activity) {
		// 切换账户
	}

	public void switchAccount(Activity activity, String customStr) {
		if (switchAccountListener != null) {
			// Forwards customStr to the listener; the one-argument overload above does nothing by
			// default.
			switchAccountListener.onSwitchAccount(customStr);
		}
	}

	/**
	 * 用于打开渠道提供的论坛地址
	 * 
	 * @param activity 接入方的activity
	 */
	public void openForum(Activity activity) {
		// 打开渠道论坛
	}

	/**
	 * 是否有离开游戏对话框
	 */
	public boolean hasExitDialog() {
		return false;
	}

	/**
	 * 是否支持切换账户
	 */
	public boolean hasSwitchAccount() {
		return false;
	}

	/**
	 * 出现离开游戏的对话框
	 * 
	 * @param activity 接入方的activity
	 */
	public void showExitDialog(Activity activity) {
	}

	/**
	 * 提供埋点方法
	 *
	 * @param eventType 事件类型
	 * @param params    事件value
	 * @param context   上下文
	 */
	public void trackEvent(Context context, String eventType, Map<String, Object> params){
	}

	public void exitGame(Activity activity) {
		// 退出游戏
		if (exitListener != null) {
			exitListener.onExitGame();
		}
	}

	public void setLoginListener(PoolLoginListener loginListener) {
		this.loginListener = loginListener;
	}

	public void setLogoutListener(PoolLogoutListener logoutListener) {
		this.logoutListener = logoutListener;
	}

	public void setPayListener(PoolPayListener payListener) {
		this.payListener = payListener;
	}

	public void setRoleDataListener(PoolRoleListener roleDataListener) {
		this.roleDataListener = roleDataListener;
	}

	public void setExpansionListener(PoolExpansionListener expansionListener) {
		this.expansionListener = expansionListener;
	}

	public void setSwitchAccountListener(PoolAccountListener switchAccountListener) {
		this.switchAccountListener = switchAccountListener;
	}

	public void setExitDialogListener(PoolExitDialogListener exitDialogListener) {
		this.exitDialogListener = exitDialogListener;
	}

	public void setExitListener(PoolExitListener poolExitListener) {
		this.exitListener = poolExitListener;
	}

	public void setPoolSDKCallBackListener(PoolSDKCallBackListener poolSDKCallBackListener) {
		this.callBackListener = poolSDKCallBackListener;
	}

	/**
	 * activity/application 生命周期的监听
	 * 
	 * @param activity 调用者
	 */

	public void onNewIntent(final Activity activity, Intent intent) {
	}

	/**
	 * The lifecycle hooks are empty; subclasses override only those their channel needs, and the
	 * host must forward each activity event for those overrides to run.
	 */
	public void onCreate(Activity activity) {
	}

	public void onStart(Activity activity) {
	}

	public void onRestart(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	// 设置窗口发生变化的监听
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
	}

	// 设置窗口焦点改变的监听
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	// 记录保存实例状态的监听
	public void onSaveInstanceState(Bundle outState) {
	}

	// 恢复实例状态的监听
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	public void onPause(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	/**
	 * 创建登陆请求的参数后，合作方上传服务器
	 * 
	 * @return
	 */
	protected PoolLoginInfo createLoginInfo() {
		// Fills the login info from four config keys; absent keys become empty strings.
		PoolLoginInfo loginInfo = new PoolLoginInfo();
		loginInfo.setGameSimpleName(PoolSdkConfig.getConfigByKey("gamesimplename"));
		loginInfo.setSdkSimpleName(PoolSdkConfig.getConfigByKey("sdksimplename"));
		loginInfo.setSdkVersionCode(PoolSdkConfig.getConfigByKey("sdkversioncode"));
		loginInfo.setUserType(PoolSdkConfig.getConfigByKey("usertype"));
		return loginInfo;
	}

	/**
	 * 支付地址
	 * 
	 * @return
	 */
	protected String createPayUrl() {
		String payUrl = PoolSdkConfig.getConfigByKey("paycheckurl");
		String gameSimpleName = PoolSdkConfig.getConfigByKey("gamesimplename");
		String sdkSimpleName = PoolSdkConfig.getConfigByKey("sdksimplename");
		String sdkVersionCode = PoolSdkConfig.getConfigByKey("sdkversioncode");
		// Joins base URL and three names with slashes: base "P", game "g", sdk "s", version "3"
		// give "P/g/s/3"; a missing key leaves an empty segment, as in "P//s/3".
		return String.format("%s/%s/%s/%s", payUrl, gameSimpleName, sdkSimpleName, sdkVersionCode);
	}

	/**
	 * 创建订单地址
	 *
	 * @return
	 */
	protected String createPayCreateOrderUrl() {
		// Same layout as createPayUrl, but starting from the order-creation base URL.
		String payUrl = PoolSdkConfig.getConfigByKey("payorderurl");
		String gameSimpleName = PoolSdkConfig.getConfigByKey("gamesimplename");
		String sdkSimpleName = PoolSdkConfig.getConfigByKey("sdksimplename");
		String sdkVersionCode = PoolSdkConfig.getConfigByKey("sdkversioncode");
		return String.format("%s/%s/%s/%s", payUrl, gameSimpleName, sdkSimpleName, sdkVersionCode);
	}

	protected void paymentSuccess(final Activity activity, final String jsonQueryIds) {
		// Null or empty ids only log an error; nothing is queued.
		if (jsonQueryIds != null && jsonQueryIds.length() > 0) {
			// Runs on the UI thread because getInstance may build a CountDownTimer, which needs
			// the calling thread's Looper.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 1500 ms total with a 1100 ms interval keeps polling short; the check URL is
					// read from preferences, so it must already be stored under "orderCheckUrl" or
					// every tick is skipped.
					PoolPayOrderConfirmHandler confirmHandler = PoolPayOrderConfirmHandler.getInstance(activity, 1500,
							1100);
					confirmHandler.setConfirmIdsStr(jsonQueryIds);
					// The confirm type sends these ids as "confirmIds"; successes reach
					// payListener through onPaySuccess.
					confirmHandler.startOrderConfirmOp(payListener, PoolPayOrderConfirmHandler.mConfirmIdsType);

				}
			});
		} else {
			PoolSdkLog.logError("game jsonQueryIds is " + jsonQueryIds);
		}
	}

	
	/**
	 * 是否进行金额输入（供兼容部分特殊渠道），默认为true
	 * 
	 * @return
	 */
	public boolean enterAmout(){
		return true;
	}
	
	

}
