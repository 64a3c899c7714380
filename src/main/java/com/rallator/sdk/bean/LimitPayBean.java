/*
 * Answer frame whose data holds the int money_ask and its money_msg text.
 */
package com.rallator.sdk.bean;

public class LimitPayBean extends BaseBean {
	public LimitPayData data;

	public static class LimitPayData {
		public int money_ask;
		public String money_msg;
	}
}
