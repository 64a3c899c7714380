/*
 * onSuccess gets XDSdk's message for PAY_STATIC_SUCCESS, and onFail gets it for every other code.
 */
package com.sqsdk.sdk.inter;

public interface SqPayCallBackListener {
	void onSuccess(String sucessInfo);

	void onFail(String failInfo);
}
