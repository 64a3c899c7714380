/*
 * Each public method fills a parameter map for one server path and hands it to post. post copies
 * the map, adds gid, pid and refer from the config asset and posts it as JSON through HttpTool.
 * The callback receives the raw body on success or a prefixed message on a network error. A
 * progress dialog covers the request only when one is asked for and the context is an activity.
 */
package com.belvazo.msdk.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.rallator.sdk.inter.HttpCallBackListener;
import com.rallator.sdk.tools.HttpTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Requests to the platform server: JSON posts that carry the app config's gid, pid and refer.
 * Answers come back on the main thread. The sdk.server setting applies (see HttpTool).
 */
public class MRequestManager {
	/**
	 * Request paths are appended directly, so init posts to HOST followed by init.
	 */
	private static final String HOST = "https://api.platform.example/platform/";
	private final Context context;

	public MRequestManager(Context context) {
		this.context = context;
	}

	public void initRequest(String appkey, MRequestCallBack callBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appkey", appkey);
		post("init", params, callBack, false);
	}

	/** pdata is the channel's login as JSON, ptoken its sign; showProgress shows a progress dialog meanwhile. */
	public void verifyTokenRequst(String pdata, String ptoken, MRequestCallBack callBack, boolean showProgress) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pdata", pdata);
		params.put("ptoken", ptoken);
		post("verifytoken", params, callBack, showProgress);
	}

	public void orderRequest(Map<String, String> order, MRequestCallBack callBack) {
		post("order", order, callBack, false);
	}

	public void roleRequest(String type, Map<String, String> role, MRequestCallBack callBack) {
		// type goes in after the copy, so it replaces any role entry named type.
		Map<String, String> params = new HashMap<String, String>(role);
		params.put("type", type);
		post("role", params, callBack, false);
	}

	public void statisticsRequest(String key, String values, MRequestCallBack callBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", key);
		params.put("values", values);
		post("statistics", params, callBack, false);
	}

	@SuppressWarnings("deprecation")
	private void post(String path, Map<String, String> params, final MRequestCallBack callBack,
			final boolean showProgress) {
		// The config asset is read again for every request.
		SQAppConfig config = new SQAppConfig(context);
		Map<String, String> body = new HashMap<String, String>(params);
		// These three are put after the copy, so they replace caller keys of the same name, such
		// as a pid inside a role map.
		body.put("gid", config.getGameid());
		body.put("pid", config.getPartner());
		body.put("refer", config.getRefer());
		HttpTool.getInstance().postJson(HOST + path, new JSONObject(body).toString(), new HttpCallBackListener() {
			private ProgressDialog progress;

			@Override
			public void onHttpStart(int requestCode) {
				if (showProgress && context instanceof Activity) {
					progress = ProgressDialog.show(context, null, "正在验证登录...");
				}
			}

			@Override
			public void onHttpSuccess(int requestCode, String data) {
				// The dialog is closed before the callback in both outcomes, so it never outlives
				// the request.
				dismiss();
				callBack.onRequestSuccess(data);
			}

			@Override
			public void onHttpError(int requestCode, String msg) {
				dismiss();
				callBack.onRequestError("网络异常:" + msg);
			}

			private void dismiss() {
				if (progress != null) {
					progress.dismiss();
				}
			}
		});
	}
}
