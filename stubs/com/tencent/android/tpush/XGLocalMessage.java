/*
 * REPLACEMENT of the push client's local notification, written from its callers. Its time is now
 * until setDate (yyyyMMdd), setHour (HH) and setMin (mm) say otherwise.
 */
package com.tencent.android.tpush;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XGLocalMessage {
	String title = "";
	String content = "";
	String date;
	String hour;
	String min;

	public XGLocalMessage() {
		String[] now = new SimpleDateFormat("yyyyMMdd HH mm", Locale.US).format(new Date()).split(" ");
		date = now[0];
		hour = now[1];
		min = now[2];
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public void setMin(String min) {
		this.min = min;
	}
}
