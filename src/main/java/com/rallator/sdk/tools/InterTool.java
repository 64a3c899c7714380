/*
 * Sends four kinds of signed JSON POST requests through HttpTool: SDK init, float-window state,
 * device account list and role info upload. It registers itself as the callback for each one.
 * onHttpSuccess and onHttpError route each response by its request code to a handler that parses
 * it, writes values to the shared preferences and notifies XDSdk. Every request body is built
 * partly from stored preference values, is signed by DesTool.getSign over its JSON, and carries
 * that sign as a query parameter. getInstance must run first, since it opens the preferences that
 * every step reads and writes.
 */
package com.rallator.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallator.sdk.XDSdk;
import com.rallator.sdk.bean.BaseBean;
import com.rallator.sdk.bean.DevAccountsBean;
import com.rallator.sdk.bean.FloatBean;
import com.rallator.sdk.bean.InitBean;
import com.rallator.sdk.bean.SerInfo;
import com.rallator.sdk.inter.HttpCallBackListener;
import com.rallator.sdk.params.ComParams;
import com.rallator.sdk.params.DevAccountsParams;
import com.rallator.sdk.params.InitParams;
import com.rallator.sdk.params.RoleInfoParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InterTool implements HttpCallBackListener{
	/**
	 * Created lazily by getInstance; later calls return this same object and ignore their context
	 * argument.
	 */
	public static InterTool instance=null;
	/**
	 * Replaced by doInit, getFloatParams and passSer, so each response handler works with the
	 * context of the latest call.
	 */
	public  Context context;
	/**
	 * Opened once in the constructor under StatusCode.DATA_KEY, using the context of the first
	 * getInstance call.
	 */
	public  SharedPreferences sharedPreferences;
	/**
	 * Request codes go to HttpTool and come back in onHttpSuccess and onHttpError to pick the
	 * handler, so they must stay distinct.
	 */
	private static final int REQUEST_INIT=0;//初始化
	private static final int REQUEST_FLOAT=1;//浮窗
	private static final int REQUEST_ACCOUNT=2;//账号列表
	private static final int REQUEST_PASS=3;//上传角色信息

	public String eUrl;
	public String cUrl;
	public String pUrl;
	/**
	 * Filled by getAccount with one map per device account, each holding the keys "username" and
	 * "userpass".
	 */
	public static List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	public static List<HashMap<String, String>> slist = new ArrayList<HashMap<String, String>>();
	/**
	 * Holds the serialized account list read from preferences, where null means none is saved yet.
	 */
	public static String stringlist;

	InterTool(Context context){
		this.context=context;
		sharedPreferences = context.getSharedPreferences(
				StatusCode.DATA_KEY, Context.MODE_PRIVATE);
	}
	public static InterTool getInstance(Context context){
		if(instance==null){
			instance = new InterTool(context);
		}
		return instance;
	}

	//初始化
	public void doInit(Context context) {
		// Stored before the request so that getInitDataSuccess and the update check use this
		// caller's context.
		this.context = context;
		doInitTask();
	}

	private void doInitTask() {
		InitParams initParams = new InitParams();
		// Each field prefers a stored preference and falls back to a computed value; Java
		// evaluates that fallback call even when the stored value exists.
		initParams.setChannel_ad_id(sharedPreferences.getInt(
				"channel_ad_id",
				Tool.getConfigId(context, StatusCode.CONFIG_NAME_CHANNELID)));
		initParams.setRandom_id(sharedPreferences.getString("random_id",
				ApkInfo.getRandomId(context, sharedPreferences)));
		initParams.setImei(sharedPreferences.getString("imei",
				ApkInfo.getImei(context)));
		initParams.setMac(sharedPreferences.getString("mac",
				ApkInfo.getMac(context)));
		// These four fields default to null, so they are empty unless preferences already hold
		// them.
		initParams.setBrand(sharedPreferences.getString("brand", null));
		initParams.setModel(sharedPreferences.getString("model", null));
		initParams.setNet_type(sharedPreferences.getString("net_type", null));
		initParams.setGame_version(sharedPreferences.getString("game_version",
				ApkInfo.getGameVersion(context)));
		initParams.setSdk_version(StatusCode.SDK_VERSION);
		initParams.setOs_version(sharedPreferences.getString("os_version", null));

		// The sign is computed over the same JSON serialization that is sent as the body, so both
		// must come from identical params.
		String sign = DesTool.getSign(context,
				GsonUtils.GsonString(initParams), sharedPreferences);

		HttpTool.getInstance().postJson(REQUEST_INIT, "https://api.sdk-service.example/v3/game/init" + "?sign=" + sign,
				GsonUtils.GsonString(initParams), this);
	}

	protected void getInitDataSuccess(String data) {
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "InitTask back>>>>>" + data);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// An errno of "1" means success; any other value takes the failure path with the server's
		// msg.
		if (GsonUtils.getNoteGsonString(data, "errno").equals("1")) {
			InitBean bean = GsonUtils.GsonToBean(data, InitBean.class);
			editor.putString("tjUrl", bean.data.recommend_game_url);
			editor.putString("tel", bean.data.tel);
			editor.putString("qq", bean.data.qq);
			editor.putString("platform_qq", bean.data.platform_service_qq);
			editor.putString("giftUrl", bean.data.gift_url);
			editor.putString("activityUrl", bean.data.activity_url);
			editor.putString("bbsUrl", bean.data.bbs_url);
			editor.putString("service_center_url",bean.data.service_center_url);
			editor.putString("agreement_url",bean.data.agreement_url);
			editor.putString("message_center_url",bean.data.message_center_url);
			editor.putString("last_message_url",bean.data.last_message_url);
			// commit writes synchronously, so the stored URLs are in place before the listener or
			// the update flow runs.
			editor.commit();
			// The logo is hidden only when hide_ltd is exactly 1.
			XDSdk.isHideLogo = bean.data.hide_ltd == 1;
			// When an update is required, Helper.update takes over and neither hasInit nor the
			// success callback is set here.
			if (Helper.checkUpdate(context, bean.data.update, bean.data.update_version)) {
				Helper.update(context, bean.data.update, bean.data.update_notice, bean.data.update_url);
			} else {
			    XDSdk.hasInit=true;
				XDSdk.inListener.callback(StatusCode.INIT_SUCCESS, "初始化成功");

			}
		} else {
			XDSdk.hasInit=false;
			XDSdk.inListener.callback(StatusCode.INIT_FAIL, GsonUtils.getNoteGsonString(data, "msg"));
			
		}
	}

	public void getFloatParams(Context context) {
		LogUtils.i(StatusCode.LOG_LEVEL_TOP, "获取悬浮窗信息>>>>>>>");
		this.context = context;
		getFloatParamsTask();
	}

	private void getFloatParamsTask() {
		ComParams params=new ComParams();
		params.setToken(sharedPreferences.getString("token", ""));
		String sign = DesTool.getSign(context,
				GsonUtils.GsonString(params), sharedPreferences);
		HttpTool.getInstance().postJson(REQUEST_FLOAT, "https://api.sdk-service.example/v3/user/checkdatastate" + "?sign=" + sign,
				GsonUtils.GsonString(params), this);
	}

	protected void getFloatDataSuccess(String data) {
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "FloatParamsTask back>>>>>" + data);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (GsonUtils.getNoteGsonString(data, "errno").equals("1")) {
			FloatBean fbean = GsonUtils.GsonToBean(data, FloatBean.class);

			// Stored times are kept as strings and parsed, with a default of "0", so on first run
			// any positive server time sets the flag; for example stored "100" and server 150 sets
			// isred to 1. The flags are only raised here, never cleared.
			if (Integer.parseInt(sharedPreferences.getString("recommend_update_time", "0"))
					< fbean.data.recommand_time) {
				editor.putInt("isred", 1);
			}
			if (Integer.parseInt(sharedPreferences.getString("ac_update_time", "0")) < fbean.data.last_news) {
				editor.putInt("isred_ac", 1);
			}
			if (Integer.parseInt(sharedPreferences.getString("peck_update_time", "0"))
					< fbean.data.last_gift) {
				editor.putInt("isred_peck", 1);
			}
			//与上次记录的消息时间对比
			if (sharedPreferences.getInt("message_update_time", 0)
					!=  fbean.data.last_message) {
				editor.putInt("isred_mes", 1);
			}
			//与上次记录的客服消息时间对比
			if (sharedPreferences.getInt("service_update_time", 0)<fbean.data.last_service_message) {
				editor.putInt("isred_kf", 1);
			}
			// New times are saved only after every comparison, so the next response is compared
			// against this response.
			editor.putInt("message_update_time", fbean.data.last_message);
			editor.putInt("service_update_time", fbean.data.last_service_message);
			editor.putString("recommend_update_time", String.valueOf(fbean.data.recommand_time));
			editor.putString("ac_update_time", String.valueOf(fbean.data.last_news));
			editor.putString("peck_update_time", String.valueOf(fbean.data.last_gift));
			editor.commit();
			// The float view is shown whether the response succeeds or fails.
			XDSdk.getInstance(context).showFloatView();
		} else {
			LogUtils.i(StatusCode.LOG_LEVEL_TOP, "FloatParamsTask:"+GsonUtils.getNoteGsonString(data, "msg"));
			XDSdk.getInstance(context).showFloatView();
		}
	}


	//获取账号列表
	public void doGetAccountList(Context context) {
		// The network request runs only when no "userlist" is saved; once getAccount stores one,
		// later calls skip the network.
		stringlist = sharedPreferences.getString("userlist", null);
		if (stringlist == null) {
			getAccountTask();
		}
	}

	private void getAccountTask() {
		DevAccountsParams params = new DevAccountsParams();
		params.setChannel_ad_id(sharedPreferences.getInt(
				"channel_ad_id",
				Tool.getConfigId(context, StatusCode.CONFIG_NAME_CHANNELID)));
		params.setRandom_id(sharedPreferences.getString("random_id",
				ApkInfo.getRandomId(context, sharedPreferences)));
		params.setImei(sharedPreferences.getString("imei",
				ApkInfo.getImei(context)));
		params.setMac(sharedPreferences.getString("mac",
				ApkInfo.getMac(context)));
		
		String sign = DesTool.getSign(context,
				GsonUtils.GsonString(params), sharedPreferences);
		HttpTool.getInstance().postJson(REQUEST_ACCOUNT, "https://api.sdk-service.example/v3/user/deviceuser" + "?sign=" + sign,
				GsonUtils.GsonString(params), this);
		
	}

	protected void getAccountDataSuccess(String data) {
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "GetAccountTask back>>>>>>>" + data);
		if (GsonUtils.getNoteGsonString(data, "errno").equals("1")) {
			DevAccountsBean bean = GsonUtils.GsonToBean(data, DevAccountsBean.class);
			// The account names are saved through getAccount; on failure the stored list is left
			// untouched.
			getAccount(bean.data.accounts_list);
		} else {
			LogUtils.w(StatusCode.LOG_LEVEL_COMMON, "get accounts erro:"+ GsonUtils.getNoteGsonString(data, "msg"));
		}
	}
	/**
	 * The parameter shadows the static field, so this.list is the static list. Each name gets an
	 * empty password, and the first entry becomes the default name and password. With an empty
	 * list "userlist" is still written but name and password are kept.
	 */
	private void getAccount(List<String> list) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Cleared first so that a repeated response replaces the entries instead of appending
		// duplicates.
		this.list.clear();
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("username", list.get(i));
			hashMap.put("userpass", "");
			this.list.add(hashMap);
		}
		editor.putString("userlist", Tool.UserList2String(this.list));
		if (this.list.size() > 0) {
			editor.putString("name", this.list.get(0).get("username"));
			editor.putString("password", this.list.get(0).get("userpass"));
		}
		editor.commit();
	}

	//退出
	public void doExit(Context context) {
		Helper.showExitDialog(context);
	}
	//角色信息
		public void passSer(Context context, SerInfo serInfo) {
			// Role data is written to preferences first because doPassTask builds its request only
			// from those stored values.
			this.context = context;
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString("roleId", serInfo.getRoleId());
			edit.putInt("serverId", serInfo.getServerId());
			edit.putString("serverName", serInfo.getServerName());
			edit.putString("gameRole", serInfo.getGameRole());
			edit.putInt("roleLevel", serInfo.getRoleLevel());
			edit.commit();
			doPassTask();
		}

		private void doPassTask() {
			RoleInfoParams params = new RoleInfoParams();
			params.setToken(sharedPreferences.getString("token", ""));
			params.setRole_id(sharedPreferences.getString("roleId", ""));
			// The defaults of 1 and "" apply only when a key is missing, which passSer normally
			// prevents.
			params.setRole_leve(sharedPreferences.getInt("roleLevel", 1));
			params.setRole_name(sharedPreferences.getString("gameRole", ""));
			params.setServer_id(sharedPreferences.getInt("serverId", 1));
			params.setServer_name(sharedPreferences.getString("serverName", ""));
			String sign = DesTool.getSign(context,
					GsonUtils.GsonString(params), sharedPreferences);
			HttpTool.getInstance().postJson(REQUEST_PASS, "https://api.sdk-service.example/v3/user/playerinfo" + "?sign=" + sign,
					GsonUtils.GsonString(params), this);	
			
		}

		protected void getPassDataSuccess(String data) {
			LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "上传游戏信息back>>>>>>>>>>" + data);
			// errno is read here as an int: 1 is success, 2 opens the token-error dialog, and
			// anything else is logged as a failure.
			BaseBean bean = GsonUtils.GsonToBean(data, BaseBean.class);
			if (bean.errno == 1) {
				LogUtils.i(StatusCode.LOG_LEVEL_TOP, "上传游戏角色信息成功>>>>>>>>>>>>>>");
			} else if (bean.errno == 2) {
				Helper.showTokenErro2(context);
			}else {
				LogUtils.i(StatusCode.LOG_LEVEL_TOP, "上传游戏角色信息失败>>>>>>>>>>>>>>");
			}
		}
		
		/**
		 * Nothing is done when a request starts.
		 */
		@Override
		public void onHttpStart(int requestCode) {
		
		}
		
		@Override
		public void onHttpSuccess(int requestCode, String backStr) {
			if(requestCode==REQUEST_INIT){
				getInitDataSuccess(backStr);
			}else if(requestCode==REQUEST_FLOAT){
				getFloatDataSuccess(backStr);
			}else if(requestCode==REQUEST_ACCOUNT){
				getAccountDataSuccess(backStr);
			}else if(requestCode==REQUEST_PASS){
				getPassDataSuccess(backStr);
			}
			
		}
		
		@Override
		public void onHttpError(int requestCode, String backStr) {
			// Init failure clears hasInit and reports INIT_FAIL; the float request still shows the
			// view; an account-list error has no branch and is ignored.
			if(requestCode==REQUEST_INIT){
				XDSdk.hasInit=false;
				XDSdk.inListener.callback(StatusCode.INIT_FAIL, "未知错误3");
				}else if(requestCode==REQUEST_FLOAT){
					XDSdk.getInstance(context).showFloatView();
				}else if(requestCode==REQUEST_PASS){
					LogUtils.i(StatusCode.LOG_LEVEL_TOP, "上传游戏角色信息失败>>>>>>>>>>>>>>");
				}
			
		}

}
