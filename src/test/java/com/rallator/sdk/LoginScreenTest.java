/*
 * Exercises the login screen opened by XDSdk.login. It covers local format checks that stop bad
 * input before any request, server and network failures shown as toasts, cancelling by closing the
 * screen, and the saved-account features (remember, password visibility, the account popup). It
 * also covers switching to the register and find-password panels. Every click goes through the
 * SdkTestBase helpers, so the main looper has run before each assert.
 */
package com.rallator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.rallator.sdk.tools.StatusCode;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LoginScreenTest extends SdkTestBase {

	@Test
	public void badInputSendsNothingAndServerErrorsShow() throws Exception {
		initSdk();
		createAccount("player_1", "secret12", "elsewhere");
		sdk().login(game);
		Activity login = next();
		type(login, "xdsy_login_account", "ab");
		type(login, "xdsy_login_pass", "secret12");
		click(login, "xdsy_login_login");
		// A name that is too short is caught locally, before any request is made.
		assertEquals("用户名格式错误,正确格式:3-18位字母数字或下划线！", toast());
		assertNull("no request, no progress dialog", ShadowDialog.getLatestDialog());
		type(login, "xdsy_login_account", "player_1");
		type(login, "xdsy_login_pass", "12");
		click(login, "xdsy_login_login");
		assertEquals("密码格式错误,正确格式：6-20位字母数字！", toast());

		// A well-formed but wrong password reaches the server, whose error message comes back as
		// the toast.
		type(login, "xdsy_login_pass", "wrong123");
		click(login, "xdsy_login_login");
		waitUntil(() -> "用户名或密码错误".equals(toast()));
		// Pointing sdk.server at port 1 makes the next request fail to connect, which the screen
		// reports with a 请求失败 prefix. The test relies on the SDK reading this property for each
		// request.
		System.setProperty("sdk.server", "http://127.0.0.1:1");
		type(login, "xdsy_login_pass", "secret12");
		click(login, "xdsy_login_login");
		waitUntil(() -> toast().startsWith("请求失败:"));

		// Closing the login screen counts as cancel. idle destroys the finished activity, which
		// reports failure to the listener and releases isLoginLock so that a later login can
		// start.
		login.finish();
		idle();
		assertEquals("failed:取消登录", events.get(events.size() - 1));
		assertFalse(XDSdk.isLoginLock);
	}

	@Test
	public void rememberSeePasswordSavedAccountsAndOtherScreens() throws Exception {
		initSdk();
		createAccount("player_1", "secret12", "elsewhere");
		login("player_1", "secret12");
		// After a successful login the password is saved only in encrypted form. Even so, the
		// screen shows it in plain text the next time it opens.
		assertNotSavedInPlainText(game, "secret12");
		sdk().logout(game);
		assertEquals("logout", events.get(events.size() - 1));
		sdk().login(game);
		Activity login = next();
		EditText name = (EditText) view(login, "xdsy_login_account");
		EditText pwd = (EditText) view(login, "xdsy_login_pass");
		assertEquals("player_1", name.getText().toString());
		assertEquals("secret12", pwd.getText().toString());

		// Toggling remember writes to the SDK's prefs file straight away, not at login time.
		click(login, "xdsy_login_remember");
		assertFalse(login.getSharedPreferences(StatusCode.DATA_KEY, 0).getBoolean("remember", true));
		click(login, "xdsy_login_pass_see");
		assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		click(login, "xdsy_login_pass_see");
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

		// Both fields are cleared first, so that picking row 0 in the account popup is what fills
		// them back in. The pick also closes the popup.
		name.setText("");
		pwd.setText("");
		click(login, "xdsy_login_account_more");
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		ListView accounts = (ListView) popup.getContentView();
		accounts.performItemClick(null, 0, 0);
		assertEquals("player_1", name.getText().toString());
		assertEquals("secret12", pwd.getText().toString());
		assertFalse(popup.isShowing());

		// The register and find-password panels replace the manual-login panel within the same
		// activity, and goback returns to that panel before the next one opens.
		click(login, "xdsy_login_regist");
		assertTrue(view(login, "xdsy_register_line").isShown());
		assertFalse(view(login, "xdsy_login_manual_line").isShown());
		click(login, "xdsy_goback_login");
		click(login, "xdsy_login_findpass");
		assertTrue(view(login, "xdsy_findaccount_line").isShown());
		assertFalse(view(login, "xdsy_login_manual_line").isShown());
	}
}
