/*
 * REPLACEMENT of the resource downloader, written from its callers. The full resource pack is
 * fetched over HTTP from RES_URL (the sdk.server setting redirects it, as for the app's requests)
 * into files/lebian/full_res, in the background while the download is open, resuming where it
 * stopped. Progress in percent goes to the registered callback; finished means 100.
 */
package com.excelliance.lbsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LebianSdk {
	static final String RES_URL = "http://res.lebian.example/lebian/full_res";
	private static final String TAG = "LebianSdk";
	private static IDownloadProportionCallback progressCallback;
	private static Thread worker;

	public static boolean isDownloadFinished(Context context) {
		return proportion(context) == 100;
	}

	public static void getDownloadProportion(Context context, IDownloadProportionCallback callback) {
		progressCallback = callback;
	}

	public static void queryUpdate(Context context, IQueryUpdateCallback callback, String tag) {
		Log.i(TAG, "queryUpdate " + tag);
		callback.onUpdateResult(isDownloadFinished(context) ? 0 : 1);
	}

	public static void downloadFullRes(Context context) {
		start(context);
	}

	public static void openDownload(Context context) {
		start(context);
	}

	public static synchronized void closeDownload(Context context) {
		worker = null;
	}

	private static File file(Context context) {
		File dir = new File(context.getFilesDir(), "lebian");
		dir.mkdirs();
		return new File(dir, "full_res");
	}

	private static int proportion(Context context) {
		long total = context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getLong("total", 0);
		return total <= 0 ? 0 : (int) (file(context).length() * 100 / total);
	}

	private static synchronized boolean running(Thread thread) {
		return worker == thread;
	}

	private static synchronized void start(final Context context) {
		if (worker != null || isDownloadFinished(context)) {
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		worker = new Thread() {
			@Override
			public void run() {
				File file = file(context);
				try {
					String server = System.getProperty("sdk.server");
					URL url = new URL(server == null || server.isEmpty() ? RES_URL
							: server.replaceAll("/+$", "") + new URL(RES_URL).getFile());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestProperty("Range", "bytes=" + file.length() + "-");
					boolean resumed = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
					long total = (resumed ? file.length() : 0) + conn.getContentLengthLong();
					context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putLong("total", total).commit();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file, resumed);
					byte[] buffer = new byte[8192];
					int reported = -1;
					for (int n; running(this) && (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
						final int progress = proportion(context);
						if (progress != reported && progressCallback != null) {
							reported = progress;
							main.post(new Runnable() {
								@Override
								public void run() {
									progressCallback.onDownloadProportion(progress);
								}
							});
						}
					}
					out.close();
					in.close();
				} catch (IOException e) {
					Log.w(TAG, "download stopped: " + e.getMessage());
				}
				synchronized (LebianSdk.class) {
					if (worker == this) {
						worker = null;
					}
				}
			}
		};
		worker.start();
	}
}
