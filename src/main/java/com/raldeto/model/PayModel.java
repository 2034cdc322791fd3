/*
 * Read-only holder for the payment fields of a page request. The class has getters only and no way
 * to set a value, so each field stays null unless something writes straight into the private
 * field.
 */
package com.raldeto.model;

// 页面 pay 的 JSON
public class PayModel {

	private String openId;
	private String playerId;
	private String playerName;
	private String playerLevel;
	private String serverId;
	private String serverName;
	private String productId;
	private String productName;
	private String productDesc;
	/**
	 * The amount is kept as text, not a number; nothing here parses it or checks its range.
	 */
	private String amount;
	private String timestamp;
	private String ext;
	private String exchange;

	public String getOpenId() {
		return openId;
	}

	public String getPlayerId() {
		return playerId;
	}

	public String getPlayerName() {
		return playerName;
	}

	public String getPlayerLevel() {
		return playerLevel;
	}

	public String getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public String getAmount() {
		return amount;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getExt() {
		return ext;
	}

	public String getExchange() {
		return exchange;
	}
}
