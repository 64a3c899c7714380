/*
 * onInitFail receives XDSdk's message for any code other than INIT_SUCCESS.
 */
package com.sqsdk.sdk.inter;

public interface SqInitCallBackListener {
	void onInitSuccess();

	void onInitFail(String mes);
}
