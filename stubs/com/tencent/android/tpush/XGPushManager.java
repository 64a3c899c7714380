/*
 * REPLACEMENT of the push client, written from its callers: no push service is reached. It keeps,
 * in the preferences "tpush", this install's token (made once), the bound account, the tags and
 * the local notifications ("notes": id|time yyyyMMddHHmm|title|content, one a line) until cleared.
 * Callbacks carry the token.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {
	public static final String PREFS = "tpush";

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	static String token(Context context) {
		String token = prefs(context).getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs(context).edit().putString("token", token).commit();
		}
		return token;
	}

	public static void registerPush(Context context, XGIOperateCallback callback) {
		// The callback runs at once, on the caller's thread, with a local token; the real push
		// client calls back only after its service answers.
		callback.onSuccess(token(context), 0);
	}

	/** Binds account to this install's token; the account "*" unbinds. */
	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		if ("*".equals(account)) {
			prefs(context).edit().remove("account").commit();
		} else {
			prefs(context).edit().putString("account", account).commit();
		}
		if (callback != null) {
			callback.onSuccess(token(context), 0);
		}
	}

	public static void registerPush(Context context, String account) {
		registerPush(context, account, null);
	}

	public static void setTag(Context context, String tag) {
		Set<String> tags = new HashSet<String>(prefs(context).getStringSet("tags", new HashSet<String>()));
		tags.add(tag);
		prefs(context).edit().putStringSet("tags", tags).commit();
	}

	public static void deleteTag(Context context, String tag) {
		Set<String> tags = new HashSet<String>(prefs(context).getStringSet("tags", new HashSet<String>()));
		tags.remove(tag);
		prefs(context).edit().putStringSet("tags", tags).commit();
	}

	/** Keeps the notification with its time; returns its id. */
	public static long addLocalNotification(Context context, XGLocalMessage msg) {
		SharedPreferences prefs = prefs(context);
		long id = prefs.getLong("next_id", 1);
		String note = id + "|" + msg.date + msg.hour + msg.min + "|" + msg.title + "|" + msg.content;
		String notes = prefs.getString("notes", "");
		prefs.edit().putLong("next_id", id + 1).putString("notes", notes.isEmpty() ? note : notes + "\n" + note)
				.commit();
		return id;
	}

	public static void clearLocalNotifications(Context context) {
		prefs(context).edit().remove("notes").commit();
	}
}
