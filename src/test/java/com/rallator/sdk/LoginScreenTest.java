package com.rallator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

public class LoginScreenTest extends SdkTestBase {

	@Test
	public void validLoginReachesGameAndShowsFloatView() throws Exception {
		initSdk();
		assertEquals("init:1", events.get(0));
		createAccount("player_1", "secret12", "elsewhere");
		login("player_1", "secret12");
		assertEquals("login:10001", events.get(1));
		waitUntil(() -> XDSdk.mFloatView != null);
		assertTrue(XDSdk.isLogin);
	}
}
