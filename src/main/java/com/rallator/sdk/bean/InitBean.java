/*
 * The init answer frame. Its data carries service page URLs, contact fields, hide_ltd and an
 * update offer, which update describes together with a version, a notice and an update URL.
 */
package com.rallator.sdk.bean;

public class InitBean extends BaseBean {
	public InitData data;

	public static class InitData {
		public String recommend_game_url;
		public String tel;
		public String qq;
		public String platform_service_qq;
		public String gift_url;
		public String activity_url;
		public String bbs_url;
		public String service_center_url;
		public String agreement_url;
		public String message_center_url;
		public String last_message_url;
		public int hide_ltd;
		/** 0 no update, 1 update offered, 2 update forced. */
		public int update;
		public String update_version;
		public String update_notice;
		public String update_url;
	}
}
