package com.rallator.sdk.tools;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class GsonUtils {
	/**
	 * A single shared Gson, since Gson instances are thread-safe.
	 */
	private static final Gson gson = new Gson();

	public static String GsonString(Object object) {
		return gson.toJson(object);
	}

	/** An empty text gives null. */
	public static <T> T GsonToBean(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	/** The value under key at the top of a JSON object, as text; "" when it is missing or the text is no object. */
	public static String getNoteGsonString(String json, String key) {
		try {
			JsonElement element = JsonParser.parseString(json).getAsJsonObject().get(key);
			// For an object value, getAsString throws, and the catch turns that into "".
			return element == null || element.isJsonNull() ? "" : element.getAsString();
		} catch (RuntimeException e) {
			return "";
		}
	}
}
