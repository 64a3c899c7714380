/* REPLACEMENT of the resource downloader's update callback, written from its callers. */
package com.excelliance.lbsdk;

public interface IQueryUpdateCallback {
	/** 1 when resources are still to be downloaded, 0 when they are all here. */
	void onUpdateResult(int result);
}
