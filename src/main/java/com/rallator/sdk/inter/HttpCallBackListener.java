/*
 * HttpTool calls onHttpStart, then success or error, each with the request code.
 */
package com.rallator.sdk.inter;

public interface HttpCallBackListener {
	void onHttpStart(int requestCode);

	void onHttpSuccess(int requestCode, String data);

	void onHttpError(int requestCode, String msg);
}
