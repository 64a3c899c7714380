/*
 * Runs the packaged game end to end under Robolectric against a local SdkServer. It builds the
 * launcher's splash activity, lets two seconds of looper time pass so the splash starts its next
 * intent, and resolves that intent to the game's MainActivity. It then calls the game's public
 * methods in the order an engine would: Init, Login, server and role info, Pay, share, register
 * and update query. It prints the launcher and resolved names, the screen Login opened, a few
 * getter values and every log line under UnityPlayer.TAG, and it asserts nothing.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belvazo.msdk.api.sdk.ShouquSplashActivity;
import com.braronor.ylcs.sy37.MainActivity;
import com.rallator.sdk.XDSdk;
import com.rallator.sdk.tools.StatusCode;
import com.rallator.sdk.tools.Tool;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;

/**
 * Starts the game from its launcher under Robolectric, with the server stand-in up and sdk.server
 * set: the splash, then the activity that com.belvazo.MAIN resolves to. Then does the engine's part:
 * calls the activity's public methods as the engine would and prints the engine messages that come
 * back. Run: mvn -q test -Dtest=GameStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	@Test
	public void run() throws Exception {
		SdkServer server = SdkServer.start(Tool.getConfig(RuntimeEnvironment.getApplication(), StatusCode.CONFIG_NAME_APPKEY));
		System.setProperty("sdk.server", server.url());
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("launcher: " + launch.getComponent().getShortClassName());
		Robolectric.buildActivity(ShouquSplashActivity.class, launch).setup();
		// idleFor advances the looper clock by 2 seconds and runs delayed posts within that time.
		// The splash is expected to have started its next activity by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent main = shadowOf(app).getNextStartedActivity();
		// The splash's intent is resolved through the package manager, so the class that answers
		// is whatever the manifest maps it to.
		String name = app.getPackageManager().resolveActivity(main, 0).activityInfo.name;
		System.out.println("splash started " + main.getAction() + ", answered by " + name);
		MainActivity game = (MainActivity) Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main)
				.setup().get();
		game.Init();
		// Init answers in the background, so the loop polls up to 300 times at 10 ms each until
		// XDSdk.hasInit before calling Login.
		for (int i = 0; i < 300 && !XDSdk.hasInit; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		game.Login();
		game.SetServerInfo("7", "S7");
		// Runs the work posted by Login and SetServerInfo before the role info is sent.
		shadowOf(Looper.getMainLooper()).idle();
		game.SetRoleInfo(0, "R1", "hero", "5", "100", "guild", "2", "1700000000", "1700000100", "5");
		game.Pay("A1", "60元宝", "元宝", "ext", "R1", "hero", 5, 6, 10);
		game.ShareWx("title", "desc", "http://game.example", "http://game.example/a.png", 0);
		game.RegisterWithAccount("acc1");
		game.QueryUpdate("v1");
		// Fifty idle rounds of 10 ms give background requests from the calls above time to post
		// back before anything is printed.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		System.out.println("screen opened by Login: "
				+ shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getShortClassName());
		System.out.println("GetXGToken: " + game.GetXGToken() + ", GetCurrMixVolume: " + game.GetCurrMixVolume()
				+ ", GetCurrRingerNormal: " + game.GetCurrRingerNormal() + ", isDownloadFinished: " + game.isDownloadFinished());
		// Engine messages are read back from the log entries under UnityPlayer.TAG.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			System.out.println("engine <- " + item.msg);
		}
		server.stop();
	}
}
