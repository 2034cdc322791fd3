/*
 * Mutable carrier for one payment request. The caller fills it through setters, then
 * U8Platform.pay reads twelve of the getters into a PoolPayInfo. userId can be set but has no
 * getter, so it is not among the values copied.
 */
package com.raldeto.sdk;

// 支付参数，U8Platform.pay 转成 PoolPayInfo
public class PayParams {

	/**
	 * Write-only here: there is no getter, so the value cannot be read back from this object.
	 */
	private String userId;
	private String playerId;
	private String playerName;
	private String playerLevel;
	private String serverId;
	private String serverName;
	private String productId;
	private String productName;
	private String productDesc;
	/**
	 * postAmount is copied into PoolPayInfo's amount field unchanged. No number format is enforced
	 * on it here.
	 */
	private String postAmount;
	private String timestamp;
	/**
	 * custom goes to PoolPayInfo.setCustom. The failure callback in U8Platform.pay receives a
	 * custom string but does not pass it on to the listener.
	 */
	private String custom;
	private String exchange;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	public String getPlayerName() {
		return playerName;
	}

	public void setPlayerLevel(String playerLevel) {
		this.playerLevel = playerLevel;
	}

	public String getPlayerLevel() {
		return playerLevel;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getServerName() {
		return serverName;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setPostAmount(String postAmount) {
		this.postAmount = postAmount;
	}

	public String getPostAmount() {
		return postAmount;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setCustom(String custom) {
		this.custom = custom;
	}

	public String getCustom() {
		return custom;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

	public String getExchange() {
		return exchange;
	}
}
