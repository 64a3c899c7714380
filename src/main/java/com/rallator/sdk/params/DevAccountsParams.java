package com.rallator.sdk.params;

/** The device fields that most requests carry; Gson writes the request JSON from the fields. */
public class DevAccountsParams {
	/**
	 * A String that is never set is left out of the JSON, since Gson skips nulls by default. An
	 * unset int is written as 0.
	 */
	private int channel_ad_id;
	private String random_id;
	private String imei;
	private String mac;

	public void setChannel_ad_id(int channel_ad_id) {
		this.channel_ad_id = channel_ad_id;
	}

	public void setRandom_id(String random_id) {
		this.random_id = random_id;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}
}
