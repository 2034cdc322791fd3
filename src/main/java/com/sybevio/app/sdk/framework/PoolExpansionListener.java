/*
 * Callback for an extension call; it has only a success path, which receives one custom string.
 */
package com.sybevio.app.sdk.framework;

/**
 * 扩展接口回调
 */
public interface PoolExpansionListener {
	void onSuccess(String custom);
}
