/*
 * Subclasses supply the colour and what happens next. The main-looper Handler posts the single
 * stop Runnable once in onCreate, and onDestroy removes it, so an activity destroyed within the
 * 1.5 seconds never calls onSqSplashStop.
 */
package com.sqsdk.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;

/** Shows getSqBackgroundColor() full screen, then calls onSqSplashStop() after a short delay. */
public abstract class SqSplashActivity extends Activity {
	private static final long SPLASH_MS = 1500;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable stop = new Runnable() {
		@Override
		public void run() {
			onSqSplashStop();
		}
	};

	public abstract int getSqBackgroundColor();

	public abstract void onSqSplashStop();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features that are
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View splash = new View(this);
		splash.setBackgroundColor(getSqBackgroundColor());
		setContentView(splash);
		handler.postDelayed(stop, SPLASH_MS);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(stop);
		super.onDestroy();
	}
}
