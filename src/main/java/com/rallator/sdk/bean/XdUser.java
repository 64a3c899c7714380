/*
 * A serializable holder for the same uid, tstamp and sign that UserCallBackListener.onLoginSuccess
 * takes, each read and written through a getter and a setter.
 */
package com.rallator.sdk.bean;

import java.io.Serializable;

public class XdUser implements Serializable {
	private static final long serialVersionUID = 1L;
	private int uid;
	private int tstamp;
	private String sign;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getTstamp() {
		return tstamp;
	}

	public void setTstamp(int tstamp) {
		this.tstamp = tstamp;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
