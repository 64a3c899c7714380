package com.rallator.sdk.tools;

import android.os.Handler;
import android.os.Looper;

import com.rallator.sdk.inter.HttpCallBackListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts JSON in the background. onHttpStart runs at once on the calling (main) thread, onHttpSuccess
 * or onHttpError later on the main thread. When the system property sdk.server is set (for example
 * http://127.0.0.1:8123), each request goes there instead of the scheme, host and port of its URL.
 */
public class HttpTool {
	private static HttpTool instance;

	public static HttpTool getInstance() {
		// Created on first use. The class keeps no per-request state.
		if (instance == null) {
			instance = new HttpTool();
		}
		return instance;
	}

	public void postJson(String url, String json, HttpCallBackListener listener) {
		postJson(0, url, json, listener);
	}

	public void postJson(final int requestCode, final String url, final String json,
			final HttpCallBackListener listener) {
		// Uses the main looper rather than the caller's, so results reach the main thread even
		// when postJson is called from another thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		// Called before the thread starts, on the caller's thread, so a loading dialog can open
		// first.
		listener.onHttpStart(requestCode);
		new Thread() {
			@Override
			public void run() {
				try {
					final String back = post(url, json);
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onHttpSuccess(requestCode, back);
						}
					});
				} catch (final IOException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onHttpError(requestCode, String.valueOf(e.getMessage()));
						}
					});
				}
			}
		}.start();
	}

	/** The URL that a request for url goes to, after the sdk.server setting. */
	public static String target(String url) throws IOException {
		String server = System.getProperty("sdk.server");
		if (server == null || server.isEmpty()) {
			return url;
		}
		return server.replaceAll("/+$", "") + new URL(url).getFile();
	}

	/** A blocking POST of body; the answer's text, or IOException for a failure or a status other than 200. */
	public static String post(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(target(url)).openConnection();
		// The limit is 10 s to connect and 10 s for each read. A timeout is an IOException.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try {
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
			// Only 200 passes. Any other status, other 2xx codes included, fails with "HTTP
			// <code>".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream back = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				back.write(buffer, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the answer declares.
			return back.toString("UTF-8");
		} finally {
			// Runs on every path, failures included.
			conn.disconnect();
		}
	}
}
