package com.sqsdk.sdk.inter;

import com.sqsdk.sdk.bean.SqUser;

/** Each call carries the params String that SqSdk.login or SqSdk.logout was given. */
public interface SqUserCallBackListener {
	/**
	 * The params are a String, or null when login or logout was never called.
	 */
	void onLoginSuccess(SqUser user, Object loginParams);

	void onLoginFailed(String mes, Object loginFailedParams);

	void onLogout(Object logoutParams);
}
