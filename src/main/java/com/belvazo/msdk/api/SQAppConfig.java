/*
 * Loads the properties asset once per instance and serves three keys, each with an empty-string
 * default. A missing or unreadable file is only logged, so every getter then returns empty.
 */
package com.belvazo.msdk.api;

import android.content.Context;

import com.belvazo.msdk.BaseBelvaZoCore;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The game's platform settings, shipped as assets/sq_app_config.properties. */
public class SQAppConfig {
	public static final String FILE = "sq_app_config.properties";
	private final Properties values = new Properties();

	public SQAppConfig(Context context) {
		try {
			InputStream in = context.getAssets().open(FILE);
			values.load(in);
			in.close();
		} catch (IOException e) {
			BaseBelvaZoCore.sendLog("读取配置文件失败:" + FILE + "," + e.getMessage());
		}
	}

	/**
	 * MRequestManager posts these three as gid, pid and refer.
	 */
	public String getGameid() {
		return values.getProperty("gameid", "");
	}

	public String getPartner() {
		return values.getProperty("partner", "");
	}

	public String getRefer() {
		return values.getProperty("refer", "");
	}
}
