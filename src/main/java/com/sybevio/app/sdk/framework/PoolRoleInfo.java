/*
 * Holds one game role's data as plain strings, filled through setters and read back through
 * getters. Nothing here checks, converts or defaults a value, so an unset field reads as null.
 * Level and server id are strings as well, so callers compare them as text, not as numbers.
 */
package com.sybevio.app.sdk.framework;

/**
 * 角色信息：callType为"1"表示进入游戏
 */
public class PoolRoleInfo {
	private String callType;
	private String roleID;
	private String roleName;
	private String roleLevel;
	private String serverID;
	private String serverName;
	private String custom;

	public String getCallType() { return callType; }
	public void setCallType(String callType) { this.callType = callType; }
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
}
