/*
 * Routes a game's calls to a channel-specific PoolProxy from PoolProxyChannel, keeping that proxy
 * and the host Activity in static fields that every method shares. init must run first: it stores
 * the Activity and proxy, reads orientation and config, and sends the start-up reports. It then
 * shows the asset splash and reports init success through the callback when the splash ends,
 * unless hasInit is set. Lifecycle forwarders do nothing while the proxy is null, while UI actions
 * post to the Activity's UI thread and only log when no Activity is stored. onDestroy clears both
 * fields, which returns the class to its uninitialised state.
 */
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.sybevio.app.sdk.PoolProxyChannel;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
* 类说明：poolsdk辅助处理,处理activity各生命周期
 */
public class PoolSdkHelper {
	protected static boolean isDebug = false;
	/**
	 * Public so other code can set it; this class only reads it, and while it is true the
	 * init-success callback is skipped.
	 */
	public static boolean hasInit = false;
	public static boolean needShowThirdSdkSplash = false;
	public static long thirdSdkSplashShowTime = 2000;

	// 生命周期，记录activity
	private static Activity context;

	// activity状态标记
	static boolean isActive = true;
	// poolsdk具体实现代理
	private static PoolProxy gameProxy;

	/**
	 * Internal setup step, called from the two-argument init after context and gameProxy are
	 * assigned; it reads both static fields rather than its parameter, so it must run after that
	 * assignment.
	 */
	@Deprecated 
	private static void init(Activity activity) {
		Configuration mConfiguration = context.getResources().getConfiguration(); // 获取设置的配置信息

		int ori = mConfiguration.orientation; // 获取屏幕方向
		// Only landscape and portrait update PoolUtils.isLandscape; any other orientation value
		// leaves the previous setting unchanged.
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			PoolUtils.isLandscape = true;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			PoolUtils.isLandscape = false;
		}
		// Config and channel params are fetched before the SDKinit and open-SDK reports and before
		// the proxy's onCreate, in that order.
		PoolSdkConfig.readPoolSdkConfigData(context);
		gameProxy.getChannelParams();

		// 打开游戏上报开始
		PoolReport.reportEventWithEventType("SDKinit");
		PoolReport.reportOpenSDK();

		gameProxy.onCreate(context);
	}

	/**
	 * Runs the normal init, then hands the saved state to the proxy; because init has just
	 * assigned gameProxy, the restore is not skipped by its null check.
	 */
	public static void init(Activity activity, final PoolSDKCallBackListener callBackListener, Bundle savedInstanceState) {
		PoolSdkHelper.init(activity, callBackListener);
		PoolSdkHelper.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Order matters: context and gameProxy are assigned and the callback registered before the
	 * private init, which reads those fields.
	 */
	public static void init(final Activity activity, final PoolSDKCallBackListener callBackListener) {

		context = activity;
		gameProxy = PoolProxyChannel.getInstance();
		PoolSplashView splashView = new PoolSplashView();
		gameProxy.setPoolSDKCallBackListener(callBackListener);
		// 打开游戏上报开始
		PoolReport.init(activity);
		PoolLoginChecker.init(activity);
		PoolSdkHelper.init(activity);
		// The open report is sent only when PoolReport treats this as the first start.
		if (PoolReport.isFirstStart(activity)) {
			PoolReport.reportOpen();// open上报
		}

		// The splash runs asynchronously on the main looper, so init usually returns before
		// onFinish fires; with no splash assets, onFinish runs before showSplashView returns.
		splashView.showSplashView(activity, new PoolSplashListener() {
			public void onFinish() {
				// 初始化完成
				if (!hasInit) {
					// A null callback is tolerated; the success code is then simply not delivered.
					if (callBackListener != null) {
						callBackListener.poolSdkCallBack(PoolSDKCode.POOLSDK_INIT_SUCCESS, "初始化成功");
					}
				}
			}
		});
	}

	/**
	 * Forwards with the stored Activity; it does nothing while gameProxy is null, that is before
	 * init or after onDestroy.
	 */
	public static void onStart() {
		if (gameProxy != null) {
			gameProxy.onStart(context);
		}
	}

	public static void onStop() {
		if (gameProxy != null) {
			gameProxy.onStop(context);
		}
	}

	/**
	 * After forwarding, both static fields are cleared so the UI actions below log and skip. The
	 * pay-order handler is destroyed even when the proxy was already null.
	 */
	public static void onDestroy() {
		if (gameProxy != null) {
			gameProxy.onDestroy(context);
			context = null;
			gameProxy = null;
		}
		PoolPayOrderConfirmHandler.getInstance().destroy();
	}

	public static void onResume() {
		if (gameProxy != null) {
			gameProxy.onResume(context);
		}

	}

	public static void onPause() {
		if (gameProxy != null) {
			gameProxy.onPause(context);
		}

	}

	public static void onRestart() {
		if (gameProxy != null) {
			gameProxy.onRestart(context);
		}

	}

	public static void onNewIntent(Intent intent) {
		if (gameProxy != null) {
			gameProxy.onNewIntent(context, intent);
		}

	}

	/**
	 * Passed through without any Activity; the proxy receives only the raw result values.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (gameProxy != null) {
			gameProxy.onActivityResult(requestCode, resultCode, data);
		}

	}

	public static void onConfigurationChanged(Configuration newConfig) {
		if (gameProxy != null) {
			gameProxy.onConfigurationChanged(newConfig);
		}

	}

	public static void onSaveInstanceState(Bundle outState) {
		if (gameProxy != null) {
			gameProxy.onSaveInstanceState(outState);
		}

	}

	/**
	 * The three-argument init relies on this running after the proxy exists.
	 */
	public static void onRestoreInstanceState(Bundle savedInstanceState) {
		if (gameProxy != null) {
			gameProxy.onRestoreInstanceState(savedInstanceState);
		}
	}

	public static void onWindowFocusChanged(boolean hasFocus) {

		if (gameProxy != null) {
			gameProxy.onWindowFocusChanged(hasFocus);
		}

	}

	public static void onWindowAttributesChanged(WindowManager.LayoutParams params) {

		if (gameProxy != null) {
			gameProxy.onWindowAttributesChanged(params);
		}
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		if (gameProxy != null) {
			gameProxy.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

	}

	/**
	 * 登录
	 * 
	 * @param paramCustom
	 *            自定义参数
	 * @param poolLoginListener
	 *            登录回调
	 */
	public static void login(final String paramCustom, final PoolLoginListener poolLoginListener) {
		// The openSDKLogin event is reported before the context check, so it is sent even when
		// login is then skipped.
		PoolReport.reportEventWithEventType("openSDKLogin");
		if (context != null) {
			// Proxy work runs on the UI thread; the runnable reads gameProxy when it executes, not
			// when login is called.
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PoolSdkLog.logInfo("[接收登录自定义参数]:" + paramCustom);
					// Wraps the caller's listener so failures are also reported: the caller gets
					// the original message first, then it is reported as an event type.
					PoolLoginListener listener=new PoolLoginListener() {
						
						@Override
						public void onLoginSuccess(PoolLoginInfo poolLoginInfo) {
							poolLoginListener.onLoginSuccess(poolLoginInfo);
						}
						
						@Override
						public void onLoginFailed(String errorMsg) {
							poolLoginListener.onLoginFailed(errorMsg);
							// Messages without a pipe get a prefix: "timeout" is reported as
							// "SDKLoginFailed|timeout", while "X|timeout" is reported unchanged.
							if (!errorMsg.contains("|")) {
								errorMsg = "SDKLoginFailed|" + errorMsg;
							}
							PoolReport.reportEventWithEventType(errorMsg);
						}
					};
					// The wrapper replaces any earlier login listener on the proxy before login
					// starts.
					gameProxy.setLoginListener(listener);
					gameProxy.login(context, paramCustom);
				}
			});

		} else {
			PoolSdkLog.logInfo("PoolSdkHelper login context is null");
		}
	}

	/**
	 * Calls the proxy directly on the calling thread, so init must have run.
	 */
	public static void setPayListener(PoolPayListener poolPayListener) {
		gameProxy.setPayListener(poolPayListener);
	}

	/**
	 * 支付
	 * 
	 * @param poolPayInfo
	 *            支付参数，传递至渠道及服务器
	 * @param poolPayListener
	 *            支付回调
	 */
	public static void pay(final PoolPayInfo poolPayInfo, final PoolPayListener poolPayListener) {
		if (context != null) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The listener is set immediately before pay, so the result of this call goes
					// to the listener passed here.
					gameProxy.setPayListener(poolPayListener);
					
					gameProxy.pay(context, poolPayInfo);
				}
			});

		} else {
			PoolSdkLog.logInfo("PoolSdkHelper pay context is null");
		}
	}
 
	/**
	 * 打开渠道中心
	 */
	public static void openChannelCenter() {
		if (context != null) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PoolSdkLog.logInfo("打开渠道中心");
					gameProxy.openChannelCenter(context);
				}
			});

		} else {
			PoolSdkLog.logInfo("PoolSdkHelper openChannelCenter context is null");
		}
	}

	/**
	 * 打开论坛
	 */
	public static void openForum() {
		if (context != null) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PoolSdkLog.logInfo("打开论坛");
					gameProxy.openForum(context);
				}
			});

		} else {
			PoolSdkLog.logInfo("PoolSdkHelper openForum context is null");
		}
	}

	/**
	 * Looks up a public method named funcName that takes one Map on the proxy's runtime class and
	 * invokes it, casting the result to String. Any lookup, invoke or cast failure is printed and
	 * yields null.
	 */
	public static String callFunc(String funcName, Map<Object, Object> param) {
		String result = null;
		try {
			Method func = gameProxy.getClass().getMethod(funcName, Map.class);
			result = (String) func.invoke(gameProxy, param);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public static Object callFunction(String funcName, Map<Object, Object> param) {
		Object result = null;
		try {
			// With a null map, the no-argument method of that name is invoked instead; a void
			// method yields null, as does any failure.
			if (param == null) {
				Method func = gameProxy.getClass().getMethod(funcName);
				result = func.invoke(gameProxy);
			} else {
				Method func = gameProxy.getClass().getMethod(funcName, Map.class);
				result = func.invoke(gameProxy, param);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Invokes a no-argument method named functionName and unboxes its result; the answer is false
	 * if the method is missing, throws, or returns something other than a Boolean.
	 */
	public static boolean hasFunction(String functionName) {
		try {
			Method func = gameProxy.getClass().getMethod(functionName);
			return (boolean) func.invoke(gameProxy);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;

	}

	/**
	 * 事件流
	 * 
	 * @param context
	 *            上下文
	 * @param eventType
	 *            事件类型
	 * 
	 * @param eventValue
	 *            事件内容
	 */
	public static void trackEvent(Context context, String eventType, Map<String, Object> eventValue) {
		// Uses the Context the caller passes, not the stored Activity.
		if (gameProxy != null) {
			gameProxy.trackEvent(context, eventType, eventValue);
		}

	}

	/**
	 * 注册注销结果的回调
	 * 
	 * @param poolLogoutListener
	 *            注销回调
	 */
	public static void setLogoutCallback(final PoolLogoutListener poolLogoutListener) {
		if (context != null) {
			// Even registration is posted to the UI thread, so the listener is in place only once
			// the runnable has run.
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gameProxy.setLogoutListener(poolLogoutListener);
				}
			});

		} else {
			PoolSdkLog.logInfo("PoolSdkHelper setLogoutCallback context is null");
		}
	}

	/**
	 * 上传游戏中角色数据
	 * 
	 * @param poolRoleInfo
	 *            上传参数，传递至渠道
	 * @param poolRoleListener
	 *            上传结果监听
	 */
	public static void submitRoleData(final PoolRoleInfo poolRoleInfo, final PoolRoleListener poolRoleListener) {
		if (context != null) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Role data goes to the proxy first; a call type of "1" then also sends the
					// enter-game report.
					gameProxy.setRoleDataListener(poolRoleListener);
					gameProxy.submitRoleData(context, poolRoleInfo);
					String callType = poolRoleInfo.getCallType();
					// TextUtils.isEmpty covers both a null and an empty call type, so neither
					// sends the report.
					if (!TextUtils.isEmpty(callType)) {
						// 1表示进入游戏
						if (callType.equals("1")) {
							// Integer.valueOf parses the role level, so it must hold a decimal
							// integer string for this report to be sent.
							PoolReport.reportEnterGame(poolRoleInfo.getRoleID(), poolRoleInfo.getRoleName(), Integer.valueOf(poolRoleInfo.getRoleLevel()), poolRoleInfo.getServerID(), poolRoleInfo.getServerName());
						}
					}
				}
			});

		} else {
			PoolSdkLog.logInfo("PoolSdkHelper submitRoleData context is null");
		}
	}

	/**
	 * 扩展接口
	 * 
	 * @param paramCustom
	 *            自定义参数
	 * @param poolExpansionListener
	 *            扩展接口回调
	 */
	public static void expansionInterface(final String paramCustom, final PoolExpansionListener poolExpansionListener) {
		if (context != null) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PoolSdkLog.logInfo("[接收扩展接口参数]:" + paramCustom);
					gameProxy.setExpansionListener(poolExpansionListener);
					gameProxy.expansionInterface(context, paramCustom);

				}
			});

		} else {
			PoolSdkLog.logInfo("PoolSdkHelper expansionInterface context is null");
		}
	}

	/**
	 * 是否支持注销
	 * 
	 * @return
	 */
	public static boolean hasLogout() {
		// Before init this logs an error and answers false.
		if (gameProxy != null) {
			return gameProxy.hasLogout();
		} else {
			PoolSdkLog.logError("sdk not init");
		}
		return false;
	}

	/**
	 * 注销
	 * 
	 * @param paramActivity
	 */
	public static void logout(final Activity paramActivity) {
		// The Activity passed here goes to the proxy; the stored Activity is used only to reach
		// the UI thread.
		if (context != null) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gameProxy.logout(paramActivity);

				}
			});
		} else {
			PoolSdkLog.logInfo("PoolSdkHelper logout context is null");
		}
	}

	/**
	 * 切换账号
	 */
	public static void switchAccount(final Activity paramActivity) {
		if (context != null) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gameProxy.switchAccount(paramActivity);

				}
			});
		} else {
			PoolSdkLog.logInfo("PoolSdkHelper switchAccount context is null");
		}
	}

	/**
	 * 显示退出界面
	 * 
	 * @param exitDialogListener
	 */
	public static void showExitDialog(final PoolExitDialogListener exitDialogListener) {
		if (context != null) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// As with pay, the listener is set just before the action that will answer it.
					gameProxy.setExitDialogListener(exitDialogListener);
					gameProxy.showExitDialog(context);
				}
			});

		} else {
			PoolSdkLog.logInfo("PoolSdkHelper showExitDialog context is null");
		}
	}

	/**
	 * 退出接口
	 * 
	 * @param poolExitListener
	 */
	public static void exitGame(final PoolExitListener poolExitListener) {
		if (context != null) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gameProxy.setExitListener(poolExitListener);
					gameProxy.exitGame(context);
				}
			});

		} else {
			PoolSdkLog.logInfo("PoolSdkHelper exitGame context is null");
		}
	}

	/**
	 * 打开分享
	 * 
	 * @param jsonString
	 * @param callbackFunction
	 */
	public static void openShareSDK(final String jsonString, final int callbackFunction) {
		if (context != null) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// callbackFunction is passed unchanged to PoolSdkShare.
					PoolSdkShare.openShareSDK(context, jsonString, callbackFunction);
				}
			});

		} else {
			PoolSdkLog.logInfo("PoolSdkHelper openShareSDK context is null");
		}
	}

	/**
	 * 上报聊天内容
	 * 
	 * @param content
	 *            , 聊天内容
	 * @param type
	 *            , 消息类型
	 * @param accountId
	 *            , 账号id
	 * @param accountName
	 *            , 账号名称
	 * @param level
	 *            , 等级
	 * @param serverId
	 *            , 区服id
	 * @param serverName
	 *            , 区服名称
	 */
	public static void reportChat(String content, String type, String accountId, String accountName, int level, String serverId, String serverName) {
		// Goes straight to PoolReport and needs neither the proxy nor a stored Activity.
		PoolReport.reportChat(content, type, accountId, accountName, level, serverId, serverName);
	}

	/**
	 * 
	 * 支付完成后的处理
	 * 
	 * @param jsonQueryIdStr
	 */
	public static void paymentSuccess(Activity paramActivity, String jsonQueryIdStr) {
		if (gameProxy != null) {
			gameProxy.paymentSuccess(paramActivity, jsonQueryIdStr);
		}
	}

	/**
	 * 获取手机硬件信息，json格式
	 * 
	 * @param activity
	 * @return
	 */
	public static String getPlatformInfo(Activity activity) {
		// Builds a flat JSON string of device, app and storage details. PoolReport.init runs first
		// because isFirst, version and network type are read from PoolReport. A JSONException
		// stops the filling and returns only the keys put so far.
		JSONObject json = new JSONObject();

		// 返回数据
		try {
			/** 基础数据 */
			PoolReport.init(activity);

			// Flags are encoded as the strings "1" and "0", here and for sdcard.
			json.put("isFirst", (PoolReport.isFirstStart(activity) ? "1" : "0"));
			json.put("versionCode", PoolReport.getVersion());
			json.put("model", DeviceUtil.getDeviceModel());
			json.put("manufacturer", DeviceUtil.getDeviceManufacturer());
			json.put("platform", "Android");
			json.put("OSVersion", DeviceUtil.getDeviceSystemVersion());
			json.put("provider", DeviceUtil.getProvidersName(activity));
			json.put("networkType", PoolReport.getNetworkType());
			json.put("mac", DeviceUtil.getDeviceMacAddress(activity));
			json.put("ip", DeviceUtil.getLocalIpAddress());
			json.put("imei", PoolUtils.getIMEI(activity));
			json.put("serialNumber", DeviceUtil.getSimSerialNumber(activity));
			json.put("androidID", DeviceUtil.getAndroidID(activity));
			json.put("resolution", DeviceUtil.getScreenSize(activity));
			json.put("totalMemory", DeviceUtil.getTotalMemorySize(activity));
			json.put("availableMemory", DeviceUtil.getAvailableMemory(activity));
			json.put("totalInternalBlockSize", DeviceUtil.getTotalInternalBlockSize());
			json.put("availableInternalBlockSize", DeviceUtil.getAvailableInternalBlockSize());
			json.put("sdcard", DeviceUtil.isSdcardExist() ? "1" : "0");
			json.put("totalSDCardBlockSize", DeviceUtil.formatFileSize(DeviceUtil.sdCardTotal()));
			json.put("availableSDCardBlockSize", DeviceUtil.formatFileSize(DeviceUtil.sdCardFree()));

			/**
			 * IDFA 固定为空
			 */
			json.put("IDFA", "");
			// The same device ID is stored under both deviceId and di. The short keys below repeat
			// network type and version, and the second imei put replaces the first with a value
			// from the same source.
			String deviceId = Installation.reportDeviceId(activity);
			json.put("deviceId", deviceId);

			json.put("eventType", "Setup");
			json.put("eventTime", DeviceUtil.getNowDate());
			json.put("di", deviceId);// getDeviceId
			json.put("nt", PoolReport.getNetworkType());
			json.put("gv", PoolReport.getVersion());
			// ot joins the two build strings with a pipe.
			json.put("ot", PoolReport.getBuildInfo() + "|" + PoolReport.getBuildInfo2());
			json.put("rl", PoolReport.getPhoneResolution());
			json.put("imei", PoolUtils.getIMEI(activity));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 实名认证
	 * 
	 * @param paramActivity
	 */
	public static String verifyRealName(Activity paramActivity) {
		// Before init this returns an empty string instead of calling the proxy.
		if (gameProxy != null) {
			return gameProxy.verifyRealName(paramActivity);
		}
		return "";
	}

	/**
	 * 输入金额
	 */
	public static boolean enterAmount() {
		return gameProxy.enterAmout();

	}

	/**
	 * 根据key 从AndroidManifest 获取 meta
	 * 
	 * @param name
	 * @return
	 */
	public static String getAndroidManifestMeta(String name) {
		// Uses the Activity stored by init, unlike the FromManifest variants, which take an
		// Activity argument.
		return PoolUtils.getManifestMeta(context, name);
	}

	/**
	 * 获取渠道填写的第一个自定义参数
	 * 
	 * @return
	 */
	public static String getChannelParameter1() {
		// These getters read keys from PoolSdkConfig, which the init sequence loads, instead of
		// reading manifest meta-data.
		return PoolSdkConfig.getConfigByKey("channelparameter1");
	}

	/**
	 * 获取渠道填写的第二个自定义参数
	 * 
	 * @return
	 */
	public static String getChannelParameter2() {
		return PoolSdkConfig.getConfigByKey("channelparameter2");
	}

	/**
	 * 获取配置中的自定义标识
	 * 
	 * @return
	 */
	public static String getCustomValue() {
		return PoolSdkConfig.getConfigByKey("custom");
	}

	/**
	 * 获取AndroidManifest中设置的自定义标识
	 * 
	 * @return
	 */
	public static String getCustomValueFromManifest(Activity context) {
		return PoolUtils.getManifestMeta(context, "POOLSDK_CUSTOM_ID");
	}

	/**
	 * 从配置获取渠道ID
	 * 
	 * @return
	 */
	public static String getGameChannelId() {
		return PoolSdkConfig.getConfigByKey("gamechannelid");
	}

	/**
	 * 只从Manifest中获取渠道ID
	 * 
	 * @return
	 */
	public static String getGameChannelIdFromManifest(Activity context) {
		return PoolUtils.getManifestMeta(context, "POOLSDK_CHANNEL_ID");
	}

	/**
	 * 获取sdk回调
	 * 
	 * @return
	 */
	public static PoolSDKCallBackListener getInitListener() {
		// Reads the proxy's fields directly, so init must have run.
		return gameProxy.callBackListener;
	}

	/**
	 * 获取注销回调
	 * 
	 * @return
	 */
	public static PoolLogoutListener getLogoutListener() {
		return gameProxy.logoutListener;
	}

	/**
	 * 判断是否有切换账号接口
	 * 
	 * @return
	 */
	public static boolean hasSwitchAccount() {
		return gameProxy.hasSwitchAccount();
	}

	/**
	 * 判断是否有渠道中心接口
	 * 
	 * @return
	 */
	public static boolean hasChannelCenter() {
		// Passes the stored Activity, so this too depends on init.
		return gameProxy.hasChannelCenter(context);
	}

	/**
	 * 判断是否有退出框
	 * 
	 * @return
	 */
	public static boolean hasExitDialog() {
		return gameProxy.hasExitDialog();
	}

	/**
	 * 获取渠道用户类型
	 * 
	 * @return
	 */
	public static String getUserType() {
		return PoolSdkConfig.getConfigByKey("usertype");
	}
}
