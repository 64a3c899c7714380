/*
 * Reports the outcome of initialisation as a status code with a message.
 */
package com.rallator.sdk.inter;

public interface InitCallBackListener {
	void callback(int code, String msg);
}
