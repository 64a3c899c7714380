/* REPLACEMENT of the push client's callback, written from its callers. */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
	/** data is the push token. */
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
