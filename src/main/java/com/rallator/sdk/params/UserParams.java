/*
 * Carries a username, an encrypted password and sdk_version beside the device fields; it has no
 * token, since it extends DevAccountsParams.
 */
package com.rallator.sdk.params;

public class UserParams extends DevAccountsParams {
	private String username;
	/** AES-encrypted, see AESHelper. */
	private String password;
	private String sdk_version;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSdk_version(String sdk_version) {
		this.sdk_version = sdk_version;
	}
}
