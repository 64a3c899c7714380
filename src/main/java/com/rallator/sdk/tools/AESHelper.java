package com.rallator.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Passwords travel AES-encrypted (AES/ECB/PKCS5Padding, Base64), under the MD5 of the package
 * config's appKey. Passwords kept in the preferences are AES/GCM-encrypted under a key that stays in
 * the Android Keystore.
 */
public class AESHelper {
	private static final String KEY_STORE = "AndroidKeyStore";
	/**
	 * This is the Keystore alias. Renaming it makes savedKey create a new key, and every password
	 * kept under the old key then reads as "".
	 */
	private static final String SAVED_KEY = "xdsdk_saved_password";

	/**
	 * The appKey is read from the preferences first, and from the package config only when it
	 * isn't saved there.
	 */
	public static String encrypt(String text, Context context, SharedPreferences sharedPreferences)
			throws Exception {
		byte[] out = cipher(Cipher.ENCRYPT_MODE, context, sharedPreferences)
				.doFinal(text.getBytes(StandardCharsets.UTF_8));
		// NO_WRAP keeps the Base64 text on one line.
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
		// MD5 gives 16 bytes, so the cipher is AES-128.
		cipher.init(mode, new SecretKeySpec(DesTool.md5(appKey), "AES"));
		return cipher;
	}

	/**
	 * A password to keep in the preferences: Base64 of the IV and of the text, joined by ':'. "" where
	 * it can't be encrypted (no Keystore AES key below Android 6), so that none is kept in plain text.
	 */
	public static String encryptSaved(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			// No IV is passed in. The Keystore key makes a random one, which getIV reads back so
			// it can be stored in front of the text.
			cipher.init(Cipher.ENCRYPT_MODE, savedKey());
			return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(
					cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/** The password that encryptSaved kept; one kept in plain text before, as it is; "" where it can't be read. */
	public static String decryptSaved(String text) {
		// Base64 never contains ':', so a value without one is taken as plain text and returned as
		// it is.
		int at = text.indexOf(':');
		if (at < 0) {
			return text;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			// The 128-bit tag is the length that encryptSaved's Keystore cipher produces by
			// default.
			cipher.init(Cipher.DECRYPT_MODE, savedKey(),
					new GCMParameterSpec(128, Base64.decode(text.substring(0, at), Base64.NO_WRAP)));
			return new String(cipher.doFinal(Base64.decode(text.substring(at + 1), Base64.NO_WRAP)),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			// A changed or lost key, or a damaged value, fails the GCM tag check and gives ""
			// instead of garbage.
			return "";
		}
	}

	private static SecretKey savedKey() throws Exception {
		// Keystore AES keys need Android 6. This exception makes both encryptSaved and
		// decryptSaved return "".
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			throw new GeneralSecurityException("Android Keystore 在 Android 6 以下没有 AES 密钥");
		}
		KeyStore store = KeyStore.getInstance(KEY_STORE);
		// The AndroidKeyStore provider is loaded with null; it takes no stream or password.
		store.load(null);
		if (store.containsAlias(SAVED_KEY)) {
			return (SecretKey) store.getKey(SAVED_KEY, null);
		}
		KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
		// The key is bound to GCM without padding, the same transformation that encryptSaved and
		// decryptSaved ask for.
		generator.init(new KeyGenParameterSpec.Builder(SAVED_KEY,
				KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
				.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
				.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).build());
		return generator.generateKey();
	}
}
