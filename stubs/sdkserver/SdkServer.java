/*
 * STAND-IN, not the real service. A plain HTTP server on 127.0.0.1 that plays both servers the app
 * talks to: the channel SDK's account and billing server (v3/...) and the platform server
 * (platform/...). Accounts, sessions, SMS codes, orders and reports live in memory. Its pay answer
 * is "not paid"; only a test's own call to markPaid marks an order paid. Point the app at it with
 * the system property sdk.server = url().
 */
package sdkserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SdkServer {
	/** How the next login answers identify_ask: 1 no check, 2 check offered, 3 check forced. */
	public volatile int identifyAsk = 1;
	/** How a pay of a user without a real name answers identify_ask (as above, 2 and 3 with a notice). */
	public volatile int payIdentifyAsk = 1;
	/** How the pay limit check answers money_ask: 1 may pay, 2 notice then pay, 3 notice and no pay. */
	public volatile int moneyAsk = 1;
	/** What init says of updates: 0 none, 1 offered, 2 forced, to updateVersion. */
	public volatile int update = 0;
	public volatile String updateVersion = "";

	/** Every role and statistics report received, as its path, a space and the JSON that was posted. */
	public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer http;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final byte[] aesKey;
	private final Gson gson = new Gson();
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, Account> sessions = new HashMap<String, Account>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Set<String> paidOrders = new HashSet<String>();
	private final Map<String, Account> platformTokens = new HashMap<String, Account>();
	private final List<String> platformOrderIds = new ArrayList<String>();
	private int nextUserId = 10001;
	private int nextOrder = 1;

	private static class Account {
		int userid;
		String username;
		String password;
		String device;
		String phone = "";
		boolean identified;
		/** True once a pay order of one of its sessions was answered as paid. */
		boolean paid;
		int tstamp;
		String sign;
	}

	/** Starts on a free port of 127.0.0.1; appKey is the package config's, which keys the password AES. */
	public static SdkServer start(String appKey) throws IOException {
		return new SdkServer(appKey);
	}

	private SdkServer(String appKey) throws IOException {
		aesKey = md5(appKey);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.setExecutor(executor);
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** A test's own call: the order whose custom parameter (the platform order id) is orderKey counts as paid. */
	public synchronized void markPaid(String orderKey) {
		paidOrders.add(orderKey);
	}

	/** Binds a phone to an account, as the bind screens of the account service would. */
	public synchronized void bindPhone(String username, String phone) {
		accounts.get(username).phone = phone;
	}

	/** Every login so far expires, as after a long time away. */
	public synchronized void expireLogins() {
		sessions.clear();
	}

	/** The SMS code last sent to phone, as the phone would show it; null when none. */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** The platform order ids made so far, oldest first. */
	public synchronized List<String> platformOrders() {
		return new ArrayList<String>(platformOrderIds);
	}

	private void handle(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		String path = exchange.getRequestURI().getPath();
		String text = body.toString("UTF-8");
		if (path.startsWith("/page/") || path.equals("/download")) {
			// The web pages that init names (agreement, service centre, ...): a plain page each.
			byte[] page = ("<html><body><h1>" + path.substring(path.lastIndexOf('/') + 1) + "</h1></body></html>")
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
			return;
		}
		if (path.equals("/lebian/full_res")) {
			sendPack(exchange);
			return;
		}
		Object answer;
		try {
			JsonObject request = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
			synchronized (this) {
				answer = answer(path, request, text);
			}
		} catch (RuntimeException e) {
			answer = fail(0, "bad request: " + e.getMessage());
		}
		byte[] out = (answer == null ? "" : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	/**
	 * The resource downloader's full resource pack: PACK_SIZE bytes, from the Range start that the
	 * request gives, sent at about 800 KB/s.
	 */
	private static void sendPack(HttpExchange exchange) throws IOException {
		String range = exchange.getRequestHeaders().getFirst("Range");
		int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
		if (from > 0) {
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (PACK_SIZE - 1) + "/" + PACK_SIZE);
		}
		exchange.sendResponseHeaders(from > 0 ? 206 : 200, PACK_SIZE - from);
		OutputStream out = exchange.getResponseBody();
		byte[] chunk = new byte[8192];
		try {
			for (int pos = from, n; pos < PACK_SIZE; pos += n) {
				n = Math.min(chunk.length, PACK_SIZE - pos);
				for (int i = 0; i < n; i++) {
					chunk[i] = (byte) ((pos + i) % 251);
				}
				out.write(chunk, 0, n);
				out.flush();
				Thread.sleep(10);
			}
			out.close();
		} catch (IOException | InterruptedException e) {
			exchange.close();
		}
	}

	public static final int PACK_SIZE = 256 * 1024;

	private Object answer(String path, JsonObject r, String text) {
		Account session = sessions.get(str(r, "token"));
		switch (path) {
		case "/v3/game/init": {
			Map<String, Object> data = new HashMap<String, Object>();
			for (String page : new String[] { "recommend_game_url", "gift_url", "activity_url", "bbs_url",
					"service_center_url", "agreement_url", "message_center_url", "last_message_url" }) {
				data.put(page, url() + "/page/" + page);
			}
			data.put("tel", "400-000-0000");
			data.put("qq", "800000001");
			data.put("platform_service_qq", "800000002");
			data.put("hide_ltd", 0);
			data.put("update", update);
			data.put("update_version", updateVersion);
			data.put("update_notice", "新版本 " + updateVersion + " 已发布");
			data.put("update_url", url() + "/download");
			return ok(data);
		}
		case "/v3/user/deviceuser": {
			List<String> names = new ArrayList<String>();
			for (Account a : accounts.values()) {
				if (a.device.equals(str(r, "random_id"))) {
					names.add(a.username);
				}
			}
			return ok(Collections.singletonMap("accounts_list", names));
		}
		case "/v3/user/quickreg": {
			String name;
			do {
				name = "xd" + (100000 + random.nextInt(900000));
			} while (accounts.containsKey(name));
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("username", name);
			data.put("password", aes(Cipher.ENCRYPT_MODE, "p" + (10000000 + random.nextInt(90000000))));
			return ok(data);
		}
		case "/v3/user/register": {
			String name = str(r, "username");
			String password = aes(Cipher.DECRYPT_MODE, str(r, "password"));
			if (!name.matches("[A-Za-z0-9_]{3,18}") || !password.matches("[A-Za-z0-9]{6,20}")) {
				return fail(0, "用户名或密码格式错误");
			}
			if (accounts.containsKey(name)) {
				return fail(0, "该用户名已被注册");
			}
			Account a = new Account();
			a.userid = nextUserId++;
			a.username = name;
			a.password = password;
			a.device = str(r, "random_id");
			accounts.put(name, a);
			return login(a);
		}
		case "/v3/user/login": {
			Account a = accounts.get(str(r, "username"));
			if (a == null || !a.password.equals(aes(Cipher.DECRYPT_MODE, str(r, "password")))) {
				return fail(0, "用户名或密码错误");
			}
			return login(a);
		}
		case "/v3/user/smsnologin": {
			if (byPhone(str(r, "phone")) == null) {
				return fail(0, "该手机号未绑定帐号");
			}
			smsCodes.put(str(r, "phone"), String.valueOf(100000 + random.nextInt(900000)));
			return ok(null);
		}
		case "/v3/user/resetpassnologin": {
			Account a = byPhone(str(r, "phone"));
			if (a == null || !str(r, "sms_code").equals(smsCodes.get(str(r, "phone")))) {
				return fail(0, "验证码错误");
			}
			smsCodes.remove(str(r, "phone"));
			a.password = aes(Cipher.DECRYPT_MODE, str(r, "new_password"));
			return ok(Collections.singletonMap("username", a.username));
		}
		default:
			break;
		}
		if (path.startsWith("/platform/")) {
			return platform(path, r, text);
		}
		if (!path.startsWith("/v3/")) {
			return null;
		}
		// Every other v3 path is for a logged-in user; errno 2 says the login has expired.
		if (session == null) {
			return fail(2, "登录已过期，请重新登录");
		}
		switch (path) {
		case "/v3/user/checkdatastate": {
			Map<String, Object> data = new HashMap<String, Object>();
			for (String key : new String[] { "recommand_time", "last_news", "last_gift", "last_message",
					"last_service_message" }) {
				data.put(key, session.tstamp);
			}
			return ok(data);
		}
		case "/v3/user/playerinfo":
			reports.add(path + " " + text);
			return ok(null);
		case "/v3/user/setidcard":
			if (str(r, "true_name").isEmpty() || !str(r, "id_card").matches("\\d{17}[0-9Xx]")) {
				return fail(0, "姓名或身份证号码错误");
			}
			session.identified = true;
			return ok(null);
		case "/v3/pay/fcm/identify": {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("identify_ask", session.identified ? 1 : payIdentifyAsk);
			data.put("identify_msg", "根据国家规定，充值前请先完成实名认证");
			return ok(data);
		}
		case "/v3/pay/fcm/money": {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("money_ask", moneyAsk);
			data.put("money_msg", moneyAsk == 3 ? "您本月的充值已达上限" : "您本月的充值即将达到上限");
			return ok(data);
		}
		case "/v3/pay/order": {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("order_id", "XD" + (nextOrder++));
			boolean paid = paidOrders.contains(str(r, "custom_param"));
			data.put("status", paid ? 1 : 0);
			if (paid && session != null) {
				session.paid = true;
			}
			return ok(data);
		}
		default:
			return null;
		}
	}

	/** The platform server: init, the check of a channel login, orders, role and statistics reports. */
	private Object platform(String path, JsonObject r, String text) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("gid", str(r, "gid"));
		data.put("pid", str(r, "pid"));
		switch (path) {
		case "/platform/init":
			if (str(r, "appkey").isEmpty()) {
				return code(0, "appkey为空", null);
			}
			data.put("personal_url", url() + "/page/personal");
			return code(1, "ok", data);
		case "/platform/verifytoken": {
			JsonObject login = JsonParser.parseString(str(r, "pdata")).getAsJsonObject();
			for (Account a : accounts.values()) {
				if (String.valueOf(a.userid).equals(str(login, "puid")) && String.valueOf(a.tstamp).equals(str(login, "tstamp"))
						&& str(r, "ptoken").equals(a.sign)) {
					String token = "PT" + Long.toHexString(random.nextLong());
					platformTokens.put(token, a);
					data.put("token", token);
					return code(1, "ok", data);
				}
			}
			return code(0, "登录校验失败", null);
		}
		case "/platform/statistics":
			reports.add(path + " " + text);
			return code(1, "ok", null);
		default:
			break;
		}
		if (!platformTokens.containsKey(str(r, "token"))) {
			return code(0, "请先登录", null);
		}
		switch (path) {
		case "/platform/order":
			String moid = "MO" + (nextOrder++);
			platformOrderIds.add(moid);
			data.put("moid", moid);
			data.put("data", "");
			return code(1, "ok", data);
		case "/platform/role":
			reports.add(path + " " + text);
			return code(1, "ok", null);
		default:
			return null;
		}
	}

	private static Map<String, Object> code(int code, String msg, Object data) {
		Map<String, Object> answer = new HashMap<String, Object>();
		answer.put("code", code);
		answer.put("msg", msg);
		answer.put("data", data);
		return answer;
	}

	private Object login(Account a) {
		a.tstamp = (int) (System.currentTimeMillis() / 1000);
		a.sign = hex(md5(a.userid + ":" + a.tstamp + ":" + Base64.getEncoder().encodeToString(aesKey)));
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		sessions.put(token, a);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("userid", a.userid);
		data.put("phone", a.phone);
		data.put("qq", "");
		data.put("token", token);
		data.put("is_pay_user", a.paid ? 1 : 0);
		data.put("tstamp", a.tstamp);
		data.put("sign", a.sign);
		data.put("identify_status", a.identified ? 1 : 0);
		data.put("identify_ask", identifyAsk);
		data.put("identify_msg", "根据国家规定，游戏用户需进行实名认证");
		return ok(data);
	}

	private Account byPhone(String phone) {
		for (Account a : accounts.values()) {
			if (!phone.isEmpty() && phone.equals(a.phone)) {
				return a;
			}
		}
		return null;
	}

	private static Map<String, Object> ok(Object data) {
		Map<String, Object> answer = new HashMap<String, Object>();
		answer.put("errno", 1);
		answer.put("msg", "ok");
		answer.put("data", data);
		return answer;
	}

	private static Map<String, Object> fail(int errno, String msg) {
		Map<String, Object> answer = new HashMap<String, Object>();
		answer.put("errno", errno);
		answer.put("msg", msg);
		return answer;
	}

	private static String str(JsonObject r, String key) {
		return r.has(key) && !r.get(key).isJsonNull() ? r.get(key).getAsString() : "";
	}

	/** The app's password AES: AES/ECB/PKCS5Padding under the MD5 of the appKey, Base64. */
	private String aes(int mode, String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(aesKey, "AES"));
			if (mode == Cipher.ENCRYPT_MODE) {
				return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
			}
			return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalArgumentException("password not readable");
		}
	}

	private static byte[] md5(String text) {
		try {
			return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
