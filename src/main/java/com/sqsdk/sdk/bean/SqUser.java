/*
 * Immutable login result built by SqSdk: the uid as a decimal string, the timestamp and the sign,
 * exposed only through getters.
 */
package com.sqsdk.sdk.bean;

public class SqUser {
	private final String uid;
	private final int tstamp;
	private final String sign;

	public SqUser(String uid, int tstamp, String sign) {
		this.uid = uid;
		this.tstamp = tstamp;
		this.sign = sign;
	}

	public String getUid() {
		return uid;
	}

	public int getTstamp() {
		return tstamp;
	}

	public String getSign() {
		return sign;
	}
}
