/*
 * Adapts the game-facing Sq API to XDSdk. Each public method fetches XDSdk.getInstance(activity)
 * afresh, converts Sq arguments into XDSdk beans (PaymentInfo, SerInfo, an orientation code) and
 * wraps the Sq listener in an XDSdk listener that turns XDSdk status codes into success or failure
 * calls. login and logout store their params string in fields that the listener wrapped by
 * setUserListener reads later, when XDSdk answers. Among the lifecycle hooks, only onResume,
 * onPause and onDestroy reach XDSdk.
 */
package com.sqsdk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.rallator.sdk.XDSdk;
import com.rallator.sdk.bean.PaymentInfo;
import com.rallator.sdk.bean.SerInfo;
import com.rallator.sdk.inter.ExitCallBackListener;
import com.rallator.sdk.inter.InitCallBackListener;
import com.rallator.sdk.inter.PayCallBackListener;
import com.rallator.sdk.inter.UserCallBackListener;
import com.rallator.sdk.tools.LogUtils;
import com.rallator.sdk.tools.StatusCode;
import com.sqsdk.sdk.bean.SqPayParams;
import com.sqsdk.sdk.bean.SqUser;
import com.sqsdk.sdk.inter.SqExitCallBackListener;
import com.sqsdk.sdk.inter.SqInitCallBackListener;
import com.sqsdk.sdk.inter.SqPayCallBackListener;
import com.sqsdk.sdk.inter.SqUserCallBackListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel facade: each call hands on to the XDSdk call of the same purpose, and each XDSdk
 * listener call comes back as the matching Sq listener call. Calls that XDSdk has no counterpart for
 * forward nothing.
 */
public class SqSdk {
	/**
	 * Created lazily by getInstance, whose activity argument is not used, so one SqSdk serves
	 * every activity and keeps the stored params across them.
	 */
	private static SqSdk instance;
	/**
	 * Set by login and read only when XDSdk answers, so each login callback carries the params of
	 * the latest login call, or null if login was never called.
	 */
	private String loginParams;
	/**
	 * onLogout passes whatever the last logout call stored here, or null if logout was never
	 * called.
	 */
	private String logoutParams;

	public static SqSdk getInstance(Activity activity) {
		if (instance == null) {
			instance = new SqSdk();
		}
		return instance;
	}

	public void onCreate(Activity activity) {
	}

	public void onStart(Activity activity) {
	}

	public void onRestart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public void applicationDestory(Activity activity) {
	}

	public void onResume(Activity activity) {
		XDSdk.getInstance(activity).onResume();
	}

	public void onPause(Activity activity) {
		XDSdk.getInstance(activity).onPause();
	}

	public void onDestroy(Activity activity) {
		XDSdk.getInstance(activity).onDestroy();
	}

	public void initSDK(Activity activity, final SqInitCallBackListener listener) {
		// A landscape configuration maps to StatusCode.LANDSCAPE; portrait, square and undefined
		// all map to PORTRAIT, e.g. ORIENTATION_PORTRAIT gives PORTRAIT.
		int ori = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? StatusCode.LANDSCAPE : StatusCode.PORTRAIT;
		XDSdk.getInstance(activity).initSdk(activity, ori, new InitCallBackListener() {
			@Override
			public void callback(int code, String msg) {
				// Only INIT_SUCCESS counts as success; any other code goes to onInitFail with
				// XDSdk's message.
				if (code == StatusCode.INIT_SUCCESS) {
					listener.onInitSuccess();
				} else {
					listener.onInitFail(msg);
				}
			}
		});
	}

	public void setUserListener(Activity activity, final SqUserCallBackListener listener) {
		XDSdk.getInstance(activity).setUserListener(activity, new UserCallBackListener() {
			@Override
			public void onLoginSuccess(int uid, int tstamp, String sign) {
				// The int uid becomes a decimal string, e.g. 10001 gives "10001"; tstamp and sign
				// pass through unchanged.
				listener.onLoginSuccess(new SqUser(String.valueOf(uid), tstamp, sign), loginParams);
			}

			@Override
			public void onLoginFailed(String msg) {
				listener.onLoginFailed(msg, loginParams);
			}

			@Override
			public void onLogout() {
				listener.onLogout(logoutParams);
			}
		});
	}

	public void login(Activity activity, String params) {
		// Stored before the XDSdk call, so an answer that arrives during login already sees it.
		loginParams = params;
		XDSdk.getInstance(activity).login(activity);
	}

	public void logout(Activity activity, String params) {
		// Stored before calling XDSdk, for the same reason as loginParams.
		logoutParams = params;
		XDSdk.getInstance(activity).logout(activity);
	}

	public void pay(Activity activity, SqPayParams params, final SqPayCallBackListener listener) {
		// A fresh PaymentInfo receives only these five fields; SqPayParams extends PaymentInfo,
		// but nothing else set on params reaches XDSdk.
		PaymentInfo info = new PaymentInfo();
		info.setAmount(params.getAmount());
		info.setCount(params.getCount());
		info.setItemName(params.getItemName());
		info.setRatio(params.getRatio());
		info.setCustomParam(params.getCustomParam());
		XDSdk.getInstance(activity).pay(activity, info, new PayCallBackListener() {
			@Override
			public void callback(int code, String msg) {
				// Only PAY_STATIC_SUCCESS is success; every other code goes to onFail with XDSdk's
				// message.
				if (code == StatusCode.PAY_STATIC_SUCCESS) {
					listener.onSuccess(msg);
				} else {
					listener.onFail(msg);
				}
			}
		});
	}

	/**
	 * XDSdk shows its exit dialog only once initialised; without it XDSdk reports exit at once, and
	 * the game is asked to show its own dialog.
	 */
	public void exit(Activity activity, final SqExitCallBackListener listener) {
		// Read once, before exitSDK, so the branch below follows the init state at the moment exit
		// was called, not at the moment the callback runs.
		final boolean channelDialog = XDSdk.hasInit;
		XDSdk.getInstance(activity).exitSDK(activity, new ExitCallBackListener() {
			@Override
			public void callback(int code, String msg) {
				// Codes other than EXIT_GAME reach neither listener method, so the game hears
				// nothing in that case.
				if (code != StatusCode.EXIT_GAME) {
					return;
				}
				if (channelDialog) {
					listener.onChannelExit();
				} else {
					listener.onGameExit();
				}
			}
		});
	}

	/** json holds roleId, roleName, roleLevel, zoneId and zoneName; a number field without a number counts 0. */
	public void setUserInfo(Activity activity, String json) {
		try {
			// optString turns a missing key into an empty string; optInt also accepts numeric
			// strings, so "roleLevel":"5" gives 5, while "x" or a missing key gives 0.
			JSONObject role = new JSONObject(json);
			SerInfo info = new SerInfo();
			info.setRoleId(role.optString("roleId"));
			info.setGameRole(role.optString("roleName"));
			info.setRoleLevel(role.optInt("roleLevel", 0));
			info.setServerId(role.optInt("zoneId", 0));
			info.setServerName(role.optString("zoneName"));
			// Reached only when the whole string parsed as a JSON object.
			XDSdk.getInstance(activity).passSerInfo(activity, info);
		} catch (JSONException e) {
			// A string that is not a JSON object is only logged; XDSdk receives no SerInfo.
			LogUtils.w(StatusCode.LOG_LEVEL_TOP, "角色信息不是JSON对象>>>>>>" + json);
		}
	}
}
