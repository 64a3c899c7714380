/* REPLACEMENT of the resource downloader's progress callback, written from its callers. */
package com.excelliance.lbsdk;

public interface IDownloadProportionCallback {
	/** progress in percent, 0 to 100. */
	void onDownloadProportion(int progress);
}
