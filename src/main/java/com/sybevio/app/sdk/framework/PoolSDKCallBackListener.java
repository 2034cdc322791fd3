/*
 * One-method callback carrying an integer result code and a message.
 */
package com.sybevio.app.sdk.framework;

/**
 * sdk回调（初始化等），code见PoolSDKCode
 */
public interface PoolSDKCallBackListener {
	void poolSdkCallBack(int code, String msg);
}
