/*
 * Mutable record of a login result, with a getter and setter for each field except custom, which
 * can be set but not read back. UToken copies openId, serverSign, timestamp, userType, other and
 * msg from it. The openId accessors differ in case: setOpenId writes the field and getOpenID reads
 * it.
 */
package com.sybevio.app.sdk.framework;

/**
 * 登录信息：渠道登录结果及服务器验证结果
 */
public class PoolLoginInfo {
	/**
	 * gameSimpleName, sdkSimpleName, sdkVersionCode and token are not among the values UToken
	 * copies.
	 */
	private String gameSimpleName;
	private String sdkSimpleName;
	private String sdkVersionCode;
	private String userType;
	private String token;
	private String timestamp;
	private String openId;
	private String custom;
	private String other;
	private String msg;
	private String serverSign;

	public String getGameSimpleName() { return gameSimpleName; }
	public void setGameSimpleName(String gameSimpleName) { this.gameSimpleName = gameSimpleName; }
	public String getSdkSimpleName() { return sdkSimpleName; }
	public void setSdkSimpleName(String sdkSimpleName) { this.sdkSimpleName = sdkSimpleName; }
	public String getSdkVersionCode() { return sdkVersionCode; }
	public void setSdkVersionCode(String sdkVersionCode) { this.sdkVersionCode = sdkVersionCode; }
	public String getUserType() { return userType; }
	public void setUserType(String userType) { this.userType = userType; }
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public String getTimestamp() { return timestamp; }
	public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
	public String getOpenID() { return openId; }
	public void setOpenId(String openId) { this.openId = openId; }
	public void setCustom(String custom) { this.custom = custom; }
	public String getOther() { return other; }
	public void setOther(String other) { this.other = other; }
	public String getMsg() { return msg; }
	public void setMsg(String msg) { this.msg = msg; }
	public String getServerSign() { return serverSign; }
	public void setServerSign(String serverSign) { this.serverSign = serverSign; }
}
