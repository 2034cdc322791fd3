/*
 * Immutable view of a created order, read once in the constructor from a JSON object. optString
 * turns any missing key into an empty string, so no getter returns null. A null data object throws
 * in the constructor.
 */
package com.sybevio.app.sdk.framework;

import org.json.JSONObject;

/**
 * 服务器创建的订单（创建订单返回的data）
 */
public class PoolPayOrderInfo {
	private String queryId;
	private String productId;
	private String currency;
	private String payUrl;
	private String danjiConfig;

	public PoolPayOrderInfo(JSONObject data) {
		queryId = data.optString("queryId");
		productId = data.optString("productId");
		currency = data.optString("currency");
		payUrl = data.optString("payUrl");
		danjiConfig = data.optString("danjiConfig");
	}

	public String getQueryId() { return queryId; }
	public String getProductId() { return productId; }
	public String getCurrency() { return currency; }
	public String getPayUrl() { return payUrl; }
	public String getDanjiConfig() { return danjiConfig; }
}
