/*
 * Mutable carrier for one role report. U8Platform.submitExtraData reads seven fields through
 * getters into a PoolRoleInfo. The other eight fields have setters only, so nothing reads them
 * back.
 */
package com.raldeto.sdk;

// 角色数据，U8Platform.submitExtraData 转成 PoolRoleInfo
public class UserExtraData {

	/**
	 * dataType is passed as PoolRoleInfo's call type without any check of its value.
	 */
	private String dataType;
	private String roleID;
	private String roleName;
	private String roleLevel;
	private String roleSex;
	private String roleType;
	private String serverID;
	private String serverName;
	/**
	 * registTime and changeTime are plain strings, and no time format is imposed here.
	 */
	private String registTime;
	private String changeTime;
	private String custom;
	private String partyName;
	private String vipLevel;
	/**
	 * diamond has a setter only, so its value never reaches PoolRoleInfo.
	 */
	private String diamond;
	private String moneyType;

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDataType() {
		return dataType;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	public String getRoleID() {
		return roleID;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleSex(String roleSex) {
		this.roleSex = roleSex;
	}

	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public String getServerID() {
		return serverID;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getServerName() {
		return serverName;
	}

	public void setRegistTime(String registTime) {
		this.registTime = registTime;
	}

	public void setChangeTime(String changeTime) {
		this.changeTime = changeTime;
	}

	public void setCustom(String custom) {
		this.custom = custom;
	}

	public String getCustom() {
		return custom;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

	public void setVipLevel(String vipLevel) {
		this.vipLevel = vipLevel;
	}

	public void setDiamond(String diamond) {
		this.diamond = diamond;
	}

	public void setMoneyType(String moneyType) {
		this.moneyType = moneyType;
	}
}
