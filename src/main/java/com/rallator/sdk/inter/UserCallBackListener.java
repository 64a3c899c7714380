/*
 * Reports a login's uid, tstamp and sign, a failure message, or a logout.
 */
package com.rallator.sdk.inter;

public interface UserCallBackListener {
	void onLoginSuccess(int uid, int tstamp, String sign);

	void onLoginFailed(String msg);

	void onLogout();
}
