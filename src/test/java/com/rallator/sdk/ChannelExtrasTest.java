/*
 * Drives the SDK under Robolectric against the local SdkServer that SdkTestBase starts. It covers
 * what happens around init and login rather than the login form itself: accounts tied to the
 * device id, the optional and forced update dialogs, role reporting and an expired session, the
 * InfoActivity screen, and the float icon's pause, switch-account and shake behaviour. Each test
 * starts from the static state SdkTestBase resets and calls XDSdk methods. It then pumps the main
 * looper through waitUntil, next or click until the listener events, toasts, dialogs or window
 * views it checks appear.
 */
package com.rallator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.rallator.sdk.activity.InfoActivity;
import com.rallator.sdk.bean.SerInfo;
import com.rallator.sdk.tools.Helper;
import com.rallator.sdk.tools.StatusCode;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** Init extras, the bind notice, the float view and the exit dialog. */
public class ChannelExtrasTest extends SdkTestBase {

	@Test
	public void firstStartFetchesTheDeviceAccounts() throws Exception {
		// The account is registered with random_id device-1, and the same id is written to prefs
		// before init. Init is then expected to fetch that device's accounts and fill userlist and
		// name from them.
		createAccount("old_player", "secret12", "device-1");
		SharedPreferences prefs = game.getSharedPreferences(StatusCode.DATA_KEY, 0);
		prefs.edit().putString("random_id", "device-1").commit();
		initSdk();
		// userlist appearing is the sign that the background fetch finished, and asserting name
		// any earlier would race that request.
		waitUntil(() -> prefs.getString("userlist", null) != null);
		assertEquals("old_player", prefs.getString("name", ""));
		sdk().login(game);
		Activity login = next();
		assertEquals("old_player", ((TextView) view(login, "xdsy_login_account")).getText().toString());
		// With an account list saved, the more arrow beside the name field is expected to be
		// visible.
		assertEquals(View.VISIBLE, view(login, "xdsy_login_account_more").getVisibility());
	}

	@Test
	public void updateDialogOffersOrForcesTheNewVersion() throws Exception {
		// With update set to 1, the server offers version 2.0. The dialog shows while init is
		// still pending, so hasInit stays false until the user answers it.
		server.update = 1;
		server.updateVersion = "2.0";
		sdk().initSdk(game, StatusCode.PORTRAIT, (code, msg) -> events.add("init:" + code));
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offered = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(offered).getTitle().toString());
		assertFalse(XDSdk.hasInit);
		// Declining the offered update lets init finish with code 1, which is the only event so
		// far.
		offered.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("init:1", events.get(0));

		// With update set to 2, the update is forced. The dialog hides its negative button, so
		// downloading is the only choice left.
		server.update = 2;
		sdk().initSdk(game, StatusCode.PORTRAIT, (code, msg) -> events.add("init:" + code));
		// The wait compares against the first dialog because getLatestAlertDialog keeps returning
		// it until a new dialog shows.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != offered);
		AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Accepting the forced update only shows the download address by toast. Init never
		// completes, so events still holds just init:1 from the first run.
		assertEquals("请用浏览器打开 " + server.url() + "/download 下载新版本", toast());
		assertFalse(XDSdk.hasInit);
		assertEquals(1, events.size());
	}

	@Test
	public void roleInfoReachesServerAndAnExpiredLoginLogsOut() throws Exception {
		createAccount("player_1", "secret12", "elsewhere");
		initSdk();
		login("player_1", "secret12");
		SerInfo role = new SerInfo();
		role.setRoleId("R1");
		role.setServerId(7);
		role.setServerName("S7");
		role.setGameRole("hero");
		role.setRoleLevel(3);
		sdk().passSerInfo(game, role);
		// passSerInfo reports in the background. The server records each request as its path
		// followed by its body, which the next two asserts read.
		waitUntil(() -> server.reports.size() == 1);
		assertTrue(server.reports.get(0).startsWith("/v3/user/playerinfo "));
		assertTrue(server.reports.get(0).contains("\"role_name\":\"hero\""));

		// After expireLogins, the same report gets an expired answer, and the SDK shows a dialog
		// instead of failing silently.
		server.expireLogins();
		sdk().passSerInfo(game, role);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录已过期", shadowOf(expired).getTitle().toString());
		// The dialog is built on the game activity itself and does not finish it. Confirming the
		// dialog reports logout through the user listener.
		assertSame(game, ((ContextWrapper) expired.getContext()).getBaseContext());
		assertFalse(game.isFinishing());
		expired.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("logout", events.get(events.size() - 1));
	}

	@Test
	public void bindNoticeAfterLoginCompletesTheLoginOnBackToGame() throws Exception {
		initSdk();
		sdk().login(game);
		Activity login = next();
		// Registering a fresh name logs in at once as uid 10001. Logging that account in again
		// then opens InfoActivity, and onLoginSuccess is held back until the back-to-game button
		// is pressed.
		click(login, "xdsy_login_regist");
		type(login, "xdsy_regist_account", "new_player");
		type(login, "xdsy_regist_pass", "secret12");
		click(login, "xdsy_regist_confirm");
		waitUntil(() -> events.contains("login:10001"));
		sdk().logout(game);
		login("new_player", "secret12");
		Activity info = next();
		assertTrue(info instanceof InfoActivity);
		click(info, "xdsy_account_backtogame");
		assertEquals("login:10001", events.get(events.size() - 1));
		// The float view is created only after the login is delivered, so the test waits on
		// XDSdk.mFloatView.
		waitUntil(() -> XDSdk.mFloatView != null);

		// markPaid makes order M1 read as paid. pay starts two screens in turn, and clicking the
		// pay button on the second one ends with code 10.
		server.markPaid("M1");
		pay("M1");
		next();
		click(next(), "xdsy_pay_btn");
		waitUntil(() -> events.contains("pay:10"));
		sdk().logout(game);
		login("new_player", "secret12");
		assertTrue("a paying account without a phone sees the bind notice", next() instanceof InfoActivity);
	}

	@Test
	public void floatViewFollowsPauseSwitchesAccountAndComesBackOnShake() throws Exception {
		// An accelerometer is registered with the shadow SensorManager before login, so the SDK
		// has a sensor to listen on for the shake.
		SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		createAccount("player_1", "secret12", "elsewhere");
		initSdk();
		login("player_1", "secret12");
		waitUntil(() -> floatIcon(game) != null);
		// onPause hides the float icon and onResume shows it again, while the icon stays attached
		// to the game window in between.
		sdk().onPause();
		assertEquals(View.GONE, floatIcon(game).getVisibility());
		sdk().onResume();
		assertEquals(View.VISIBLE, floatIcon(game).getVisibility());

		floatIcon(game).performClick();
		// Item 1 of the float menu removes the icon from the window. A reading of 20 on x, against
		// 9 on z, counts as a shake: it restores the icon and starts the vibrator.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertNull(floatIcon(game));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 20, 0, 9 }).build());
		assertNotNull(floatIcon(game));
		assertTrue(shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		floatIcon(game).performClick();
		// Item 0 logs out through the listener and removes the icon.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("logout", events.get(events.size() - 1));
		assertNull(floatIcon(game));
	}
}
