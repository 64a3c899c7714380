/*
 * Answer frame whose data returns only a username.
 */
package com.rallator.sdk.bean;

public class ResetPwdBean extends BaseBean {
	public ResetPwdData data;

	public static class ResetPwdData {
		public String username;
	}
}
