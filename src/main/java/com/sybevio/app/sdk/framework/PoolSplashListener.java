/*
 * One-method callback with no arguments and no return value.
 */
package com.sybevio.app.sdk.framework;

/**
 * 闪屏结束回调
 */
public interface PoolSplashListener {
	void onFinish();
}
