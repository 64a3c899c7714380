/*
 * Gathers device and app values for requests: an id made once per install and kept in the
 * preferences, the IMEI, the Wi-Fi MAC address and the app's versionName. The lookups other than
 * the random id turn a null or a thrown failure into "".
 */
package com.rallator.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class ApkInfo {
	/** An id made once for this install and kept in the preferences. */
	public static String getRandomId(Context context, SharedPreferences sharedPreferences) {
		String id = sharedPreferences.getString("random_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// Stored under random_id, so each later call returns this same id and makes no new
			// UUID.
			sharedPreferences.edit().putString("random_id", id).commit();
		}
		return id;
	}

	/** "" where the device gives none or the permission is missing. */
	@SuppressWarnings("deprecation")
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (RuntimeException e) {
			return "";
		}
	}

	@SuppressWarnings("deprecation")
	public static String getMac(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wm.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getGameVersion(Context context) {
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return version == null ? "" : version;
		} catch (Exception e) {
			// NameNotFoundException and any other failure give "".
			return "";
		}
	}
}
