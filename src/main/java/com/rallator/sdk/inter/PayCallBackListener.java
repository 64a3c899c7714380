/*
 * A single callback with a status code and a message text.
 */
package com.rallator.sdk.inter;

public interface PayCallBackListener {
	void callback(int code, String msg);
}
