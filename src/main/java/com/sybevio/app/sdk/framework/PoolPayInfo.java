/*
 * Mutable payment record filled by U8Platform.pay and handed to PoolSdkHelper.pay. Twelve fields
 * have both a getter and a setter. otherInfo and tSign have only getters, and no method here
 * writes them, so they always read null.
 */
package com.sybevio.app.sdk.framework;

/**
 * 支付信息：由接入方提供，传递至渠道及服务器
 */
public class PoolPayInfo {
	/**
	 * amount is copied from PayParams.postAmount as a string, and no numeric form is enforced on
	 * it.
	 */
	private String amount;
	private String exchange;
	private String productID;
	private String productName;
	private String productDesc;
	private String roleID;
	private String roleName;
	private String roleLevel;
	private String serverID;
	private String serverName;
	private String custom;
	private String otherInfo;
	/**
	 * timestamp is copied from PayParams; no clock is read here.
	 */
	private String timestamp;
	/**
	 * Its getter is named getTSign, with a capital T.
	 */
	private String tSign;

	public String getAmount() { return amount; }
	public void setAmount(String amount) { this.amount = amount; }
	public String getExchange() { return exchange; }
	public void setExchange(String exchange) { this.exchange = exchange; }
	public String getProductID() { return productID; }
	public void setProductID(String productID) { this.productID = productID; }
	public String getProductName() { return productName; }
	public void setProductName(String productName) { this.productName = productName; }
	public String getProductDesc() { return productDesc; }
	public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
	public String getRoleID() { return roleID; }
	public void setRoleID(String roleID) { this.roleID = roleID; }
	public String getRoleName() { return roleName; }
	public void setRoleName(String roleName) { this.roleName = roleName; }
	public String getRoleLevel() { return roleLevel; }
	public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
	public String getServerID() { return serverID; }
	public void setServerID(String serverID) { this.serverID = serverID; }
	public String getServerName() { return serverName; }
	public void setServerName(String serverName) { this.serverName = serverName; }
	public String getCustom() { return custom; }
	public void setCustom(String custom) { this.custom = custom; }
	public String getOtherInfo() { return otherInfo; }
	public String getTimestamp() { return timestamp; }
	public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
	public String getTSign() { return tSign; }
}
