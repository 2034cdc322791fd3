/*
 * Identity pass-through: getDecString returns its argument unchanged, including null.
 */
package com.sybevio.app.sdk.framework;

/**
 * 配置值解密：poolsdk.xml 的值为明文，原样返回
 */
public class PoolEncryptionTools {
	public static String getDecString(String value) {
		return value;
	}
}
