package com.rallator.sdk.params;

/** Requests made for a logged-in user carry its token. */
public class ComParams {
	/**
	 * Gson writes private fields as well, so a setter alone is enough here.
	 */
	private String token;

	public void setToken(String token) {
		this.token = token;
	}
}
