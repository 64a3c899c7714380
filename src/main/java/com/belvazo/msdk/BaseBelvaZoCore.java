/*
 * Holds the shared log tag and an info-level logcat helper for the platform classes.
 */
package com.belvazo.msdk;

import android.util.Log;

public class BaseBelvaZoCore {
	public static final String TAG = "BelvaZoCore";

	public static void sendLog(String msg) {
		Log.i(TAG, msg);
	}
}
