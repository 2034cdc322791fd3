/*
 * Payment result callback: success gets one string, failure gets a custom string and a message.
 */
package com.sybevio.app.sdk.framework;

/**
 * 支付回调
 */
public interface PoolPayListener {
	/** @param jsonQueryIds 已支付未发货的订单（JSON数组） */
	void onPaySuccess(String jsonQueryIds);

	void onPayFailed(String custom, String msg);
}
