/*
 * PayActivity parses the pay order answer into this and checks errno and status.
 */
package com.rallator.sdk.bean;

public class PayBean extends BaseBean {
	public PayData data;

	public static class PayData {
		public String order_id;
		/** 1 paid, 0 not paid. */
		public int status;
	}
}
