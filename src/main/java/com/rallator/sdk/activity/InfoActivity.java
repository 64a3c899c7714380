/*
 * Shows a notice whose only action leads back to the game. The button and the back key both pass
 * the login saved in shared preferences to XDSdk's user listener, close the screen and ask
 * InterTool for the float parameters.
 */
package com.rallator.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.rallator.sdk.XDSdk;
import com.rallator.sdk.tools.Helper;
import com.rallator.sdk.tools.InterTool;
import com.rallator.sdk.tools.StatusCode;
import com.rallator.sdk.tools.ToastTool;

/**
 * The bind notice after login (type 2, the only type shown). Going back to the game completes the
 * login from the saved uid, login_tstamp and login_sign.
 */
public class InfoActivity extends Activity {

	public static void show(Context context, int type) {
		context.startActivity(new Intent(context, InfoActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Helper.getLayoutId(this, "xdsy_activity_info"));
		findViewById(Helper.getResId(this, "xdsy_account_backtogame")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toGame();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toGame();
			// The key is consumed, so the default back handling cannot close the screen without
			// answering the listener.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void toGame() {
		SharedPreferences sharedPreferences = getSharedPreferences(StatusCode.DATA_KEY, MODE_PRIVATE);
		if (XDSdk.userListener != null) {
			// Missing keys give uid 0, login_tstamp 0 and an empty sign.
			XDSdk.userListener.onLoginSuccess(sharedPreferences.getInt("uid", 0),
					sharedPreferences.getInt("login_tstamp", 0), sharedPreferences.getString("login_sign", ""));
			finish();
			InterTool.getInstance(this).getFloatParams(this);
		} else {
			// Without a listener the screen stays open and only a toast is shown.
			ToastTool.showToast(this, "程序发生未知错误，请退出游戏重新登录！", StatusCode.TOAST_SHOW_TIME);
		}
	}
}
