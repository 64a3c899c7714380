/*
 * Subclasses supply the channel's init, login and payment. The base class keeps the platform token
 * that loginSuccessCallBack sets and adds it to each order and role report it posts through
 * MRequestManager. pay asks the server for an order first and calls payPlatform only with the moid
 * and data that come back. Role reports set roleDataUploaded from the server's code, changeAccount
 * clears it and logout clears the token.
 */
package com.belvazo.msdk.api.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvazo.msdk.BaseBelvaZoCore;
import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.MRequestCallBack;
import com.belvazo.msdk.api.MRequestManager;
import com.belvazo.msdk.api.SQResultListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A channel adapter of the platform: the channel logs in and pays (loginPlatform, payPlatform);
 * the platform server checks the login, makes the order and takes the role reports.
 */
public abstract class Platform {
	/**
	 * Used for local failures, meaning unparsable answers and network errors, both here and in
	 * BelvaZoCore.
	 */
	public static final int CODE_FAIL = 203;

	/**
	 * The constructor's context: reportRole posts with it, while pay uses the one passed in.
	 */
	protected Context context;
	protected InitBean initBean;
	/**
	 * Kept for subclasses; nothing in this class calls it.
	 */
	protected SQResultListener initListener;
	/** True once this login's role data has gone up to the platform server; a new login clears it. */
	protected boolean roleDataUploaded;
	protected SQResultListener backToGameLoginListener;
	/** The platform token of the current login, from the token check. */
	private String token;

	public Platform(Context context, InitBean initBean, SQResultListener initListener) {
		this.context = context;
		this.initBean = initBean;
		this.initListener = initListener;
		// Runs inside this constructor, before any subclass field initializers, so the override
		// sees those fields at their default values.
		initPlatform();
	}

	protected abstract void initPlatform();

	protected abstract void loginPlatform(SQResultListener loginListener);

	protected abstract void payPlatform(Context context, String doid, String dpt, String dcn, String dsid,
			String dsname, String dext, String drid, String drname, int drlevel, float dmoney, int dradio,
			String moid, String data, SQResultListener payListener);

	public void login(Context context, SQResultListener loginListener) {
		// The context argument is not passed on; loginPlatform gets only the listener.
		loginPlatform(loginListener);
	}

	/** Gets the platform order id (moid) for the game's order, then pays it through the channel. */
	public void pay(final Context context, final String doid, final String dpt, final String dcn, final String dsid,
			final String dsname, final String dext, final String drid, final String drname, final int drlevel,
			final float dmoney, final int dradio, final SQResultListener payListener) {
		Map<String, String> order = new HashMap<String, String>();
		// Null before a login succeeds or after logout, and put into the order as it is.
		order.put("token", token);
		order.put("doid", doid);
		order.put("dpt", dpt);
		order.put("dcn", dcn);
		order.put("dsid", dsid);
		order.put("dsname", dsname);
		order.put("dext", dext);
		order.put("drid", drid);
		order.put("drname", drname);
		// Numbers become text through String.valueOf, e.g. drlevel 30 gives 30 and dmoney 6.0f
		// gives 6.0.
		order.put("drlevel", String.valueOf(drlevel));
		order.put("dmoney", String.valueOf(dmoney));
		order.put("dradio", String.valueOf(dradio));
		new MRequestManager(context).orderRequest(order, new MRequestCallBack() {
			@Override
			public void onRequestSuccess(String content) {
				try {
					JSONObject answer = new JSONObject(content);
					if (answer.optInt("code") != 1) {
						payListener.onFailture(answer.optInt("code"), answer.optString("msg"));
						return;
					}
					JSONObject data = answer.getJSONObject("data");
					// moid is required, so getString throws into the catch when it is missing;
					// data is optional and comes out empty when absent.
					payPlatform(context, doid, dpt, dcn, dsid, dsname, dext, drid, drname, drlevel, dmoney, dradio,
							data.getString("moid"), data.optString("data"), payListener);
				} catch (JSONException e) {
					payListener.onFailture(CODE_FAIL, "下单数据错误");
				}
			}

			@Override
			public void onRequestError(String info) {
				payListener.onFailture(CODE_FAIL, info);
			}
		});
	}

	/** A switch brings a new account, whose role data has yet to go up. */
	public void changeAccount(Context context, SQResultListener changeAccountListener) {
		// The base version only clears the flag and answers nothing.
		roleDataUploaded = false;
	}

	public void setBackToGameLoginListener(SQResultListener sqResultListener) {
		backToGameLoginListener = sqResultListener;
	}

	public void showExitDailog(Context context, SQResultListener exitListener) {
		logout(context, exitListener);
	}

	public void logout(Context context, SQResultListener logoutListener) {
		token = null;
		logoutListener.onSuccess(new Bundle());
	}

	public void creatRoleInfo(HashMap<String, String> hashMap) {
		reportRole("createRole", hashMap);
	}

	public void submitRoleInfo(HashMap<String, String> hashMap) {
		reportRole("enterServer", hashMap);
	}

	public void upgradeRoleInfo(HashMap<String, String> hashMap) {
		reportRole("levelUp", hashMap);
	}

	private void reportRole(final String type, HashMap<String, String> hashMap) {
		// Copied, so the caller's map is untouched; token is put last and replaces any token entry
		// the map had.
		Map<String, String> role = new HashMap<String, String>(hashMap);
		role.put("token", token);
		new MRequestManager(context).roleRequest(type, role, new MRequestCallBack() {
			@Override
			public void onRequestSuccess(String content) {
				try {
					// Each answered report overwrites the flag. Code 1 sets it, any other code or
					// an unparsable body clears it, and a network error leaves it as it was.
					roleDataUploaded = new JSONObject(content).optInt("code") == 1;
				} catch (JSONException e) {
					roleDataUploaded = false;
				}
				BaseBelvaZoCore.sendLog("上报角色信息,type=" + type + " --> " + content);
			}

			@Override
			public void onRequestError(String info) {
				BaseBelvaZoCore.sendLog("上报角色信息失败,type=" + type + ":" + info);
			}
		});
	}

	public void onStart() {
	}

	public void onRestart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	/** The token check's answer: token, gid and pid for onSuccess, or onFailture with the server's message. */
	protected void loginSuccessCallBack(String content, SQResultListener loginListener) {
		try {
			JSONObject answer = new JSONObject(content);
			// A missing code reads as 0 and fails with the server's msg, which is empty if absent.
			if (answer.optInt("code") != 1) {
				loginListener.onFailture(answer.optInt("code"), answer.optString("msg"));
				return;
			}
			JSONObject data = answer.getJSONObject("data");
			// getString throws before the assignment when token is missing, so a failed answer
			// leaves the previous token in place.
			token = data.getString("token");
			Bundle bundle = new Bundle();
			bundle.putString("token", token);
			// gid and pid are optional and arrive as empty strings when absent.
			bundle.putString("gid", data.optString("gid"));
			bundle.putString("pid", data.optString("pid"));
			loginListener.onSuccess(bundle);
		} catch (JSONException e) {
			loginListener.onFailture(CODE_FAIL, "登录数据错误");
		}
	}

	protected String mapToJson(Map<String, String> map) {
		// Each entry becomes a JSON string member, e.g. a map holding a=1 gives {"a":"1"}.
		return new JSONObject(map).toString();
	}
}
