package com.rallator.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Passwords travel AES-encrypted (AES/ECB/PKCS5Padding, Base64), under the MD5 of the package
 * config's appKey.
 */
public class AESHelper {
	public static String encrypt(String text, Context context, SharedPreferences sharedPreferences)
			throws Exception {
		byte[] out = cipher(Cipher.ENCRYPT_MODE, context, sharedPreferences)
				.doFinal(text.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decrypt(String text, Context context, SharedPreferences sharedPreferences)
			throws Exception {
		byte[] out = cipher(Cipher.DECRYPT_MODE, context, sharedPreferences)
				.doFinal(Base64.decode(text, Base64.NO_WRAP));
		return new String(out, StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, Context context, SharedPreferences sharedPreferences)
			throws Exception {
		String appKey = Tool.getConfig(context, sharedPreferences, StatusCode.CONFIG_NAME_APPKEY);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(DesTool.md5(appKey), "AES"));
		return cipher;
	}
}
