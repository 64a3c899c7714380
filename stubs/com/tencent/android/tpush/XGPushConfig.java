/* REPLACEMENT of the push client's config, written from its callers. */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	/** This install's push token, made once and kept. */
	public static String getToken(Context context) {
		return XGPushManager.token(context);
	}
}
