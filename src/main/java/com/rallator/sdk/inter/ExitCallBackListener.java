/*
 * One callback that gives the listener a result code and a message.
 */
package com.rallator.sdk.inter;

public interface ExitCallBackListener {
	void callback(int code, String msg);
}
