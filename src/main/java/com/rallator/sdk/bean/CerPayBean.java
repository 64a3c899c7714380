/*
 * Answer frame whose data holds identify_ask and its identify_msg text.
 */
package com.rallator.sdk.bean;

public class CerPayBean extends BaseBean {
	public CerPayData data;

	public static class CerPayData {
		public int identify_ask;
		public String identify_msg;
	}
}
