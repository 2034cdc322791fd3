/*
 * Read-only holder for the role data a page submits. Like PayModel it has getters only, so each
 * field stays null unless something writes straight into the private field.
 */
package com.raldeto.model;

// 页面 submitExtraData 的 JSON
public class ReportModel {

	/**
	 * submitType is a free string; this class does not check it against any set of values.
	 */
	private String submitType;
	private String playerId;
	private String playerName;
	private String playerLevel;
	private String roleSex;
	private String roleType;
	private String serverId;
	private String serverName;
	private String createRoleTime;
	private String upgradeTime;
	private String ext;
	private String partyName;
	private String vipLevel;
	/**
	 * money and moneyType are two separate strings, and nothing here converts units or currency.
	 */
	private String money;
	private String moneyType;

	public String getSubmitType() {
		return submitType;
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

	public String getRoleSex() {
		return roleSex;
	}

	public String getRoleType() {
		return roleType;
	}

	public String getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public String getCreateRoleTime() {
		return createRoleTime;
	}

	public String getUpgradeTime() {
		return upgradeTime;
	}

	public String getExt() {
		return ext;
	}

	public String getPartyName() {
		return partyName;
	}

	public String getVipLevel() {
		return vipLevel;
	}

	public String getMoney() {
		return money;
	}

	public String getMoneyType() {
		return moneyType;
	}
}
