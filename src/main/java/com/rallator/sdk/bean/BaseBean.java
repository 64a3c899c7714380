package com.rallator.sdk.bean;

/** The frame of every server answer: errno 1 is success, any other errno comes with msg. */
public class BaseBean {
	/**
	 * Subclasses add a data field whose shape depends on the request.
	 */
	public int errno;
	public String msg;
}
