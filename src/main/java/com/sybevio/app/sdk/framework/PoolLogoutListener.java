/*
 * Logout callback with no arguments; U8Platform forwards it to U8InitListener.onLogout.
 */
package com.sybevio.app.sdk.framework;

/**
 * 注销回调
 */
public interface PoolLogoutListener {
	void onLogoutSuccess();
}
