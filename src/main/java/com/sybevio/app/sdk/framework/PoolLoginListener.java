/*
 * Login callback; U8Platform turns each outcome into a successful or failed UToken.
 */
package com.sybevio.app.sdk.framework;

/**
 * 登录回调
 */
public interface PoolLoginListener {
	void onLoginSuccess(PoolLoginInfo poolLoginInfo);

	void onLoginFailed(String errorMsg);
}
