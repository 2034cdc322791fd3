/*
 * Plain holder for the app ID and key used to set up a channel SDK. Both start null, and nothing
 * here checks or encodes them.
 */
package com.sybevio.app.sdk.framework;

/**
 * 渠道通用参数（初始化渠道sdk用）
 */
public class PoolChannelParams {
	private String appId;
	private String appKey;

	public String getAppId() { return appId; }
	public void setAppId(String appId) { this.appId = appId; }
	public String getAppKey() { return appKey; }
	public void setAppKey(String appKey) { this.appKey = appKey; }
}
