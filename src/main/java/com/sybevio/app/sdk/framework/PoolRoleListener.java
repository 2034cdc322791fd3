/*
 * One-method callback interface taking a single custom string.
 */
package com.sybevio.app.sdk.framework;

/**
 * 角色数据上传回调
 */
public interface PoolRoleListener {
	void onRoleDataSuccess(String custom);
}
