/*
 * Answer frame whose data holds recommand_time and four int last_ fields.
 */
package com.rallator.sdk.bean;

public class FloatBean extends BaseBean {
	public FloatData data;

	public static class FloatData {
		public int recommand_time;
		public int last_news;
		public int last_gift;
		public int last_message;
		public int last_service_message;
	}
}
