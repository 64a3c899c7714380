/*
 * Adds a role's id, name and role_leve, and its server's id and name, to the ComParams token;
 * role_id is text while server_id is an int.
 */
package com.rallator.sdk.params;

public class RoleInfoParams extends ComParams {
	private String role_id;
	private int role_leve;
	private String role_name;
	private int server_id;
	private String server_name;

	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}

	public void setRole_leve(int role_leve) {
		this.role_leve = role_leve;
	}

	public void setRole_name(String role_name) {
		this.role_name = role_name;
	}

	public void setServer_id(int server_id) {
		this.server_id = server_id;
	}

	public void setServer_name(String server_name) {
		this.server_name = server_name;
	}
}
