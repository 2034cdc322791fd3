/*
 * Adapts the pool SDK framework to the Youai channel SDK and reports ad actions through GDTAction.
 * getChannelParams must run before onCreate, which reads the app id and key from it. onCreate
 * stores the activity and one shared Youai listener, which the later login and pay calls reuse. A
 * login result goes through loginCheck, which sets sdkUserId; pay sends that value when it creates
 * an order, and a created order then starts the Youai payment. The latest pay and order info stay
 * in fields so trackEvent can report a purchase, while onResume and the permission callback decide
 * when START_APP is logged.
 */
package com.sybevio.app.sdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zaltaro.sdk.YouaiSDK;
import com.zaltaro.sdk.YouaiSDKEventsListener;
import com.sybevio.app.sdk.framework.PoolChannelParams;
import com.sybevio.app.sdk.framework.PoolEventType;
import com.sybevio.app.sdk.framework.PoolLoginChecker;
import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolLoginListener;
import com.sybevio.app.sdk.framework.PoolPayCreateOrder;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolPayOrderInfo;
import com.sybevio.app.sdk.framework.PoolPayOrderListener;
import com.sybevio.app.sdk.framework.PoolProxy;
import com.sybevio.app.sdk.framework.PoolSDKCode;
import com.sybevio.app.sdk.framework.PoolSdkConfig;
import com.sybevio.app.sdk.framework.PoolSdkHelper;
import com.sybevio.app.sdk.framework.PoolSdkLog;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoolProxyChannel extends PoolProxy {

	private static PoolProxyChannel instance = null;

	/**
	 * Creates the shared instance on first call; the second null check inside the class lock stops
	 * a thread that waited on the lock from building another one.
	 */
	public static PoolProxyChannel getInstance() {
		if (instance == null) {
			synchronized (PoolProxyChannel.class) {
				if (instance == null) {
					instance = new PoolProxyChannel();
				}
			}
		}
		return instance;
	}

	PoolProxyChannel() {
	}

	@Override
	public void onResume(Activity activity) {
		PoolSdkLog.logInfo("onResume" + activity);
		// Runs on every resume, so START_APP may be logged once per resume rather than once per
		// launch.
		reportAppStart();
	}


    /**
     * 上报应用启动事件
     */
    private void reportAppStart() {
        // Below Android 6.0 there are no runtime permissions, so the action is logged directly;
        // from 6.0 up, READ_PHONE_STATE is checked first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        } else {
            GDTAction.logAction("START_APP");
        }
    }

    /**
     * Counts permission checks across resumes for the life of this instance. Only the first check
     * that finds READ_PHONE_STATE missing asks the user.
     */
    int checkTimes = 0;

    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        // Uses mActivity, so onCreate must have run before the first resume.
        if (!(mActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        checkTimes = checkTimes + 1;
        if (lackedPermission.size() == 0) {
            // 权限都已经有了，那么直接调用SDK
            GDTAction.logAction("START_APP");
        } else {
            PoolSdkLog.logError("checkTimes:" + checkTimes);
            // Trace: on the first resume with the permission missing, checkTimes becomes 1 and the
            // request is shown, with its answer arriving in onRequestPermissionsResult. On a
            // second resume it becomes 2, and START_APP is logged even if the permission is still
            // denied.
            if(checkTimes <= 1) {
                // 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限
                String[] requestPermissions = new String[lackedPermission.size()];
                lackedPermission.toArray(requestPermissions);
                // Request code 1024 must match the case in onRequestPermissionsResult, or a grant
                // is never turned into a START_APP log.
                mActivity.requestPermissions(requestPermissions, 1024);
            }else{
                GDTAction.logAction("START_APP");
            }
        }
    }

	@Override
	public void getChannelParams() {
		// Must run before onCreate, which passes this object's app id and key to YouaiSDK.init.
		sdkChannelParams = new PoolChannelParams();
		sdkChannelParams.setAppId(PoolSdkConfig.getConfigByKey("appId"));
		sdkChannelParams.setAppKey(PoolSdkConfig.getConfigByKey("appClientKey"));
	}

	private Activity mActivity;
	private YouaiSDKEventsListener youaiListener;

	@Override
	public void onCreate(final Activity activity) {
		mActivity = activity;
		// The helper is flagged as initialized before YouaiSDK.init is even called, not when its
		// init-success event arrives.
		PoolSdkHelper.hasInit = true;
		// One listener handles login, init and pay events; login and pay reuse it, so every Youai
		// callback arrives here. A pay page's error or exit carries the pay action code.
		youaiListener = new YouaiSDKEventsListener() {
			@Override
			public void onEventDispatch(int code, Intent intent) {
				// If loginCheck throws, the exception is printed and the login listener is not
				// called for this event.
				if (code == YouaiSDK.LOGIN_ACTION_CODE) {
					try {
						loginCheck(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				if (code == YouaiSDK.PAY_ACTION_CODE && payListener != null) {
					// The callback extra is wrapped in a one-element JSON array, so "abc" becomes
					// ["abc"].
					payListener.onPaySuccess(new JSONArray().put(intent.getStringExtra("callback")).toString());
				} else if (intent != null && intent.getIntExtra("action_code", 0) == YouaiSDK.PAY_ACTION_CODE && payListener != null) {
					// The custom value comes from the most recent pay call's info. An EXIT code
					// reports the fixed cancel text, and any other code reports the intent's
					// err_msg.
					payListener.onPayFailed(mPoolPayInfo.getCustom(), code == YouaiSDK.EXIT_ACTION_CODE ? "支付取消" : intent.getStringExtra("err_msg"));
				}
				if (code == YouaiSDK.INIT_SUCCESS_CODE) {
					//init success

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callBackListener.poolSdkCallBack(PoolSDKCode.POOLSDK_INIT_SUCCESS, "初始化成功");
						}
					});
				}
			}

		};
		YouaiSDK.init(sdkChannelParams.getAppId(), sdkChannelParams.getAppKey(), "", activity, "sdk",youaiListener);
		GDTAction.init(activity, PoolSdkConfig.getConfigByKey("UserActionSetID"), PoolSdkConfig.getConfigByKey("AppSecretKey"));
	}
	private  String loginCustomString;

	@Override
	public void login(final Activity activity, String custom) {
		// Kept until loginCheck attaches it to the login info; a second login before the result
		// arrives replaces it.
		loginCustomString = custom;
		YouaiSDK.login(1111, youaiListener, activity);
	}

	private PoolPayOrderInfo mPoolOrderInfo;
	private PoolPayInfo mPoolPayInfo;

	@Override
	public void pay(final Activity activity, final PoolPayInfo poolPayInfo) {

		// sdkUserId is set from the login's open_id in loginCheck, so pay expects a login to have
		// come back first.
		PoolPayCreateOrder createOrder = new PoolPayCreateOrder(poolPayInfo, PoolProxyChannel.this.sdkUserId, createPayCreateOrderUrl());
		// Stored before the order exists, so that both the listener's pay-failure path and
		// trackEvent can read it; each newer pay overwrites it.
		mPoolPayInfo = poolPayInfo;
		createOrder.createOrder(activity, new PoolPayOrderListener() {
			// 创建订单成功回调函数
			@Override
			public void onCreateOrderSuccess(PoolPayOrderInfo poolOrderInfo) {
				mPoolOrderInfo = poolOrderInfo;
				try{
					JSONObject actionParam = new JSONObject();
					// The amount is parsed as an integer and "00" is appended as text, so amount
					// "6" gives the string value "600".
					actionParam.put("value", Integer.valueOf(poolPayInfo.getAmount()) + "00");
					actionParam.put("name", poolPayInfo.getRoleName());
					PoolSdkLog.logInfo("PoolInfo GDTAction: COMPLETE_ORDER");
					GDTAction.logAction("COMPLETE_ORDER", actionParam);
				}catch(JSONException e){
					e.printStackTrace();
				}


				String serverId = poolPayInfo.getServerID();
				String roleName = poolPayInfo.getRoleName();
				String amount = poolPayInfo.getAmount();
				String orderId = poolOrderInfo.getQueryId();
				// The Youai amount is the amount times the exchange rate, so amount "6" with
				// exchange "10" gives 60. Both must be integer strings for Integer.valueOf to
				// parse them.
				Integer exchangeRate = Integer.valueOf(poolPayInfo.getExchange());
				// Passes the server's query id as the order id, along with the shared listener, so
				// the payment result comes back through onEventDispatch.
				YouaiSDK.pay(1111, serverId, poolPayInfo.getServerName(), roleName, Integer.valueOf(amount) * exchangeRate, orderId, youaiListener, activity);
			}

			// 创建订单失败回调函数
			@Override
			public void onCreateOrderFailed(String errorMsg) {
				if (payListener != null) {
					payListener.onPayFailed(poolPayInfo.getCustom(), errorMsg);
				}
			}
		});

	}

	/**
	 * Reads token, timestamp and open_id from the Youai login intent. The open_id is stored as
	 * sdkUserId before the server check runs.
	 */
	private void loginCheck(Intent intent) throws Exception {
		String loginToken = intent.getStringExtra("token");
		String timestamp = intent.getStringExtra("timestamp");
		String openid = intent.getStringExtra("open_id");
		sdkUserId = openid;
		PoolSdkLog.logInfo("timestamp = " + timestamp + " openid = " + openid);
		final PoolLoginInfo info = createLoginInfo();
		info.setToken(loginToken);
		info.setTimestamp(timestamp);
		info.setOpenId(openid);
		info.setCustom(loginCustomString);
		PoolSdkLog.logError("logincheckurl:"+ PoolSdkConfig.getConfigByKey("logincheckurl"));
		PoolLoginChecker loginChecker = new PoolLoginChecker(info, new com.sybevio.app.sdk.framework.PoolLoginListener() {

			@Override
			public void onLoginSuccess(PoolLoginInfo loginInfo) {
				loginListener.onLoginSuccess(loginInfo);
					// REGISTER is logged only when the checked info's other field is exactly
					// "true", and only after the listener has been told of the success.
					if (loginInfo.getOther()!=null&&loginInfo.getOther().equals("true")) {
                        PoolSdkLog.logInfo("PoolInfo GDTAction: REGISTER");
						GDTAction.logAction("REGISTER");
					}
			}

			@Override
			public void onLoginFailed(String msg) {
				loginListener.onLoginFailed(msg);
			}

		});
		loginChecker.startCheck();
	}

	/**
	 * Returns true only on the first call for this app's data. That call stores false with a
	 * synchronous commit, so every later call returns false, even after a restart.
	 */
	public static boolean isFirstStart(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("SHARE_APP_TAG_xxx_ysdk_gdt", Context
				.MODE_PRIVATE);
		Boolean isFirst = preferences.getBoolean("FIRSTStart_xxx_ysdk_gdt", true);
		if (isFirst) {
			preferences.edit().putBoolean("FIRSTStart_xxx_ysdk_gdt", false).commit();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean hasChannelCenter(Activity activity) {
		return false;
	}

	@Override
	public void openChannelCenter(Activity activity) {

	}

    /**
     * An empty results array contains no denial, so it counts as all granted.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1024:
                if (hasAllPermissionsGranted(grantResults)) {
                    // 如果所需的权限都允许了，那么就去上报应用激活
                    GDTAction.logAction("START_APP");
                }
                break;
        }
    }


    @Override
	public void trackEvent(Context context, String eventName, Map<String, Object> trackValuesMap) {
		// The base class handles the event first; this channel only adds a purchase report for
		// POOL_PAY_SUCCESS.
		super.trackEvent(context, eventName, trackValuesMap);
		switch(eventName) {
			case PoolEventType.POOL_PAY_SUCCESS:
				PoolSdkLog.logError("trackEvent-POOL_PAY_SUCCESS");
				// Both fields hold the most recent pay, and nothing is reported until an order has
				// been created. The amount is multiplied by 100, so "6" reports 600, and a parse
				// failure is caught and printed.
				if(mPoolOrderInfo != null && mPoolPayInfo != null) {
					try {
						ActionUtils.onPurchase("1", mPoolPayInfo.getProductName(), mPoolOrderInfo.getProductId(), 1, "1", mPoolOrderInfo.getCurrency(), (Integer.valueOf(mPoolPayInfo.getAmount()) * 100), true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			break;
		}
	}

}
