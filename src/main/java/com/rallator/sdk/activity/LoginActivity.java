/*
 * Stacks three fragments in one container and switches between them by showing one and hiding the
 * rest. The screen uses the orientation saved in preferences.
 */
package com.rallator.sdk.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.rallator.sdk.XDSdk;
import com.rallator.sdk.fragment.FindAccountFrame;
import com.rallator.sdk.fragment.LoginFrame;
import com.rallator.sdk.fragment.RegisterFrame;
import com.rallator.sdk.tools.Helper;
import com.rallator.sdk.tools.StatusCode;

/**
 * The channel's login screen: login (0), register (1) and find password (2). XDSdk.login locks
 * itself while this is open; closing it releases the lock, and closing it without a login is a
 * failed login.
 */
public class LoginActivity extends FragmentActivity {
	/**
	 * New instances are made for each activity; their array positions are the indexes
	 * setCurFragment takes.
	 */
	private final Fragment[] fragments = { new LoginFrame(), new RegisterFrame(), new FindAccountFrame() };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SharedPreferences sharedPreferences = getSharedPreferences(StatusCode.DATA_KEY, MODE_PRIVATE);
		// Only a saved LANDSCAPE gives sensor landscape; a missing key or any other value gives
		// sensor portrait.
		setRequestedOrientation(sharedPreferences.getInt("ori", StatusCode.PORTRAIT) == StatusCode.LANDSCAPE
				? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		setContentView(Helper.getLayoutId(this, "xdsy_activity_login"));
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// All three are added once, so later switches only toggle visibility and each form keeps
		// its state.
		for (Fragment fragment : fragments) {
			transaction.add(Helper.getResId(this, "xdsy_login_content"), fragment);
		}
		transaction.commit();
		// A separate transaction, after the add is committed, shows index 0 and hides the others.
		setCurFragment(0);
	}

	/**
	 * An index outside 0 to 2 hides all three.
	 */
	public void setCurFragment(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				transaction.show(fragments[i]);
			} else {
				transaction.hide(fragments[i]);
			}
		}
		transaction.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The lock is released on every destroy, whether or not the login succeeded.
		XDSdk.isLoginLock = false;
		if (!XDSdk.isLogin && XDSdk.userListener != null) {
			XDSdk.userListener.onLoginFailed("取消登录");
		}
	}
}
