/*
 * Drives the demo MainActivity end to end against the fake server from SdkTestBase. Each test
 * starts the activity, taps its buttons by resource id, and fills in the SDK screens that open
 * with type and click. Results are read from the latest toast, from dialogs, from XDSdk's static
 * flags (hasInit, isLoginLock, isPayLock) and from the server's reports and orders. Most flows
 * need the channel's init to have answered, so tests wait for XDSdk.hasInit before login, exit or
 * statistics, and the pay and role tests first log in through startAndLogin. The button ids reuse
 * SDK resource names; what each button does is fixed by the test that taps it.
 */
package com.belvazo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belvazo.activity.MainActivity;
import com.rallator.sdk.R;
import com.rallator.sdk.SdkTestBase;
import com.rallator.sdk.XDSdk;
import com.rallator.sdk.activity.PayActivity;
import com.rallator.sdk.tools.Helper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The SDK demo app, started by an explicit intent as its users start it. */
public class DemoAppTest extends SdkTestBase {
	private Activity demo;

	/** Starts the demo activity by an explicit intent, as it has no intent filter. */
	private void start() throws Exception {
		// Static fields outlive a single test, so the core reference is cleared before every
		// start.
		BelvaZoCore.instance = null;
		game.startActivity(new Intent(game, MainActivity.class));
		// The activity the explicit intent just started becomes the demo under test.
		demo = next();
	}

	private void tap(int id) {
		// idle after the click runs the main-looper work the click posted, so the caller's
		// assertions see its toast or started activity.
		demo.findViewById(id).performClick();
		idle();
	}

	/** Starts the demo and taps login, once the channel's init has answered. */
	private Activity openLogin() throws Exception {
		createAccount("player_1", "secret12", "elsewhere");
		start();
		// Tapping login before init answers only shows the init-first toast, as
		// serversDownShowTheInitFailureAndTheLoginThatFollows checks, so the wait comes first.
		waitUntil(() -> XDSdk.hasInit);
		// In the demo this id carries the login button; the tap opens the login screen returned
		// below.
		tap(R.id.xdsy_changepass_back);
		Activity login = next();
		type(login, "xdsy_login_account", "player_1");
		return login;
	}

	private void startAndLogin() throws Exception {
		Activity login = openLogin();
		type(login, "xdsy_login_pass", "secret12");
		click(login, "xdsy_login_login");
		// Success is judged by the login toast's prefix, since its token part differs on each run.
		waitUntil(() -> toast().startsWith("登陆成功"));
	}

	@Test
	public void demoShowsTwelveButtonsAndInitCompletes() throws Exception {
		start();
		// The twelve buttons sit two view levels below the content view; the cast chain fixes that
		// layout depth.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
		buttons = (ViewGroup) buttons.getChildAt(0);
		assertEquals(12, buttons.getChildCount());
		for (int i = 0; i < 12; i++) {
			assertTrue(((Button) buttons.getChildAt(i)).getText().length() > 0);
		}
		// Both waits poll, so the init toast and the flag may arrive in either order.
		waitUntil(() -> "初始化完成".equals(toast()));
		waitUntil(() -> XDSdk.hasInit);
	}

	@Test
	public void serversDownShowTheInitFailureAndTheLoginThatFollows() throws Exception {
		// Port 1 on the loopback address has no listener, so every request fails and init reports
		// failure.
		System.setProperty("sdk.server", "http://127.0.0.1:1");
		start();
		waitUntil(() -> "初始化失败".equals(toast()));
		tap(R.id.xdsy_changepass_back);
		// After a failed init the login tap gives only this toast and opens no screen.
		assertEquals("请先初始化", toast());
	}

	@Test
	public void loginWithEmptyPasswordIsRefusedThenValidLoginIsCheckedByPlatform() throws Exception {
		Activity login = openLogin();
		type(login, "xdsy_login_pass", "");
		click(login, "xdsy_login_login");
		// The empty password is refused with the 6-to-20 letters-and-digits message, and the same
		// screen stays open for the second attempt.
		assertEquals("密码格式错误,正确格式：6-20位字母数字！", toast());
		type(login, "xdsy_login_pass", "secret12");
		click(login, "xdsy_login_login");
		waitUntil(() -> toast().startsWith("登陆成功"));
		// e.g. "登陆成功:\n token:PTa1b2\n gid:1001\n pid:1" matches: a token starting with PT, then
		// gid 1001 and pid 1 from the demo's settings.
		assertTrue(toast().matches("登陆成功:\n token:PT\\w+\n gid:1001\n pid:1"));
		assertFalse("the closed login screen released the lock", XDSdk.isLoginLock);
	}

	@Test
	public void changeAccountLogsOutAndLogsInAgain() throws Exception {
		startAndLogin();
		// The change-account tap logs out and opens the login screen again; login is then clicked
		// without typing anything.
		tap(R.id.xdsy_changepass_submit);
		Activity login = next();
		click(login, "xdsy_login_login");
		waitUntil(() -> toast().startsWith("主动切换账号成功"));
	}

	@Test
	public void floatViewSwitchOpensLoginAndAnswersTheSwitchAccountListener() throws Exception {
		createAccount("player_2", "secret34", "elsewhere");
		startAndLogin();
		String first = toast();
		waitUntil(() -> floatIcon(demo) != null);
		// Tapping the float icon opens a list dialog; item 0 is the entry that leads to the login
		// screen.
		floatIcon(demo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity login = next();
		type(login, "xdsy_login_account", "player_2");
		type(login, "xdsy_login_pass", "secret34");
		click(login, "xdsy_login_login");
		waitUntil(() -> toast().startsWith("悬浮窗切换账号成功"));
		// (?s) lets . span the toast's line breaks, so the whole toast is replaced by the word
		// characters after "token:", e.g. "...token:PTx9\n gid..." gives "PTx9".
		String token = toast().replaceAll("(?s).*token:(\\w+).*", "$1");
		assertTrue(toast().matches("悬浮窗切换账号成功:\n token:PT\\w+\n gid:1001\n pid:1"));
		// The first login's toast does not contain the new token, so the switch produced a new
		// session.
		assertFalse(first.contains(token));
	}

	@Test
	public void bothPayButtonsPayThroughChannelUnpaidFailsPaidSucceeds() throws Exception {
		startAndLogin();
		tap(R.id.xdsy_changepass_name);
		next();
		// The first activity started after the tap is skipped; the second is the channel's pay
		// screen.
		Activity pay = next();
		assertTrue(pay instanceof PayActivity);
		assertEquals("元宝", ((TextView) view(pay, "xdsy_pay_name")).getText().toString());
		// The demo's amount is shown in yuan with two decimals.
		assertEquals("6.00元", ((TextView) view(pay, "xdsy_pay_amount")).getText().toString());
		click(pay, "xdsy_pay_btn");
		// The unpaid order fails; the "payment not completed" toast was shown on the way, and the
		// pay lock is released so the second button can pay.
		waitUntil(() -> "支付失败".equals(toast()));
		assertTrue(ShadowToast.showedToast("支付未完成"));
		assertFalse(XDSdk.isPayLock);

		tap(R.id.xdsy_account_changepass);
		next();
		pay = next();
		// Index 1 is the second button's order, since the unpaid first order holds index 0; it is
		// marked paid before the click so the check succeeds.
		server.markPaid(server.platformOrders().get(1));
		click(pay, "xdsy_pay_btn");
		waitUntil(() -> "成功发起充值请求(充值结果以服务端为准)".equals(toast()));
	}

	@Test
	public void retiredButtonsSayRetired() throws Exception {
		start();
		tap(R.id.xdsy_changepass_curpass);
		// Each retired button only shows the deprecated-interface toast.
		assertEquals("该接口已作废，不建议使用", toast());
		tap(R.id.xdsy_changepass_notice);
		assertEquals("该接口已作废，不建议使用", toast());
	}

	@Test
	public void exitAfterChannelInitAsksInTheChannelDialog() throws Exception {
		start();
		waitUntil(() -> XDSdk.hasInit);
		tap(R.id.xdsy_changepass_newpass);
		// Choosing continue in the channel's exit dialog leaves the demo running, so the back key
		// can open the dialog again.
		ShadowDialog.getLatestDialog().findViewById(Helper.getResId(demo, "xdsy_exit_continue")).performClick();
		assertFalse(demo.isFinishing());
		demo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		expectExit(() -> ShadowDialog.getLatestDialog().findViewById(Helper.getResId(demo, "xdsy_exit_exit")).performClick());
		assertTrue(demo.isFinishing());
	}

	@Test
	public void exitBeforeChannelInitAsksInTheGameDialog() throws Exception {
		start();
		waitUntil(() -> XDSdk.hasInit);
		// Clearing the flag by hand reproduces the state before init answered without a failing
		// server.
		XDSdk.hasInit = false; // as before the channel's init has answered
		demo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The newest dialog is the game's own alert, so the channel opened none.
		assertSame("the channel showed no dialog", ask, ShadowDialog.getLatestDialog());
		assertEquals("你确定退出游戏吗?", shadowOf(ask).getTitle().toString());
		// Here the positive button only closes the dialog and the demo keeps running; the negative
		// button is the one that exits, as the next step shows.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(ask.isShowing());
		assertFalse(demo.isFinishing());
		tap(R.id.xdsy_changepass_newpass);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		expectExit(() -> {
			confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			idle();
		});
		// After the exit, the demo's logout-complete toast tells the game to clean up.
		assertEquals("登出完成，请处理游戏逻辑(例如清理资源、退出游戏等)", toast());
	}

	@Test
	public void roleButtonsReachAccountAndPlatformServers() throws Exception {
		startAndLogin();
		tap(R.id.xdsy_last_mes_title);
		assertTrue(toast().startsWith("创建角色信息："));
		// The back and colse button ids carry the remaining two role actions; with create role,
		// the three actions send six reports.
		tap(R.id.xdsy_last_mes_back);
		tap(R.id.xdsy_last_mes_colse);
		assertTrue(toast().startsWith("角色升级信息："));
		waitUntil(() -> server.reports.size() == 6);
		String all = String.join("\n", server.reports);
		assertTrue(all.contains("\"type\":\"createRole\""));
		assertTrue(all.contains("\"type\":\"enterServer\""));
		assertTrue(all.contains("\"type\":\"levelUp\""));
		// The role reports carry the demo's zone id 1 as a number.
		assertTrue(all.contains("\"server_id\":1,"));
		// Exactly three of the six reports are account-server playerinfo posts.
		assertEquals(3, server.reports.stream().filter(r -> r.startsWith("/v3/user/playerinfo ")).count());
	}

	@Test
	public void statisticsReachThePlatformServer() throws Exception {
		start();
		waitUntil(() -> XDSdk.hasInit);
		tap(R.id.xdsy_last_mes_bar);
		// The toast echoes the key and values the demo submits.
		assertEquals("提交统计信息：key=consume values=特定数据格式", toast());
		waitUntil(() -> server.reports.size() == 1);
		// The single report goes to the platform's statistics path and carries the consume key.
		assertTrue(server.reports.get(0).startsWith("/platform/statistics "));
		assertTrue(server.reports.get(0).contains("\"key\":\"consume\""));
	}

	@Test
	public void appConfigShowsTheShippedSettings() throws Exception {
		start();
		tap(R.id.xdsy_last_mes_webview);
		// The demo's config toast shows gid 1001, pid 1 and its refer value.
		assertEquals("gid:1001 \npid:1\nrefer:sy37_shouqu", toast());
	}

	@Test
	public void lifecycleReachesChannelFloatViewHidesOnPauseShowsOnResume() throws Exception {
		startAndLogin();
		waitUntil(() -> floatIcon(demo) != null);
		ActivityController<?> controller = controllerOf(demo);
		controller.pause();
		// Pausing hides the channel's float icon without removing it.
		assertEquals(View.GONE, floatIcon(demo).getVisibility());
		controller.resume();
		assertEquals(View.VISIBLE, floatIcon(demo).getVisibility());
		controller.newIntent(new Intent("com.belvazo.MAIN"));
		controller.pause().stop().destroy();
		// After destroy the icon is gone altogether.
		assertNull("destroy reached the channel, which closed the float view", floatIcon(demo));
	}
}
