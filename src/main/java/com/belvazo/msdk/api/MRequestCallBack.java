package com.belvazo.msdk.api;

public interface MRequestCallBack {
	/** content is the platform server's answer as it came. */
	void onRequestSuccess(String content);

	/**
	 * info comes with a network-error prefix added by MRequestManager.
	 */
	void onRequestError(String info);
}
