/*
 * Drives the sy37 MainActivity through the methods the game engine calls (Init, Login, Pay,
 * SetRoleInfo and the device helpers) and checks what it sends back. Messages to the engine are
 * read from the Unity log tag, where each appears as "AndroidFunctionLinker.<method>: <payload>";
 * engine returns the newest payload for one method. Other results come from the fake server's
 * reports and orders, SharedPreferences, Robolectric's shadows of the audio, activity, telephony
 * and process services, and the activities started next. Flows that reach the channel first wait
 * for XDSdk.hasInit via startInitialised; the pay and role tests start from loggedIn.
 */
package com.braronor.ylcs.sy37;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.sdk.ShouquSplashActivity;
import com.rallator.sdk.SdkTestBase;
import com.rallator.sdk.XDSdk;
import com.rallator.sdk.tools.Helper;
import com.tencent.android.tpush.XGPushManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** The game activity, driven through its public methods as the engine drives it. */
public class GameActivityTest extends SdkTestBase {
	private MainActivity unity;

	/** A process memory reading, which Robolectric does not give by itself. */
	@Implements(ActivityManager.class)
	public static class ShadowMemoryActivityManager extends ShadowActivityManager {
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			// One entry is returned whatever pids are asked for; the three private-dirty fields
			// add to 1000 + 200 + 34 = 1234, the reading that test expects.
			Debug.MemoryInfo info = new Debug.MemoryInfo();
			info.dalvikPrivateDirty = 1000;
			info.nativePrivateDirty = 200;
			info.otherPrivateDirty = 34;
			return new Debug.MemoryInfo[] { info };
		}
	}

	private void start() {
		// The static core is cleared so that no state from an earlier test's activity carries
		// over.
		BelvaZoCore.instance = null;
		// setup() runs create, start and resume; idle then runs the work those steps posted.
		unity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
	}

	private void startInitialised() throws Exception {
		start();
		// Init answers asynchronously, so the flag is polled before anything that needs the
		// channel runs.
		unity.Init();
		waitUntil(() -> XDSdk.hasInit);
	}

	/** What the engine was last sent under method, or null. */
	private static String engine(String method) {
		String last = null;
		// Every matching entry overwrites last, so the newest message for the method wins.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.startsWith("AndroidFunctionLinker." + method + ": ")) {
				// The payload starts after the first ": ", so a payload that itself contains ": "
				// stays whole; e.g. "AndroidFunctionLinker.OnPayBackFailed: code:203;msg:支付失败"
				// gives "code:203;msg:支付失败", and a message with nothing after the colon gives "".
				last = item.msg.substring(item.msg.indexOf(": ") + 2);
			}
		}
		return last;
	}

	private void loginOnScreen() throws Exception {
		Activity login = next();
		type(login, "xdsy_login_account", "player_1");
		type(login, "xdsy_login_pass", "secret12");
		click(login, "xdsy_login_login");
	}

	private void loggedIn() throws Exception {
		createAccount("player_1", "secret12", "elsewhere");
		startInitialised();
		unity.Login();
		loginOnScreen();
		// The engine hears of the login only after the login screen succeeds, so its message is
		// polled.
		waitUntil(() -> engine("OnLoginSuccess") != null);
	}

	private WebView latestWebDialog() {
		// The web dialog's content view holds the WebView as its first child.
		return (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void initLoginAndChangeAccountAnswerTheEngine() throws Exception {
		createAccount("player_1", "secret12", "elsewhere");
		start();
		unity.Login();
		idle();
		// Login before Init is refused at once: three "none" fields, then the init-first message
		// with code 201 appended.
		assertEquals("none:none:none:请先初始化201", engine("OnloginFailed"));
		unity.Init();
		waitUntil(() -> engine("OnInitSuccess") != null);
		waitUntil(() -> XDSdk.hasInit);
		unity.Login();
		loginOnScreen();
		waitUntil(() -> engine("OnLoginSuccess") != null);
		// The engine gets the token, gid 1001, pid 1, then "null" and 0, joined by colons.
		assertTrue(engine("OnLoginSuccess").matches("PT\\w+:1001:1:null:0"));
		unity.ChangeAccount();
		idle();
		// ChangeAccount opens the login screen, and login is clicked there without typing
		// anything.
		click(next(), "xdsy_login_login");
		waitUntil(() -> engine("OnChangeAccountSuccess") != null);
		unity.ChangeAccount();
		idle();
		// Closing the login screen instead of logging in reports the change as failed, with code
		// 203.
		next().finish();
		idle();
		assertEquals("none:none:none:登录失败203", engine("OnChangeAccountFailed"));
	}

	@Test
	public void personalCentreAndWebPagesOpenInTheWebDialog() throws Exception {
		startInitialised();
		unity.SQPersonal();
		idle();
		// The personal centre loads the fake server's /page/personal page.
		assertEquals(server.url() + "/page/personal", shadowOf(latestWebDialog()).getLastLoadedUrl());
		unity.OpenWeb("http://news.example/today");
		idle();
		assertEquals("http://news.example/today", shadowOf(latestWebDialog()).getLastLoadedUrl());
	}

	@Test
	public void roleInfoWaitsForServerInfoThenReachesBothServers() throws Exception {
		loggedIn();
		unity.SetRoleInfo(0, "R1", "hero", "5", "100", "guild", "2", "1700000000", "1700000100", "5");
		// The sleep lets any background send run; no report appears while the server info is still
		// unset.
		idle();
		Thread.sleep(200);
		idle();
		assertTrue(server.reports.isEmpty());
		unity.SetServerInfo("7", "S7");
		// Once the server info is set, types 0, 1 and 2 give the three report kinds checked below,
		// two reports per call, six in all.
		for (int type = 0; type < 3; type++) {
			unity.SetRoleInfo(type, "R1", "hero", "5", "100", "guild", "2", "1700000000", "1700000100", "5");
		}
		waitUntil(() -> server.reports.size() == 6);
		String all = String.join("\n", server.reports);
		for (String type : new String[] { "createRole", "enterServer", "levelUp" }) {
			assertTrue(all.contains("\"type\":\"" + type + "\""));
		}
		// The level string "5" arrives as the number 5 under the key spelled "role_leve"; the
		// server id "7" arrives as 7.
		assertTrue(all.contains("\"role_leve\":5,"));
		assertTrue(all.contains("\"server_id\":7,"));
	}

	@Test
	public void payAnswersFailedWhenUnpaidAndSuccessWhenPaid() throws Exception {
		loggedIn();
		unity.SetServerInfo("7", "S7");
		unity.Pay("A1", "60元宝", "元宝", "ext", "R1", "hero", 5, 6, 10);
		idle();
		// The first activity started after Pay is skipped; the click goes to the second one, the
		// pay screen.
		next();
		click(next(), "xdsy_pay_btn");
		waitUntil(() -> engine("OnPayBackFailed") != null);
		// Failures reach the engine as "code:<code>;msg:<message>".
		assertEquals("code:203;msg:支付失败", engine("OnPayBackFailed"));
		unity.Pay("A2", "60元宝", "元宝", "ext", "R1", "hero", 5, 6, 10);
		idle();
		next();
		Activity pay = next();
		// The A2 order sits at index 1 because A1's order holds index 0; marking it paid before
		// the click lets the check succeed.
		server.markPaid(server.platformOrders().get(1));
		click(pay, "xdsy_pay_btn");
		waitUntil(() -> engine("OnPayBackSuccess") != null);
	}

	@Test
	public void shareToWeChatFailsWithoutItAndSucceedsWithIt() throws Exception {
		start();
		unity.ShareWx("title", "desc", "http://game.example", "http://game.example/a.png", 0);
		idle();
		// Without the WeChat package installed, sharing fails with code 203.
		assertEquals("微信分享失败code:203", engine("OnShareWXFailed"));
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = BelvaZoCore.WECHAT;
		shadowOf(unity.getPackageManager()).installPackage(wechat);
		unity.ShareWx("title", "desc", "http://game.example", "http://game.example/a.png", 0);
		idle();
		assertEquals("微信分享成功", engine("OnShareWXSuccess"));
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The share intent's text joins the description, the link and the image URL with single
		// spaces.
		assertEquals("desc http://game.example http://game.example/a.png", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void pushRegistersAtStartAndKeepsAccountTagsAndNotifications() throws Exception {
		start();
		String token = unity.GetXGToken();
		// The registration token is also sent to the engine at start.
		assertEquals(token, engine("OnXgRegisterSuc"));
		// Account, tags and notifications are all kept in this preferences file, so it is read
		// directly.
		SharedPreferences push = unity.getSharedPreferences(XGPushManager.PREFS, 0);
		unity.RegisterWithAccount("acc1");
		idle();
		assertEquals("acc1", push.getString("account", null));
		unity.UnRegisterAccount();
		assertNull(push.getString("account", null));
		unity.SetTag("t1");
		unity.SetTag("t2");
		unity.RemoveTag("t1");
		// Adding t1 and t2, then removing t1, leaves {t2}.
		assertEquals(new HashSet<String>(Arrays.asList("t2")), push.getStringSet("tags", null));

		SimpleDateFormat minute = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
		// The minute is taken before and after the calls, so a minute boundary crossed between
		// them still passes.
		String before = minute.format(new Date());
		unity.AddXGLocalNotification("T", "C", "20261224", "20", "30");
		unity.AddXGLocalNotification("T2", "C2", "", "20", "30");
		idle();
		String after = minute.format(new Date());
		String[] notes = push.getString("notes", "").split("\n");
		// Date "20261224", hour "20" and minute "30" are stored as 202612242030 in the second of
		// the four |-separated fields.
		assertEquals("1|202612242030|T|C", notes[0]);
		String time = notes[1].split("\\|")[1];
		assertTrue("an empty date keeps the default time", time.equals(before) || time.equals(after));
		unity.ClearLocalNotification();
		idle();
		// Clearing empties the stored notes to "".
		assertEquals("", push.getString("notes", ""));
	}

	@Test
	public void resourceDownloadRunsWhileOpenStopsOnCloseAndFinishes() throws Exception {
		start();
		unity.QueryUpdate("v1");
		idle();
		// QueryUpdate logs its result under the LeBian tag, and the progress stays -1 until the
		// download is opened.
		assertEquals("QueryUpdate Result:1", ShadowLog.getLogsForTag("LeBian").get(0).msg);
		assertEquals(-1, unity.getDownloadProgress());
		unity.openDownload();
		waitUntil(() -> unity.getDownloadProgress() > 0);
		unity.closeDownload();
		idle();
		Thread.sleep(200);
		idle();
		// Two readings 200 ms apart must match, so closing stopped the download short of 100.
		int stopped = unity.getDownloadProgress();
		Thread.sleep(200);
		idle();
		assertEquals(stopped, unity.getDownloadProgress());
		assertTrue(stopped < 100);
		assertFalse(unity.isDownloadFinished());
		unity.DownloadFillRes();
		// DownloadFillRes runs the download to 100 and marks it finished.
		waitUntil(() -> unity.getDownloadProgress() == 100);
		assertTrue(unity.isDownloadFinished());
	}

	@Test
	public void volumeKeysSyncStreamsAndRingerChangesReachTheEngine() throws Exception {
		start();
		AudioManager audio = (AudioManager) unity.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
		// With music at 3 and the call stream at its maximum, the mix volume reads 20.
		assertEquals(20, unity.GetCurrMixVolume());
		unity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		idle();
		// Volume up leaves music at 15 after the call stream was set to its maximum, and volume
		// down leaves it at 0 after the call stream was set to 0, so the keys sync music to the
		// call stream; each press also sends the engine an empty message.
		assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("", engine("OnClickVolumeUp"));
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
		unity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		idle();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("", engine("OnClickVolumeDown"));

		assertTrue(unity.GetCurrRingerNormal());
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertFalse(unity.GetCurrRingerNormal());
		// Robolectric does not send the ringer broadcast by itself, so the test sends it to reach
		// the activity's receiver.
		unity.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		idle();
		assertEquals("", engine("OnChangeRigerMode"));
	}

	@Test
	@Config(shadows = ShadowMemoryActivityManager.class)
	public void batteryMemoryAndProcessReadings() throws Exception {
		start();
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 50);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 200);
		unity.sendStickyBroadcast(battery);
		// Level 50 on a scale of 200 gives 50 × 100 / 200 = 25 percent, returned as the string
		// "25".
		assertEquals("25", unity.MonitorBatteryState());
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 0);
		unity.sendStickyBroadcast(battery);
		// A level of 0 in the replacing sticky broadcast gives the no-battery-info message instead
		// of a number.
		assertEquals("获取不到电池信息!", unity.MonitorBatteryState());

		// The shadow's three private-dirty values sum to 1234.
		assertEquals(1234, unity.getRunningAppProcessInfo());
		ActivityManager am = (ActivityManager) unity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 123456789L;
		shadowOf(am).setMemoryInfo(memory);
		assertEquals(123456789L, unity.getAvailableMemory());
		unity.onTrimMemory(15);
		// onTrimMemory(15), TRIM_MEMORY_RUNNING_CRITICAL, is passed to the engine as the string
		// "15".
		assertEquals("15", engine("OnLowMemoryWarning"));
	}

	@Test
	public void deviceIdClipboardKeysRestartAndImmersiveIcon() throws Exception {
		start();
		shadowOf((TelephonyManager) unity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		assertEquals("860000000000001", unity.getIMEI());
		unity.SetTextToClipboard("gift code 42");
		assertEquals("gift code 42", unity.GetClipboardText());
		unity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		List<ShadowLog.LogItem> unityLog = ShadowLog.getLogsForTag("Unity");
		// A menu key-up is injected into the engine; the log's last Unity entry names its key
		// code.
		assertEquals("injectEvent: " + KeyEvent.KEYCODE_MENU, unityLog.get(unityLog.size() - 1).msg);

		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.err is captured as UTF-8 so the Chinese log line can be matched, and the finally
		// block restores it even if the call throws.
		System.setErr(new PrintStream(printed, true, "UTF-8"));
		try {
			unity.YSDKImmersiveIconApiPerform("feature1");
			idle();
		} finally {
			System.setErr(err);
		}
		assertTrue(printed.toString("UTF-8").contains("开始调用：YSDKImmersiveIconApiPerform(feature1)"));
		// The call logs its start, and the missing class it looks up is printed as
		// ClassNotFoundException rather than thrown to the test.
		assertTrue(printed.toString("UTF-8").contains("ClassNotFoundException"));

		unity.restartApplication();
		// Restarting kills the process; the wait polls because the kill happens later.
		waitUntil(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(unity.isFinishing());
		Activity splash = next();
		assertTrue(splash instanceof ShouquSplashActivity);
		View content = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(Color.WHITE, ((ColorDrawable) content.getBackground()).getColor());
		// Two seconds of main-looper time pass the white splash's delay, after which MainActivity
		// starts again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(next() instanceof MainActivity);
	}

	@Test
	public void backKeyAfterChannelInitEndsThroughTheChannelDialog() throws Exception {
		startInitialised();
		unity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// After init the back key opens the channel's exit dialog, and its exit button finishes
		// the activity.
		expectExit(() -> ShadowDialog.getLatestDialog().findViewById(Helper.getResId(unity, "xdsy_exit_exit")).performClick());
		assertTrue(unity.isFinishing());
	}

	@Test
	public void backKeyBeforeChannelInitAsksAndTellsTheEngine() throws Exception {
		startInitialised();
		XDSdk.hasInit = false; // as before the channel's init has answered
		unity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		expectExit(() -> {
			// Before init, the back key shows the game's alert instead; its negative button exits
			// and sends the engine an empty back-key message.
			ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			idle();
		});
		assertEquals("", engine("SetPressBackKeyCodeEvt"));
	}

	@Test
	public void floatViewSwitchSendsBackToGameLoginThenChangeAccountLogsInDirectly() throws Exception {
		loggedIn();
		waitUntil(() -> floatIcon(unity) != null);
		floatIcon(unity).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The float view's switch entry sends the engine "1" to return to the game's login, and
		// opens no channel login screen.
		assertEquals("1", engine("BackToGameLoginEvt"));
		unity.ChangeAccount();
		idle();
		// A following ChangeAccount logs in directly on the channel's login screen.
		loginOnScreen();
		waitUntil(() -> engine("OnChangeAccountSuccess") != null);
	}
}
