/*
 * Makes MD5 digests: the raw 16 bytes that AESHelper uses as its key, and a lowercase hex request
 * sign over the JSON with the configured sign key appended.
 */
package com.rallator.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DesTool {
	/** The request's sign: MD5, in hex, of its JSON followed by the package config's sign key. */
	public static String getSign(Context context, String json, SharedPreferences sharedPreferences) {
		String key = Tool.getConfig(context, sharedPreferences, StatusCode.CONFIG_NAME_SIGN);
		StringBuilder hex = new StringBuilder();
		for (byte b : md5(json + key)) {
			// %02x writes two digits for each byte: 5 gives "05" and -1 gives "ff", so a sign
			// always has 32 characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	static byte[] md5(String text) {
		try {
			return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
