/*
 * Login outcome built by U8Platform.login. The PoolLoginInfo constructor marks success and copies
 * six login values. The string constructor marks failure and keeps only the message. extraData
 * stays null until setExtraData is called, and the class has no getters.
 */
package com.raldeto.sdk.verify;

import com.sybevio.app.sdk.framework.PoolLoginInfo;

/**
 * 登录验证结果，以 JSON 传给页面(loginResult)
 */
public class UToken {

	private boolean suc;
	private String openId;
	private String serverSign;
	private String timestamp;
	private String userType;
	private String other;
	private String msg;
	private String extraData;

	// 登录验证通过
	public UToken(PoolLoginInfo loginInfo) {
		this.suc = true;
		this.openId = loginInfo.getOpenID();
		this.serverSign = loginInfo.getServerSign();
		this.timestamp = loginInfo.getTimestamp();
		this.userType = loginInfo.getUserType();
		this.other = loginInfo.getOther();
		this.msg = loginInfo.getMsg();
	}

	// 登录失败
	public UToken(String msg) {
		this.suc = false;
		this.msg = msg;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}
}
