package com.rallator.sdk.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallator.sdk.XDSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class Tool {
	/** Forgets the logged-in state of this process; the saved accounts stay. */
	public static void resetData() {
		XDSdk.isLogin = false;
		XDSdk.isShake = false;
	}

	/** A value of the package config, the assets file that StatusCode.CONFIG_NAME names; "" when missing. */
	public static String getConfig(Context context, String key) {
		Properties config = new Properties();
		try {
			// The file is read again on every call. When it is missing, config stays empty and
			// every key gives "".
			InputStream in = context.getAssets().open(StatusCode.CONFIG_NAME);
			config.load(in);
			in.close();
		} catch (IOException e) {
			LogUtils.e(StatusCode.LOG_LEVEL_TOP, "读取配置文件失败>>>>>>" + e.getMessage());
		}
		// Values are trimmed, so stray spaces in the file are dropped.
		return config.getProperty(key, "").trim();
	}

	/** A package config value as getPackConfigure saved it in the preferences; read from the file only when not saved yet. */
	public static String getConfig(Context context, SharedPreferences sharedPreferences, String key) {
		// Only a key that is missing falls back to the file. A saved "" is returned as it is.
		String value = sharedPreferences.getString(key, null);
		return value != null ? value : getConfig(context, key);
	}

	/** A number of the package config; 0 when missing. */
	public static int getConfigId(Context context, String key) {
		try {
			// For example "12" gives 12, and "abc" gives 0.
			return Integer.parseInt(getConfig(context, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static int getSreenWith(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static List<HashMap<String, String>> String2UserList(String text) {
		// Gson gives null for an empty text, so callers get null rather than an empty list.
		return new Gson().fromJson(text, new TypeToken<ArrayList<HashMap<String, String>>>() {
		}.getType());
	}

	public static String UserList2String(List<HashMap<String, String>> list) {
		return GsonUtils.GsonString(list);
	}

	/** Saves what the activity shows as a PNG among the app's pictures; the file, or null when it can't. */
	public static File GetandSaveCurrentImage(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// At least 1x1, because createBitmap throws for a width or height of 0, as before layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// null when external storage is unavailable; the app's internal files dir is used then.
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = activity.getFilesDir();
		}
		// The millisecond timestamp gives each file a new name.
		File file = new File(dir, "xdsy_account_" + System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return file;
		} catch (IOException e) {
			LogUtils.e(StatusCode.LOG_LEVEL_TOP, "保存截图失败>>>>>>" + e.getMessage());
			return null;
		}
	}
}
