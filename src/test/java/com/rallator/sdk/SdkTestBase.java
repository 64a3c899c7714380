package com.rallator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.view.View;
import android.widget.TextView;

import com.rallator.sdk.bean.PaymentInfo;
import com.rallator.sdk.fragment.LoginFrame;
import com.rallator.sdk.inter.UserCallBackListener;
import com.rallator.sdk.tools.AESHelper;
import com.rallator.sdk.tools.Helper;
import com.rallator.sdk.tools.HttpTool;
import com.rallator.sdk.tools.InterTool;
import com.rallator.sdk.tools.StatusCode;
import com.rallator.sdk.tools.Tool;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Permission;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import sdkserver.SdkServer;

/** Starts the server stand-in, points sdk.server at it and clears the SDK's static state. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	/**
	 * The local SdkServer for this test, started with the app key read from the SDK config.
	 */
	protected SdkServer server;
	/**
	 * A plain activity that acts as the game and is passed to every SDK call as its context.
	 */
	protected Activity game;
	/** What the SDK's listeners were told, in order. */
	protected final List<String> events = new ArrayList<String>();
	/**
	 * Controllers created by next(), kept so that idle() can carry finished ones through to
	 * destroy.
	 */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() throws Exception {
		// Static singletons and flags outlive a test within the same JVM. They are reset here so
		// that one test's init, login or float view cannot leak into the next.
		XDSdk.instance = null;
		InterTool.instance = null;
		XDSdk.hasInit = XDSdk.isLogin = XDSdk.isLoginLock = XDSdk.isPayLock = XDSdk.isShake = false;
		XDSdk.userListener = null;
		XDSdk.mFloatView = null;
		InterTool.list.clear();
		LoginFrame.more = true;
		// Removing the provider before adding it replaces the one from the previous test. The
		// constructor also clears KEYS, so keys never carry over between tests.
		Security.removeProvider(TestKeyStore.NAME);
		Security.addProvider(new TestKeyStore());
		game = Robolectric.buildActivity(Activity.class).setup().get();
		server = SdkServer.start(Tool.getConfig(game, StatusCode.CONFIG_NAME_APPKEY));
		// Tests may overwrite this property, for example to an unreachable port, and stopServer
		// clears it.
		System.setProperty("sdk.server", server.url());
	}

	@After
	public void stopServer() {
		System.clearProperty("sdk.server");
		server.stop();
	}

	/** Runs the main looper, then destroys the activities that finished, as the system would. */
	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		// The loop iterates over a copy because finished controllers are removed from started
		// inside it.
		for (ActivityController<?> controller : new ArrayList<ActivityController<?>>(started)) {
			if (controller.get().isFinishing()) {
				started.remove(controller);
				controller.pause().stop().destroy();
			}
		}
		// The second idle runs work that the destroy calls posted, such as listener notices sent
		// from onDestroy.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times with 10 ms sleeps, about 5 seconds plus looper time, so background
		// HTTP threads can post their results. The final check fails with the message timed out.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	protected XDSdk sdk() {
		return XDSdk.getInstance(game);
	}

	/** initSdk and setUserListener as the channel facade makes them; waits for init's answer. */
	protected void initSdk() throws InterruptedException {
		sdk().initSdk(game, StatusCode.PORTRAIT, (code, msg) -> events.add("init:" + code));
		sdk().setUserListener(game, new UserCallBackListener() {
			@Override
			public void onLoginSuccess(int uid, int tstamp, String sign) {
				events.add("login:" + uid);
			}

			@Override
			public void onLoginFailed(String msg) {
				events.add("failed:" + msg);
			}

			@Override
			public void onLogout() {
				events.add("logout");
			}
		});
		waitUntil(() -> events.stream().anyMatch(e -> e.startsWith("init:")));
	}

	/** Waits for the next activity start and creates that activity, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next() throws Exception {
		// peek waits without consuming the intent. get then removes it, so the next call sees the
		// following start.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// An implicit intent has no component, so the class name comes from the package manager's
		// resolution of the intent.
		String name = intent.getComponent() != null ? intent.getComponent().getClassName()
				: RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		Class<T> type = (Class<T>) Class.forName(name);
		// setup runs create, start and resume, so the returned activity is resumed and its views
		// can be clicked.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		idle();
		return controller.get();
	}

	/** The controller of an activity that next() created. */
	protected ActivityController<?> controllerOf(Activity activity) {
		// Matches by identity and returns null for any activity that next() did not create.
		for (ActivityController<?> controller : started) {
			if (controller.get() == activity) {
				return controller;
			}
		}
		return null;
	}

	/** The float view's icon in the activity's window, or null. */
	protected static View floatIcon(Activity activity) {
		// The float view is added straight to the window manager rather than to the content view.
		// It is therefore found among the shadow's window views by the icon's resource id.
		ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
		for (View view : windows.getViews()) {
			if (view.getId() == Helper.getResId(activity, "xdsy_float_view_icon_imageView")) {
				return view;
			}
		}
		return null;
	}

	protected static View view(Activity activity, String name) {
		return activity.findViewById(Helper.getResId(activity, name));
	}

	protected static void type(Activity activity, String name, String text) {
		((TextView) view(activity, name)).setText(text);
	}

	/**
	 * Each click is followed by idle, so handlers posted by the click run before the asserts.
	 */
	protected void click(Activity activity, String name) {
		view(activity, name).performClick();
		idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs action, which must end the process with System.exit(0); the exit is caught. */
	protected static void expectExit(Runnable action) {
		// A SecurityManager that throws on exit turns System.exit into an exception that can be
		// caught. checkPermission allows everything else, and the old manager is restored even if
		// the test fails.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			action.run();
			fail("no System.exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
	}

	/** An account made through the server's register path, as if from the device randomId. */
	protected void createAccount(String name, String password, String randomId) throws Exception {
		// The password is encrypted with the SDK's AESHelper and the game's prefs before it is
		// posted, so the server holds it in the same form an SDK-sent password would have.
		String encrypted = AESHelper.encrypt(password, game, game.getSharedPreferences(StatusCode.DATA_KEY, 0));
		HttpTool.post("http://x/v3/user/register", "{\"username\":\"" + name + "\",\"password\":\"" + encrypted
				+ "\",\"random_id\":\"" + randomId + "\"}");
	}

	/** XDSdk.pay of 60元宝 for 6.00元, with moid as the custom parameter, as the channel facade makes it. */
	protected void pay(String moid) {
		PaymentInfo info = new PaymentInfo();
		// The amount is 600 in hundredths, which is 6.00元. At a ratio of 10 per yuan that buys 6 ×
		// 10 = 60, which matches the count.
		info.setAmount(600);
		info.setCount(60);
		info.setItemName("60元宝");
		info.setRatio(10);
		info.setCustomParam(moid);
		sdk().pay(game, info, (code, msg) -> events.add("pay:" + code));
	}

	/** Opens the login screen through XDSdk.login and logs in there; waits for a listener call or a next screen. */
	protected void login(String name, String password) throws Exception {
		sdk().login(game);
		Activity login = next();
		type(login, "xdsy_login_account", name);
		type(login, "xdsy_login_pass", password);
		// Counting events before the click lets the wait end on any new listener event, or on a
		// new screen when the login is held back, as with InfoActivity.
		int before = events.size();
		click(login, "xdsy_login_login");
		waitUntil(() -> events.size() > before
				|| shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
	}

	/** The saved password and account list hold password only encrypted. */
	protected static void assertNotSavedInPlainText(Activity activity, String password) {
		// Both the saved password and the account list are checked. A missing key reads as an
		// empty string and passes.
		SharedPreferences preferences = activity.getSharedPreferences(StatusCode.DATA_KEY, 0);
		assertFalse(preferences.getString("password", "").contains(password));
		assertFalse(preferences.getString("userlist", "").contains(password));
	}

	/** Robolectric has no Android Keystore: this in-memory one stands in for it in the tests. */
	public static class TestKeyStore extends Provider {
		/**
		 * The provider is registered under this name, so lookups for a KeyStore or an AES
		 * KeyGenerator from that provider find Store and Generator.
		 */
		static final String NAME = "AndroidKeyStore";
		/**
		 * Keys by alias, shared by Generator and Store. The map is static so that a key made
		 * through one class can be read through the other.
		 */
		static final Map<String, Key> KEYS = new HashMap<String, Key>();

		TestKeyStore() {
			super(NAME, 1.0, "in-memory Android Keystore for tests");
			KEYS.clear();
			put("KeyStore." + NAME, Store.class.getName());
			put("KeyGenerator.AES", Generator.class.getName());
		}
	}

	public static class Generator extends KeyGeneratorSpi {
		private String alias;

		@Override
		protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
			// Only the alias from the KeyGenParameterSpec is kept, and the other parameters are
			// ignored.
			alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
		}

		@Override
		protected void engineInit(SecureRandom random) {
		}

		@Override
		protected void engineInit(int keysize, SecureRandom random) {
		}

		@Override
		protected SecretKey engineGenerateKey() {
			// Each key is a fresh random 256-bit AES key stored under the alias from the last
			// engineInit, so an init with a spec must come before generation.
			byte[] bytes = new byte[32];
			new SecureRandom().nextBytes(bytes);
			SecretKey key = new SecretKeySpec(bytes, "AES");
			TestKeyStore.KEYS.put(alias, key);
			return key;
		}
	}

	public static class Store extends KeyStoreSpi {
		@Override
		public Key engineGetKey(String alias, char[] password) {
			// The password is ignored, and an unknown alias gives null.
			return TestKeyStore.KEYS.get(alias);
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			return TestKeyStore.KEYS.containsKey(alias);
		}

		@Override
		public void engineLoad(InputStream stream, char[] password) {
		}

		/**
		 * No certificates or creation dates are kept, so these methods answer null.
		 */
		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			return null;
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			return null;
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			return null;
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
			TestKeyStore.KEYS.put(alias, key);
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
			// Only Key objects can be stored, so raw key bytes and certificates throw.
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineDeleteEntry(String alias) {
			TestKeyStore.KEYS.remove(alias);
		}

		@Override
		public Enumeration<String> engineAliases() {
			return Collections.enumeration(TestKeyStore.KEYS.keySet());
		}

		@Override
		public int engineSize() {
			return TestKeyStore.KEYS.size();
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			return engineContainsAlias(alias);
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			return false;
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			return null;
		}

		@Override
		public void engineStore(OutputStream stream, char[] password) {
		}
	}
}
