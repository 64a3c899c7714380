/*
 * Result callback for platform calls: a Bundle on success, or a code and a message on failure.
 */
package com.belvazo.msdk.api;

import android.os.Bundle;

public interface SQResultListener {
	void onSuccess(Bundle data);

	void onFailture(int errorCode, String msg);
}
