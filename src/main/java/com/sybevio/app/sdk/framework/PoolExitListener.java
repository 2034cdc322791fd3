/*
 * Callback with one method that takes no arguments, for the exit event.
 */
package com.sybevio.app.sdk.framework;

/**
 * 退出游戏回调
 */
public interface PoolExitListener {
	void onExitGame();
}
