package com.rallator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rallator.sdk.tools.HttpTool;
import com.rallator.sdk.tools.LoginCheckVild;
import com.rallator.sdk.tools.StatusCode;
import com.rallator.sdk.tools.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class ChannelRulesTest {

	@Test
	public void nameAndPasswordRulesKeepTheirBounds() {
		assertTrue(LoginCheckVild.checkValid("ab_", StatusCode.CHECK_NAME));
		assertFalse(LoginCheckVild.checkValid("ab", StatusCode.CHECK_NAME));
		assertFalse(LoginCheckVild.checkValid("abcdefghij123456789", StatusCode.CHECK_NAME));
		assertTrue(LoginCheckVild.checkValid("abc123", StatusCode.CHECK_PASSWORD));
		assertFalse(LoginCheckVild.checkValid("abc_12", StatusCode.CHECK_PASSWORD));
		assertFalse(LoginCheckVild.checkValid("abcdefghij12345678901", StatusCode.CHECK_PASSWORD));
		assertFalse(LoginCheckVild.checkValid(null, StatusCode.CHECK_NAME));
		assertTrue(LoginCheckVild.isMobileNO("13800000000"));
		assertFalse(LoginCheckVild.isMobileNO("1380000000a"));
		assertTrue(LoginCheckVild.isCheckNO("123456"));
		assertFalse(LoginCheckVild.isCheckNO("12345"));
	}

	@Test
	public void sdkServerSettingReplacesOnlySchemeHostAndPort() throws Exception {
		String url = "https://api.example/v3/user/login?sign=ab";
		assertEquals(url, HttpTool.target(url));
		System.setProperty("sdk.server", "http://127.0.0.1:8123/");
		try {
			assertEquals("http://127.0.0.1:8123/v3/user/login?sign=ab", HttpTool.target(url));
		} finally {
			System.clearProperty("sdk.server");
		}
	}

	@Test
	public void savedAccountListSurvivesItsTextForm() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> account = new HashMap<String, String>();
		account.put("username", "player_1");
		account.put("userpass", "secret12");
		list.add(account);
		assertEquals(list, Tool.String2WeatherList(Tool.WeatherList2String(list)));
	}
}
