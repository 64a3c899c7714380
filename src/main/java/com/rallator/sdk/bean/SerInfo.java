/*
 * Plain holder for a game role's id, its server's id and name, the role name and the level. It has
 * getters, setters and a toString that prints all five fields.
 */
package com.rallator.sdk.bean;

public class SerInfo {
	/**
	 * The role id is text while the server id is an int, so a numeric role id must be passed as a
	 * string.
	 */
	private String roleId;
	private int serverId;
	private String serverName;
	private String gameRole;
	private int roleLevel;

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getGameRole() {
		return gameRole;
	}

	public void setGameRole(String gameRole) {
		this.gameRole = gameRole;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	@Override
	public String toString() {
		return "SerInfo[roleId=" + roleId + ", serverId=" + serverId + ", serverName=" + serverName
				+ ", gameRole=" + gameRole + ", roleLevel=" + roleLevel + "]";
	}
}
