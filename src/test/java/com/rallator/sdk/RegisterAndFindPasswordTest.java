/*
 * Walks the register and find-password panels of the login screen against SdkServer. It covers
 * local format and agreement checks, the agreement page, a taken name, and one-tap account
 * generation that logs in and writes one picture file. It then resets a password by SMS with its
 * countdown, after which the login panel is filled in and logs in with the new password.
 */
package com.rallator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import com.rallator.sdk.tools.Helper;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class RegisterAndFindPasswordTest extends SdkTestBase {

	private String text(Activity activity, String name) {
		return ((TextView) view(activity, name)).getText().toString();
	}

	@Test
	public void registerChecksOneTapAgreementThenLogsInAndSavesScreen() throws Exception {
		createAccount("taken_name", "secret12", "elsewhere");
		initSdk();
		sdk().login(game);
		Activity login = next();
		click(login, "xdsy_login_regist");
		type(login, "xdsy_regist_account", "a!");
		type(login, "xdsy_regist_pass", "secret12");
		click(login, "xdsy_regist_confirm");
		assertEquals("用户名格式错误,正确格式:3-18位字母数字或下划线！", toast());
		type(login, "xdsy_regist_account", "new_player");
		// Unticking the agreement box blocks registration with a toast, and the box is ticked
		// again before the test goes on.
		click(login, "xdsy_regist_agreement_check");
		click(login, "xdsy_regist_confirm");
		assertEquals("是否同意游戏协议？", toast());
		click(login, "xdsy_regist_agreement_check");

		click(login, "xdsy_regist_agreement_btn");
		// The agreement opens in a dialog whose WebView loads agreement_url under the server's
		// page path.
		WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(Helper.getResId(login, "xdsy_agreement_webview"));
		assertEquals(server.url() + "/page/agreement_url", shadowOf(page).getLastLoadedUrl());
		ShadowDialog.getLatestDialog().dismiss();

		type(login, "xdsy_regist_account", "taken_name");
		click(login, "xdsy_regist_confirm");
		// A name that already exists passes the local check and is refused by the server.
		waitUntil(() -> "该用户名已被注册".equals(toast()));

		// The one-tap button fills in a generated name starting with xd and a password of p plus 8
		// digits. Registering it logs in as 10002, the second account on this server after
		// taken_name.
		click(login, "xdsy_regist_fast");
		waitUntil(() -> text(login, "xdsy_regist_account").startsWith("xd"));
		String password = text(login, "xdsy_regist_pass");
		assertTrue(password.matches("p\\d{8}"));
		click(login, "xdsy_regist_confirm");
		waitUntil(() -> events.contains("login:10002"));
		assertNotSavedInPlainText(game, password);
		// One-tap registration writes exactly one non-empty file to the app's external Pictures
		// directory.
		File[] pictures = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, pictures.length);
		assertTrue(pictures[0].length() > 0);
	}

	@Test
	public void findPasswordChecksCountsDownResetsAndFillsLogin() throws Exception {
		createAccount("player_1", "secret12", "elsewhere");
		server.bindPhone("player_1", "13800000000");
		initSdk();
		sdk().login(game);
		Activity login = next();
		click(login, "xdsy_login_findpass");
		// With no QQ installed, the customer-service button shows a toast naming the QQ account to
		// add.
		click(login, "xdsy_to_ser");
		assertEquals("未安装QQ，请添加客服QQ：800000002", toast());

		// A 7-digit number fails the local check. A well-formed number that is not bound fails on
		// the server. Only the bound number gets a code sent.
		type(login, "xdsy_findpass_mobile", "1380000");
		click(login, "xdsy_findpass_getcode");
		assertEquals("手机号格式错误,正确格式:11位手机号！", toast());
		type(login, "xdsy_findpass_mobile", "13900000000");
		click(login, "xdsy_findpass_getcode");
		waitUntil(() -> "该手机号未绑定帐号".equals(toast()));
		type(login, "xdsy_findpass_mobile", "13800000000");
		click(login, "xdsy_findpass_getcode");
		waitUntil(() -> "验证码已经发送至手机".equals(toast()));
		// After a code is sent, the button counts down as 可重取( and stays disabled. After the reset
		// it reads 获取验证码 again.
		waitUntil(() -> text(login, "xdsy_findpass_getcode").startsWith("可重取("));
		assertFalse(view(login, "xdsy_findpass_getcode").isEnabled());

		// A 2-digit code fails the local check before any request is made.
		type(login, "xdsy_findpass_code", "12");
		type(login, "xdsy_findpass_newpass", "newpass12");
		click(login, "xdsy_findpass_confirm");
		assertEquals("验证码格式错误！", toast());
		// server.smsCode returns the code the server sent, so the reset succeeds. The new password
		// is then saved only in encrypted form and prefilled in the login panel.
		type(login, "xdsy_findpass_code", server.smsCode("13800000000"));
		click(login, "xdsy_findpass_confirm");
		waitUntil(() -> "重置密码成功，请重新登录".equals(toast()));
		assertNotSavedInPlainText(game, "newpass12");
		assertTrue(view(login, "xdsy_login_manual_line").isShown());
		assertEquals("获取验证码", text(login, "xdsy_findpass_getcode"));
		assertEquals("player_1", text(login, "xdsy_login_account"));
		assertEquals("newpass12", text(login, "xdsy_login_pass"));
		click(login, "xdsy_login_login");
		waitUntil(() -> events.contains("login:10001"));
	}
}
