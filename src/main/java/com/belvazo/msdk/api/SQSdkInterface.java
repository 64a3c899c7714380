/*
 * Declares the account, exit, role-report, lifecycle and intent calls, without login or pay;
 * Platform has public methods with these same signatures.
 */
package com.belvazo.msdk.api;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/** The platform calls that a channel adapter overrides. */
public interface SQSdkInterface {
	void changeAccount(Context context, SQResultListener changeAccountListener);

	void setBackToGameLoginListener(SQResultListener sqResultListener);

	void showExitDailog(Context context, SQResultListener exitListener);

	/**
	 * Platform's version clears its token and answers success at once with an empty Bundle.
	 */
	void logout(Context context, SQResultListener logoutListener);

	/**
	 * Platform maps the three role calls to the report types createRole, enterServer and levelUp.
	 */
	void creatRoleInfo(HashMap<String, String> hashMap);

	void submitRoleInfo(HashMap<String, String> hashMap);

	void upgradeRoleInfo(HashMap<String, String> hashMap);

	void onStart();

	void onRestart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void onNewIntent(Intent intent);

	void onActivityResult(int requestCode, int resultCode, Intent intent);
}
