/*
 * Answer frame whose data carries a username and its password.
 */
package com.rallator.sdk.bean;

public class FastRegisterBean extends BaseBean {
	public FastRegisterData data;

	public static class FastRegisterData {
		public String username;
		/** AES-encrypted, see AESHelper. */
		public String password;
	}
}
