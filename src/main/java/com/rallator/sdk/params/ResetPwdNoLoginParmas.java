/*
 * Carries phone, sms_code and an encrypted new_password beside the device fields, with no token,
 * since it extends DevAccountsParams and not ComParams.
 */
package com.rallator.sdk.params;

public class ResetPwdNoLoginParmas extends DevAccountsParams {
	private String phone;
	private String sms_code;
	/** AES-encrypted, see AESHelper. */
	private String new_password;

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setSms_code(String sms_code) {
		this.sms_code = sms_code;
	}

	public void setNew_password(String new_password) {
		this.new_password = new_password;
	}
}
