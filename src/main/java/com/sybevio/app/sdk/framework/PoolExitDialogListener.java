package com.sybevio.app.sdk.framework;

/**
 * 退出框回调
 */
public interface PoolExitDialogListener {
}
