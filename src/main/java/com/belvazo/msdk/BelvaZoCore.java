/*
 * Keeps one process-wide instance between the game and a single Platform. init asks the platform
 * server for gid, pid and personal_url, keeps them as initBean and builds the ShouQu platform; the
 * account, pay, exit, role and lifecycle calls then forward to it. The context field is
 * overwritten by init, by the calls that check readiness, and by showSQPersonalDialog and
 * shareToWX, and the web dialog and statistics requests use it. The back-to-game and
 * switch-account listeners may be set before or after init.
 */
package com.belvazo.msdk;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.MRequestCallBack;
import com.belvazo.msdk.api.MRequestManager;
import com.belvazo.msdk.api.SQAppConfig;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.api.sdk.Platform;
import com.belvazo.msdk.api.sdk.ShouQu;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform SDK that the game calls. init creates the channel platform (ShouQu); every other call
 * hands on to it. A call before init, or one that fails, answers its listener's onFailture;
 * lifecycle calls before init are dropped.
 */
public class BelvaZoCore extends BaseBelvaZoCore {
	/**
	 * ready passes this code to onFailture when a call that takes a listener arrives before a
	 * platform exists.
	 */
	public static final int CODE_NOT_INIT = 201;
	public static final String WECHAT = "com.tencent.mm";
	public static BelvaZoCore instance;

	/**
	 * Stays null until an init answer succeeds; each later successful init replaces it with a new
	 * ShouQu.
	 */
	private Platform platform;
	private Context context;
	private SQAppConfig appConfig;
	private InitBean initBean;
	private SQResultListener switchAccountListener;
	/**
	 * Kept so that init can hand it to a platform that is created later.
	 */
	private SQResultListener backToGameLoginListener;

	/**
	 * The channel's back-to-game listener where the activity set none: the channel has logged out
	 * for a float-view switch, so changeAccount logs in at once and answers the switch-account listener.
	 */
	private final SQResultListener switchFromFloatView = new SQResultListener() {
		@Override
		public void onSuccess(Bundle data) {
			platform.changeAccount(context, switchAccountListener);
		}

		@Override
		public void onFailture(int errorCode, String msg) {
			switchAccountListener.onFailture(errorCode, msg);
		}
	};

	/**
	 * The first call constructs the instance and later calls return that same one.
	 */
	public static BelvaZoCore getInstance() {
		if (instance == null) {
			instance = new BelvaZoCore();
		}
		return instance;
	}

	/** Reads the app config, asks the platform server to init, then creates the channel platform. */
	public void init(final Context context, String appkey, final SQResultListener listener) {
		// Stored before the request, so statistics and the web dialog still work if init then
		// fails.
		this.context = context;
		appConfig = new SQAppConfig(context);
		// The request is asynchronous: platform stays null, and ready keeps failing calls, until
		// this answer arrives.
		new MRequestManager(context).initRequest(appkey, new MRequestCallBack() {
			@Override
			public void onRequestSuccess(String content) {
				try {
					JSONObject answer = new JSONObject(content);
					// optInt gives 0 for a missing code, so an answer without one fails with code
					// 0 and optString's empty message.
					if (answer.optInt("code") != 1) {
						listener.onFailture(answer.optInt("code"), answer.optString("msg"));
						return;
					}
					// A missing or non-object data throws into the catch below; a missing gid, pid
					// or personal_url just becomes an empty string.
					JSONObject data = answer.getJSONObject("data");
					InitBean bean = new InitBean();
					bean.gid = data.optString("gid");
					bean.pid = data.optString("pid");
					bean.personal_url = data.optString("personal_url");
					initBean = bean;
					// Answering init's listener with success is left to the platform, which keeps
					// it as initListener; this method only answers failures.
					platform = new ShouQu(context, bean, listener);
					// A listener set before init wins; otherwise the channel gets
					// switchFromFloatView.
					platform.setBackToGameLoginListener(
							backToGameLoginListener != null ? backToGameLoginListener : switchFromFloatView);
				} catch (JSONException e) {
					listener.onFailture(Platform.CODE_FAIL, "初始化数据错误");
				}
			}

			@Override
			public void onRequestError(String info) {
				listener.onFailture(Platform.CODE_FAIL, info);
			}
		});
	}

	/**
	 * Records the context even when it fails. With no platform it answers CODE_NOT_INIT once and
	 * returns false, so the caller skips its forward.
	 */
	private boolean ready(Context context, SQResultListener listener) {
		this.context = context;
		if (platform == null) {
			listener.onFailture(CODE_NOT_INIT, "请先初始化");
		}
		return platform != null;
	}

	public void login(Context context, SQResultListener listener) {
		if (ready(context, listener)) {
			platform.login(context, listener);
		}
	}

	public void changeAccount(Context context, SQResultListener listener) {
		if (ready(context, listener)) {
			platform.changeAccount(context, listener);
		}
	}

	/**
	 * The order fields go unchanged to Platform.pay, which first gets a platform order id from the
	 * server.
	 */
	public void pay(Context context, String doid, String dpt, String dcn, String dsid, String dsname, String dext,
			String drid, String drname, int drlevel, float dmoney, int dradio, SQResultListener listener) {
		if (ready(context, listener)) {
			platform.pay(context, doid, dpt, dcn, dsid, dsname, dext, drid, drname, drlevel, dmoney, dradio, listener);
		}
	}

	public void showExitDailog(Context context, SQResultListener listener) {
		if (ready(context, listener)) {
			platform.showExitDailog(context, listener);
		}
	}

	/**
	 * Role reports take no listener, so before init they are dropped without any answer.
	 */
	public void creatRoleInfo(HashMap<String, String> infos) {
		if (platform != null) {
			platform.creatRoleInfo(infos);
		}
	}

	public void submitRoleInfo(HashMap<String, String> infos) {
		if (platform != null) {
			platform.submitRoleInfo(infos);
		}
	}

	public void upgradeRoleInfo(HashMap<String, String> infos) {
		if (platform != null) {
			platform.upgradeRoleInfo(infos);
		}
	}

	public void submitStatisticsInfo(final String key, String values) {
		// Needs a context from an earlier call and returns without a request before one exists.
		// Both outcomes are only logged.
		if (context == null) {
			return;
		}
		new MRequestManager(context).statisticsRequest(key, values, new MRequestCallBack() {
			@Override
			public void onRequestSuccess(String content) {
				sendLog("提交统计信息,key=" + key + " --> " + content);
			}

			@Override
			public void onRequestError(String info) {
				sendLog("提交统计信息失败,key=" + key + ":" + info);
			}
		});
	}

	public SQAppConfig getAppConfig() {
		return appConfig;
	}

	/** A dialog with a WebView showing url, on the activity of the last call. */
	public void showSQWebDialog(String url) {
		if (context == null) {
			return;
		}
		// A Dialog needs an activity context to show, so the last stored context must be an
		// activity.
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView web = new WebView(context);
		// A plain WebViewClient keeps links loading inside this WebView instead of handing them to
		// another app.
		web.setWebViewClient(new WebViewClient());
		web.getSettings().setJavaScriptEnabled(true);
		web.loadUrl(url);
		dialog.setContentView(web);
		dialog.show();
	}

	/** The personal-centre page that the platform's init named, in the web dialog. */
	public void showSQPersonalDialog(Context context) {
		this.context = context;
		// Does nothing before a successful init; personal_url is empty when the server left it
		// out.
		if (initBean != null) {
			showSQWebDialog(initBean.personal_url);
		}
	}

	/** Shares through Android's send intent to WeChat: type 1 to the moments, else to a chat. */
	public void shareToWX(Context context, String title, String desc, String webUrl, String imageUrl, int type,
			SQResultListener listener) {
		this.context = context;
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, and that is
			// the not-installed check.
			context.getPackageManager().getPackageInfo(WECHAT, 0);
		} catch (PackageManager.NameNotFoundException e) {
			listener.onFailture(Platform.CODE_FAIL, "未安装微信");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Only type 1 picks the timeline screen; any other value, 0 included, picks the chat share
		// screen.
		intent.setComponent(new ComponentName(WECHAT, type == 1 ? "com.tencent.mm.ui.tools.ShareToTimeLineUI"
				: "com.tencent.mm.ui.tools.ShareImgUI"));
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The text joins the description, page URL and image URL with single spaces, e.g. desc d,
		// webUrl u and imageUrl i give d u i.
		intent.putExtra(Intent.EXTRA_TEXT, desc + " " + webUrl + " " + imageUrl);
		context.startActivity(intent);
		// Success is answered as soon as the share screen starts, not when the share finishes.
		listener.onSuccess(new Bundle());
	}

	/** Answers the new login of a float-view switch where no back-to-game listener was set. */
	public void setSwitchAccountListener(SQResultListener listener) {
		switchAccountListener = listener;
	}

	public void setBackToGameLoginListener(SQResultListener listener) {
		backToGameLoginListener = listener;
		// After init the listener also replaces switchFromFloatView on the platform at once;
		// before init, init applies it.
		if (platform != null) {
			platform.setBackToGameLoginListener(listener);
		}
	}

	/**
	 * The lifecycle forwards take no context, so unlike the account calls they leave the stored
	 * one as it was.
	 */
	public void onStart() {
		if (platform != null) {
			platform.onStart();
		}
	}

	public void onRestart() {
		if (platform != null) {
			platform.onRestart();
		}
	}

	public void onResume() {
		if (platform != null) {
			platform.onResume();
		}
	}

	public void onPause() {
		if (platform != null) {
			platform.onPause();
		}
	}

	public void onStop() {
		if (platform != null) {
			platform.onStop();
		}
	}

	public void onDestroy() {
		if (platform != null) {
			platform.onDestroy();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (platform != null) {
			platform.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onNewIntent(Intent intent) {
		if (platform != null) {
			platform.onNewIntent(intent);
		}
	}
}
