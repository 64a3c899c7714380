package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.rallator.sdk.XDSdk;
import com.rallator.sdk.tools.StatusCode;
import com.rallator.sdk.tools.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/**
 * Starts the SDK demo activity directly (it has no intent filter) under Robolectric, with the server
 * stand-in up and sdk.server set, prints what its screen holds, then taps each button that needs no
 * login and prints what it gives. Run: mvn -q test -Dtest=DemoStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class DemoStart {
	@Test
	public void run() throws Exception {
		SdkServer server = SdkServer.start(Tool.getConfig(RuntimeEnvironment.getApplication(), StatusCode.CONFIG_NAME_APPKEY));
		// The property must be set before the demo activity is created, because the demo starts
		// init by itself.
		System.setProperty("sdk.server", server.url());
		Activity demo = Robolectric.buildActivity(com.belvazo.activity.MainActivity.class).setup().get();
		waitForToast();
		// The buttons sit in the first child of the first child of the content view, so a change
		// to the demo layout breaks this.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			Button button = (Button) buttons.getChildAt(i);
			System.out.println("button: " + button.getText());
		}
		// These are the indices of the buttons that need no login.
		for (int i : new int[] { 4, 6, 10, 11, 0 }) {
			Button button = (Button) buttons.getChildAt(i);
			button.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// getNextStartedActivity takes the intent off the queue, so each tap reports only what
			// it started itself.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			System.out.println("tap " + button.getText() + " -> "
					+ (next != null ? "opens " + next.getComponent().getShortClassName() : ShadowToast.getTextOfLatestToast()));
		}
		server.stop();
	}

	private static void waitForToast() throws InterruptedException {
		// This waits up to 300 rounds of 10 ms and needs both a toast and hasInit.
		for (int i = 0; i < 300 && (ShadowToast.getTextOfLatestToast() == null || !XDSdk.hasInit); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
	}
}
