/*
 * Polls a payment-check server on a timer and reports confirmed orders to a PoolPayListener. One
 * shared instance holds the context, the check URL, a request type and a CountDownTimer. Each
 * timer tick posts a message to a Handler on the "count_time" HandlerThread, which builds a JSON
 * body for the current request type and posts it to the URL. The response handler passes state-0
 * entries to onPaySuccess and rewrites the comma-separated "queryids" list in the
 * "order_check_queryids" preferences, dropping ids the server reports with state 1 or 2. Set up
 * through a getInstance overload that takes timings, then call startOrderConfirmOp; destroy stops
 * the thread and timer and forgets the instance.
 */
package com.sybevio.app.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据时间轮询后台，检查是否充值成功的类
 */
public class PoolPayOrderConfirmHandler {

	// 查询订单操作
	public static final int mQueryOrderIdType = 0;
	// 确认订单操作
	public static final int mConfirmIdsType = 1;
	// 补单操作
	public static final int mReplacementType = 2;

	// 需求：version
	private final String poolSdkVersion = "V1_0";
	// 用来区分是以上哪种操作
	private int mRequestType = mQueryOrderIdType;
	/**
	 * Replaced on every call of the URL-taking getInstance, so the preference-based overload can
	 * set it to the empty string, which makes each tick skip its request.
	 */
	private String mRequestOrderCheckUrl;
	private Context mContext;
	/**
	 * All getInstance overloads are synchronized on the class, and destroy sets this back to null
	 * so the next timing getInstance builds a new handler thread.
	 */
	private static PoolPayOrderConfirmHandler mPoolPayOrderConfirmHandler;
	// orderids:多个订单号通过逗号拼接
	private String mConfirmQueryIds;

	// 轮询handler
	private Handler mCountTimeHandler;
	// 轮询handler所在的线程
	private HandlerThread mCountTimeHandlerThread;
	// 轮询时间
	private int mTotalTime, mIntervalTime;
	// 轮询计时器
	private CountDownTimer mCountDownTimer;
	// 支付监听器
	private PoolPayListener mPoolPayListener;

	/**
	 * 构造方法
	 */
	private PoolPayOrderConfirmHandler() {
	}

	/**
	 * 单实例的类，构造方法私有
	 * 
	 * @return
	 */
	public static synchronized PoolPayOrderConfirmHandler getInstance() {
		// Creates a bare instance with no context, handler thread or timer; those are only set up
		// when the URL-taking overload creates the instance, so a caller that needs polling must
		// go through that overload first.
		if (mPoolPayOrderConfirmHandler == null) {
			mPoolPayOrderConfirmHandler = new PoolPayOrderConfirmHandler();
		}
		return mPoolPayOrderConfirmHandler;
	}

	/**
	 * 创建单例对象并初始化相关操作
	 * 
	 * @param context    调用者
	 * @param totalTime
	 * @param intervalTime
	 * @return
	 */
	public static synchronized PoolPayOrderConfirmHandler getInstance(Context context, int totalTime, int intervalTime) {
		// The check URL comes from the same preference file that holds the query ids, under
		// "orderCheckUrl"; if it was never stored, the empty string is passed on.
		SharedPreferences preferences = context.getSharedPreferences("order_check_queryids", Context.MODE_PRIVATE);
		String requestOrderCheckUrl = preferences.getString("orderCheckUrl", "");
		return getInstance(context, requestOrderCheckUrl, totalTime, intervalTime);
	}

	public static synchronized PoolPayOrderConfirmHandler getInstance(Context context, String requestOrderCheckUrl, int totalTime, int intervalTime) {
		// The handler thread is started only here, once per instance; later calls just replace the
		// context.
		if (mPoolPayOrderConfirmHandler == null) {
			mPoolPayOrderConfirmHandler = new PoolPayOrderConfirmHandler();
			mPoolPayOrderConfirmHandler.mContext = context;
			mPoolPayOrderConfirmHandler.initOrderRequestHandler();
		}else{
			mPoolPayOrderConfirmHandler.mContext = context;
		}

		// 轮询时间变化时重新创建计时器
		if (mPoolPayOrderConfirmHandler.mCountDownTimer == null
				|| totalTime != mPoolPayOrderConfirmHandler.mTotalTime
				|| intervalTime != mPoolPayOrderConfirmHandler.mIntervalTime) {
			// With unchanged timings the existing timer is kept, so a later startOrderConfirmOp
			// restarts the same countdown; initCountTime cancels the old timer before replacing
			// it.
			mPoolPayOrderConfirmHandler.mTotalTime = totalTime;
			mPoolPayOrderConfirmHandler.mIntervalTime = intervalTime;
			// CountDownTimer binds to the calling thread's Looper, so a call that rebuilds the
			// timer must come from a thread with a Looper, such as the main thread, which is why
			// paymentSuccess uses runOnUiThread.
			mPoolPayOrderConfirmHandler.initCountTime();
		}
		PoolSdkLog.logInfo("totalTime:"+totalTime);

		// 查单重放，补单url
		mPoolPayOrderConfirmHandler.mRequestOrderCheckUrl = requestOrderCheckUrl;
		return mPoolPayOrderConfirmHandler;
	}

	/**
     * 从SharedPreferences中获取订单ID
     * 
     * @return
     */
	private String getJsonQueryIds() {
		// Returns the empty string when there is no context or no stored list, so callers treat ""
		// as nothing pending.
		String queryIds = "";
		if (mContext != null) {
			SharedPreferences preferences = mContext.getSharedPreferences("order_check_queryids", Context.MODE_PRIVATE);
			queryIds = preferences.getString("queryids", "");
			PoolSdkLog.logInfo("queryIds:" + queryIds);
		}
		return queryIds;
	}

	/**
	 * 当返回的信息里面有最终失败状态，或者成功的状态后，将其对应的订单ID移出数
	 * 
	 * @param queryIdList
	 */
	private void saveUnknownQueryIds(List<String> queryIdList) {
		PoolSdkLog.logInfo("fail queryIds:" + queryIdList);
		if (mContext != null) {
			SharedPreferences preferences = mContext.getSharedPreferences("order_check_queryids", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// An empty list deletes the key rather than storing an empty string.
			if (queryIdList.size() <= 0) {
				editor.remove("queryids");// 移出作用
				editor.commit();
			} else {
				// Joins the ids with commas and drops the trailing one: [a, c] becomes "a,c"; a
				// list holding one empty string, as produced by splitting "", stores "".
				StringBuilder fail = new StringBuilder();
				for (int i = 0; i < queryIdList.size(); i++) {
					fail.append(queryIdList.get(i));
					fail.append(",");
				}
				fail.deleteCharAt(fail.length() - 1);
				editor.putString("queryids", fail.toString());// 需要重放的队列ID
				editor.commit();
			}

		}
	}

	/**
	 * 查单重放机制启动方法
	 * 
	 * @param poolPayListener
	 */
	public void startOrderConfirmOp(PoolPayListener poolPayListener) {
		startOrderConfirmOp(poolPayListener, mReplacementType);
	}

	/**
	 * 补单重放机制的开启方法
	 * 
	 * @param poolPayListener
	 * @param requestType
	 */
	public void startOrderConfirmOp(PoolPayListener poolPayListener, int requestType) {
		// The handler thread reads the type at each tick, so it governs every request of this
		// countdown and of any later one until changed.
		mRequestType = requestType;
		mPoolPayListener = poolPayListener;
		// Cancel then start restarts the countdown from the full total, so a second call during
		// polling does not run two timers; the timer must already exist, which only the timing
		// getInstance overloads ensure.
		mCountDownTimer.cancel();
		mCountDownTimer.start();
	}

	/**
	 * 接收服务器返回的订单状态的处理方法，当状态为不明确的状态的时候，进行重放
	 *
	 * @param response
	 */
	private void orderCheckResponseHandler(String response) {
		JSONArray successQueryIdArray = new JSONArray();
		// The retry list is built from the stored ids, not from the response: stored "a,b,c" with
		// b reported as state 1 saves back "a,c".
		String[] queryIds = getJsonQueryIds().split(",");
		List<String> queryIdList = new ArrayList<>();
		for (String id : queryIds) {
			queryIdList.add(id);
		}
		PoolSdkLog.logInfo("queryIdList" + queryIdList);
		try {
			JSONObject jsonObject = new JSONObject(response);
			// Each response key is a query id and its value a JSON string with a "state" field;
			// state 0 adds the whole entry to the success array, states 1 and 2 remove the id, and
			// ids with any other state or absent from the response stay in the list.
			Iterator<String> iter = jsonObject.keys();
			while (iter.hasNext()) {
				String queryId = iter.next();
				String itemValue = jsonObject.getString(queryId);
				JSONObject itemJob = new JSONObject(itemValue);
				// 订单确认的状态和处理
				int state = itemJob.getInt("state");
				switch (state) {
					case 0:
						// 成功状态返回数组
						successQueryIdArray.put(itemJob);

						break;
					case 1:
						PoolSdkLog.logInfo("confirm order state:1");
						// 移出列表
						queryIdList.remove(queryId);
						break;
					case 2:
						PoolSdkLog.logInfo("confirm order state:0");
						// 移出列表
						queryIdList.remove(queryId);
						break;
				}
				PoolSdkLog.logInfo("getqueryidvalue" + queryId);
			}
		} catch (Exception e) {
			// A parse error ends the loop early, but the finally block still reports the entries
			// collected so far and saves the list.
			e.printStackTrace();
		} finally {
			PoolSdkLog.logInfo("success:" + successQueryIdArray.toString());
			if (successQueryIdArray.length() <= 0) {
				PoolSdkLog.logInfo("success size 0");
			} else {
				// Successes are delivered as one JSON array string, and only when a listener was
				// passed to startOrderConfirmOp.
				if (mPoolPayListener != null) {
					// 调用回调函数，将成功订单ID返回给合作方
					mPoolPayListener.onPaySuccess(successQueryIdArray.toString());
				} else {
					PoolSdkLog.logInfo("success size 0");
				}
			}
			// 重放机制，将确认不成功的订单ID按照逗号分隔开的重新保存
			saveUnknownQueryIds(queryIdList);
		}
	}

	/**
	 * 查询方法
	 * 
	 * @return
	 */
	private String getQueryOrderIdsParam() {
		// Body for the query type is {"queryIds": comma list, "version": poolSdkVersion}; empty
		// stored ids or an empty URL yield "", which handleMessage treats as nothing to send.
		String jsonQueryIds = getJsonQueryIds();
		if (!"".equals(jsonQueryIds) && !"".equals(mRequestOrderCheckUrl)) {
			JSONObject jsonQueryIdsOb = new JSONObject();
			try {
				jsonQueryIdsOb.put("queryIds", jsonQueryIds);
				jsonQueryIdsOb.put("version", poolSdkVersion);
				String jsonParam = jsonQueryIdsOb.toString();
				PoolSdkLog.logInfo("jsonQueryIdsOb:" + jsonQueryIdsOb.toString());
				return jsonParam;
			} catch (JSONException e) {
				e.printStackTrace();
				PoolSdkLog.logInfo("url:" + mRequestOrderCheckUrl);
				return "";
			}
		}
		PoolSdkLog.logInfo("mRequestOrderCheckUrl:" + mRequestOrderCheckUrl);
		return "";
	}

	/**
	 * 用来处理添加到字符串中的订单ID，以逗号分隔
	 * 
	 * @param confirmIdsStr
	 */
	public void setConfirmIdsStr(String confirmIdsStr) {
		mConfirmQueryIds = confirmIdsStr;
	}

	/**
	 * 补充订单ID
	 * 
	 * @return
	 */
	private String getConfirmIdsParam() {
		// Same shape as the query body but keyed "confirmIds" and filled from setConfirmIdsStr; a
		// null or empty id string gives "".
		if (mConfirmQueryIds != null && !"".equals(mConfirmQueryIds) && !"".equals(mRequestOrderCheckUrl)) {
			JSONObject jsonConfirmIdsOb = new JSONObject();

			try {
				jsonConfirmIdsOb.put("confirmIds", mConfirmQueryIds);
				jsonConfirmIdsOb.put("version", poolSdkVersion);
				String jsonParam = jsonConfirmIdsOb.toString();
				PoolSdkLog.logInfo("jsonConfirmIdsOb:" + jsonConfirmIdsOb.toString());
				return jsonParam;
			} catch (JSONException e) {
				e.printStackTrace();
				PoolSdkLog.logInfo("url:" + mRequestOrderCheckUrl);
				return "";
			}
		}
		PoolSdkLog.logInfo("mRequestOrderCheckUrl:" + mRequestOrderCheckUrl);
		return "";
	}

    /**
     * 补单操作的请求参数
     *
     * @return
     */
	private String getReplacementParam() {
		// Without a context no device id can be read, so the tick sends nothing.
		if (mContext == null) {
			return "";
		}
		String di = Installation.reportDeviceId(mContext);
		String sdkSimpleName = PoolSdkConfig.getConfigByKey("sdksimplename");
		String gameSimpleName = PoolSdkConfig.getConfigByKey("gamesimplename");

		// Produces {"replacement": {di, sdk_simple_name, game_simple_name}, "version"}; missing
		// config keys arrive as empty strings from PoolSdkConfig.
		JSONObject paramObj = new JSONObject();
		JSONObject replacementObj = new JSONObject();
		try {
			replacementObj.put("di", di);
			replacementObj.put("sdk_simple_name", sdkSimpleName);
			replacementObj.put("game_simple_name", gameSimpleName);

			paramObj.put("replacement", replacementObj);
			paramObj.put("version", poolSdkVersion);
			return paramObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
     * 初始化查询的handler，其中handleMessage是在count_time线程执行的
     */
	private void initOrderRequestHandler() {
		PoolSdkLog.logInfo("initOrderRequestHandler");
		// Message handling, body building and the post call all run on this one thread, so ticks
		// are handled one at a time in order.
		mCountTimeHandlerThread = new HandlerThread("count_time");
		mCountTimeHandlerThread.start();
		mCountTimeHandler = new Handler(mCountTimeHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				PoolSdkLog.logInfo("handleMessage:" + Thread.currentThread().getName());
				try {
					String jsonParam = "";
					// An unknown type leaves the body empty and the tick is dropped.
					switch (mRequestType) {
						case mQueryOrderIdType:
							jsonParam = getQueryOrderIdsParam();
							break;
						case mConfirmIdsType:
							jsonParam = getConfirmIdsParam();
							break;
						case mReplacementType:
							jsonParam = getReplacementParam();
							break;
					}
					if (jsonParam == null || jsonParam.length() <= 0) {
						PoolSdkLog.logError(" request param error");
						return;
					}
					if (mRequestOrderCheckUrl == null || mRequestOrderCheckUrl.length() <= 0) {
						PoolSdkLog.logError(" mRequestOrderCheckUrl is null");
						return;
					}
					PoolSdkLog.logInfo("request param:" + jsonParam);
					// onError does nothing, so a failed request leaves the stored ids unchanged
					// for the next tick.
					OkHttpClientManager.getInstance().post(mRequestOrderCheckUrl, jsonParam, new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onResponse(String response) {
							PoolSdkLog.logError("orderResult:" + response);
							orderCheckResponseHandler(response);
						}

						@Override
						public void onError(Request request, Exception e) {
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 轮询计时器的初始化
	 */
	private void initCountTime() {
		PoolSdkLog.logInfo("mTotalTime" + mTotalTime+"mIntervalTime"+mIntervalTime);	
		if(mCountDownTimer != null){
			mCountDownTimer.cancel();
		}
		// Both arguments are milliseconds; each onTick posts one request message, so a countdown
		// issues about one request per interval, and onFinish sends nothing.
		mCountDownTimer = new CountDownTimer(mTotalTime, mIntervalTime) {
			public void onTick(long millisUntilFinished) {
				PoolSdkLog.logInfo("millisUntilFinished:" + millisUntilFinished + Thread.currentThread().getName());
				mCountTimeHandler.sendEmptyMessage(0);
			}
			public void onFinish() {
				PoolSdkLog.logInfo("CountTimeonFinish");
			}
		};
	}
	
	public void destroy(){
		// Quitting the thread stops queued ticks from being handled; clearing the static field
		// makes the next timing getInstance create a fresh thread.
		if(mCountTimeHandlerThread != null){
			mCountTimeHandlerThread.quit();
		}
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}	
		mPoolPayOrderConfirmHandler = null;
	}
}
