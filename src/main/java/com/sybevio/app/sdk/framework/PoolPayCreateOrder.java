/*
 * Requests a payment order from the server and starts follow-up handling for it. createOrder shows
 * a loading dialog, then on a worker thread sends the URL-encoded JSON from collectParameters as a
 * GET query appended to createOrderUrl. A static isRequesting flag makes further createOrder
 * calls, on any instance, do nothing until the current request ends. On code 1 the "data" object
 * is wrapped in PoolPayOrderInfo on the UI thread; onCreateOrderSuccess fires only when the order
 * has no pay URL, and orderCheckHandler may then store the query id and start
 * PoolPayOrderConfirmHandler polling. Other codes and exceptions go to onCreateOrderFailed.
 */
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.sybevio.app.sdk.PoolProxyChannel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PoolPayCreateOrder {

	/**
	 * Base URL; the query string from collectParameters is appended to it as is, starting with
	 * "?".
	 */
	private String createOrderUrl;

	/**
	 * Static, so the guard covers every instance; it is set before the worker thread starts and
	 * cleared in that thread's finally block.
	 */
	private static boolean isRequesting = false;
	private PoolPayInfo payInfo;

	public PoolPayCreateOrder(PoolPayInfo poolPayInfo, String userId, String createOrderUrl) {
		this.payInfo = poolPayInfo;
		this.createOrderUrl = createOrderUrl;
	}

	/**
	 * 收集参数
	 */
	private String collectParameters(Activity context) {
		// userId is taken from PoolReport.open_id, which PoolLoginChecker sets after a successful
		// login check; if a put throws, the error is logged and the partial JSON is still sent.
		JSONObject json = new JSONObject();
		try {
			json.put("serverId", this.payInfo.getServerID());
			json.put("serverName", this.payInfo.getServerName());
			json.put("playerId", this.payInfo.getRoleID());
			json.put("playerName", this.payInfo.getRoleName());
			json.put("playerLevel", this.payInfo.getRoleLevel());
			json.put("postAmount", this.payInfo.getAmount());
			json.put("productId", this.payInfo.getProductID());
			json.put("productName", this.payInfo.getProductName());
			json.put("productDesc", this.payInfo.getProductDesc());
			json.put("custom", this.payInfo.getCustom());
			json.put("exchange", this.payInfo.getExchange());
			json.put("otherInfo", this.payInfo.getOtherInfo());
			json.put("timestamp", this.payInfo.getTimestamp());
			json.put("tsign", this.payInfo.getTSign());
			json.put("userId", PoolReport.open_id);
			json.put("di", Installation.reportDeviceId(context));
			json.put("nt", PoolReport.getNetworkType());
			json.put("gv", PoolReport.getVersion());
			json.put("ot", PoolReport.getBuildInfo() + "|" + PoolUtils.getOaid(context));
			json.put("rl", PoolReport.getPhoneResolution());
			json.put("imei", PoolUtils.getIMEI(context));
			json.put("oaid", PoolUtils.getOaid(context));
			json.put("androidid", PoolUtils.getAndroidId(context));
			json.put("c1", PoolSdkConfig.getConfigByKey("channelparameter1"));
			json.put("c2", PoolSdkConfig.getConfigByKey("channelparameter2"));
			json.put("city", PoolUtils.mobileInfo.get("city"));

			PoolSdkLog.logInfo("创建订单信息：" + json.toString());
			// payCallbackUrl is added only when it is configured and non-empty.
			String payCallbackUrl = PoolSdkConfig.getConfigByKey("payCallbackUrl");
			if (payCallbackUrl!=null && payCallbackUrl.length()>0){
				PoolSdkLog.logInfo("payCallbackUrl:" + payCallbackUrl);
				json.put("payCallbackUrl", payCallbackUrl);
			}

		} catch (Exception e) {
			PoolSdkLog.logError("collect Parameters error", e);
		}

		HashMap<String, String> mapData = new HashMap<String, String>();

		try {
			// The JSON goes into a query string, so it is URL-encoded as UTF-8; if encoding fails
			// the method returns "", and the request then goes to createOrderUrl with no
			// parameters.
			mapData.put("data", URLEncoder.encode(json.toString(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}

		StringBuffer parameterBuffer = new StringBuffer();

		// With the single "data" key this yields "?data=" plus the encoded JSON, e.g. {"a":1}
		// becomes "?data=%7B%22a%22%3A1%7D"; "&" only goes between entries, so there is no
		// trailing separator.
		parameterBuffer.append("?");
		Iterator<String> iterator = mapData.keySet().iterator();
		String key = null;
		String value = null;
		while (iterator.hasNext()) {
			key = iterator.next();
			if (mapData.get(key) != null) {
				value = mapData.get(key);
			} else {
				value = "";
			}
			parameterBuffer.append(key);
			parameterBuffer.append("=");
			parameterBuffer.append(value);
			if (iterator.hasNext()) {
				parameterBuffer.append("&");
			}
		}

		return parameterBuffer.toString();
	}

	/**
	 * Returns true when the order carries a non-empty pay URL; the caller then skips
	 * onCreateOrderSuccess.
	 */
	private boolean otherPayCheckHandler(final Activity context, PoolPayOrderInfo poolPayOrderInfo){
		boolean ret = false;
		String url = poolPayOrderInfo.getPayUrl();
		if (url != null && url.length() > 0) {
			PoolSdkLog.logInfo("pay_url::" + url);
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Acts only when danjiConfig parses as JSON with cpServer equal to 1; an empty config, any
	 * other value or a parse error (only printed) does nothing.
	 */
	private void orderCheckHandler(final Context context, PoolPayOrderInfo poolPayOrderInfo){
		//订单确认
		String danJiConfig = poolPayOrderInfo.getDanjiConfig();
		if(danJiConfig != null && !"".equals(danJiConfig)){
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(danJiConfig);
				int jsonCPServer = jsonObject.getInt("cpServer");
				if(jsonCPServer == 1){//cp需要自己查询
					SharedPreferences sp = context.getSharedPreferences("order_check_queryids", Context.MODE_PRIVATE);
					
					// Query ids build up newest first as a comma-separated list, e.g. stored "A"
					// plus new id "B" gives "B,A".
					String queryids = sp.getString("queryids", "");
					if(queryids.length()>0)
					{
						queryids = poolPayOrderInfo.getQueryId() +","+ queryids;
					}
					else
					{
						queryids = poolPayOrderInfo.getQueryId();
					}
					String jsonUrl = jsonObject.getString("url");
					int jsonCount = jsonObject.getInt("interCount");
					int jsonValTime = jsonObject.getInt("interValTime");
					PoolSdkLog.logInfo("jsonCount:" + jsonCount);
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("queryids", queryids);
					edit.putString("orderCheckUrl", jsonUrl);
					edit.commit();
					//使用java处理请求
					PoolPayOrderConfirmHandler poolPayOrderConfirmHandler = PoolPayOrderConfirmHandler.getInstance(context, jsonUrl, jsonValTime*jsonCount*1000, jsonValTime*1000);
					poolPayOrderConfirmHandler.startOrderConfirmOp(PoolProxyChannel.getInstance().payListener, PoolPayOrderConfirmHandler.mQueryOrderIdType);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
	}
	
	public void createOrder(final Activity context,
			final PoolPayOrderListener poolPayOrderListener) {

		// A call made while a request is still running returns at once, with no dialog and no
		// callback.
		if(!isRequesting) {
			
			String showMsg = "Creating order...";
			String language = Locale.getDefault().getLanguage();
			if ("zh".equals(language)) {
				showMsg = "订单创建中...";
			}
			
			PoolSdkDialog.showLoadingDialog(context, showMsg);

			isRequesting = true;
			new Thread() {
				public void run() {
					try {
						// The whole request, including collectParameters, runs on this worker
						// thread.
						String result = OkHttpClientManager.getInstance().get(createOrderUrl + collectParameters(context));
						PoolSdkLog.logInfo("=== 创建订单结果 " + result);
						
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if (code == 1) {
							final JSONObject dataObject = jsonObject.getJSONObject("data");
							// Building PoolPayOrderInfo, the success callback and confirm handling
							// run on the UI thread, while the failure callbacks below are called
							// on the worker thread.
							context.runOnUiThread(new Runnable(){

								@Override
								public void run() {
									PoolPayOrderInfo poolPayOrderInfo = new PoolPayOrderInfo(dataObject);
									
									boolean otherPayCheck = otherPayCheckHandler(context,poolPayOrderInfo);
									if (!otherPayCheck) {
										poolPayOrderListener.onCreateOrderSuccess(poolPayOrderInfo);
									}
									orderCheckHandler(context,poolPayOrderInfo);	
								}
								
							});

						} else {
							poolPayOrderListener.onCreateOrderFailed(jsonObject.getString("message"));
						}

					} catch (Exception e) {
						e.printStackTrace();
						poolPayOrderListener.onCreateOrderFailed(e.toString());
					}  finally {
						// Cleared even after an exception, so a failed request does not block
						// later orders; it can be cleared before the UI-thread runnable above has
						// run.
						isRequesting = false;
						PoolSdkDialog.dismissLoadingDialog();
					}
				}
			}.start();
		}
	}
}
