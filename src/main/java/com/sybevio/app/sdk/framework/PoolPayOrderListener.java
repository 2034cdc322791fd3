/*
 * Order creation callback: success carries the parsed PoolPayOrderInfo, failure only a message.
 */
package com.sybevio.app.sdk.framework;

/**
 * 创建订单回调
 */
public interface PoolPayOrderListener {
	void onCreateOrderSuccess(PoolPayOrderInfo poolOrderInfo);

	void onCreateOrderFailed(String errorMsg);
}
