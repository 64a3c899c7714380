/*
 * Adds an int type and a phone to the device fields, without a token.
 */
package com.rallator.sdk.params;

public class SmsNoLoginParams extends DevAccountsParams {
	private int type;
	private String phone;

	public void setType(int type) {
		this.type = type;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
