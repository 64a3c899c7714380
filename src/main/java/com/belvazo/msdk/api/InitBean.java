package com.belvazo.msdk.api;

/** What the platform server's init answers. */
public class InitBean {
	/**
	 * Filled by BelvaZoCore.init from the data object of the server's answer.
	 */
	public String gid;
	public String pid;
	/** The personal-centre page. */
	public String personal_url;
}
