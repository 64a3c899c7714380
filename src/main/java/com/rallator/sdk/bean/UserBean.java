/*
 * Extends BaseBean with a nested data object whose public snake_case fields hold one user's
 * values, such as userid, token and sign.
 */
package com.rallator.sdk.bean;

public class UserBean extends BaseBean {
	public UserData data;

	public static class UserData {
		public int userid;
		public String phone;
		public String qq;
		public String token;
		public int is_pay_user;
		public int tstamp;
		public String sign;
		public int identify_status;
		public String identify_msg;
		public int identify_ask;
	}
}
