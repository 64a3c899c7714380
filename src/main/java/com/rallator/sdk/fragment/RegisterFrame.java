/*
 * Shows an account registration form that either sends a typed username and password or asks the
 * server to fill the form with a generated account. Each request is signed and posted through
 * HttpTool, with this fragment as the callback. onHttpStart opens a loading dialog, and every
 * success and error path cancels it, so that dialog must exist before any result arrives. A
 * successful registration writes the credentials and user data to the "xdsdk_info" preferences,
 * including a newest-first list of at most ten saved accounts. It then reports the login to the
 * SDK listener or opens CertificateActivity, depending on the identification fields in the
 * response.
 */
package com.rallator.sdk.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallator.sdk.XDSdk;
import com.rallator.sdk.activity.CertificateActivity;
import com.rallator.sdk.activity.LoginActivity;
import com.rallator.sdk.bean.FastRegisterBean;
import com.rallator.sdk.bean.UserBean;
import com.rallator.sdk.bean.XdUser;
import com.rallator.sdk.inter.HttpCallBackListener;
import com.rallator.sdk.params.FastRegisterParams;
import com.rallator.sdk.params.UserParams;
import com.rallator.sdk.tools.AESHelper;
import com.rallator.sdk.tools.ApkInfo;
import com.rallator.sdk.tools.DesTool;
import com.rallator.sdk.tools.GsonUtils;
import com.rallator.sdk.tools.Helper;
import com.rallator.sdk.tools.HttpTool;
import com.rallator.sdk.tools.InterTool;
import com.rallator.sdk.tools.LogUtils;
import com.rallator.sdk.tools.LoginCheckVild;
import com.rallator.sdk.tools.StatusCode;
import com.rallator.sdk.tools.ToastTool;
import com.rallator.sdk.tools.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RegisterFrame extends Fragment implements View.OnClickListener,
		TextWatcher, HttpCallBackListener {

	private EditText edit_re_name, edit_re_pwd;
	private Button regist_btn, read_btn, regist_fast_btn, name_clear, pass_clear,
			goback;
	private TextView to_service_txt;
	/**
	 * Starts true, so the agreement counts as accepted until the check button is toggled off.
	 */
	private boolean has_read = true;
	private LinearLayout lin;
	private String user_name, user_pwd, fe_name, fe_pass;
	private Dialog dialog;
	private SharedPreferences sharedPreferences;
	/**
	 * Saved accounts, newest first; initView replaces it with the stored "userlist" when one
	 * exists.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	/**
	 * Stays "no certification" unless getCerType changes it from a registration response.
	 */
	private int cer_type = StatusCode.CER_TYPE_LOGIN_NO;
	private String cer_msg = "";
	/**
	 * Overwritten from identify_status in savaData before getCerType reads it; 1 means already
	 * identified.
	 */
	private int has_cer = 2;

	private LinearLayout top_view;
	private ImageView  top_logo;
	private TextView top_view_txt;

	/**
	 * Request codes sent with each post and handed back in the callbacks; onHttpSuccess treats any
	 * code other than REQUEST_FAST_REGISTER as a normal registration.
	 */
	private static final int REQUEST_FAST_REGISTER = 0;// 一键注册
	private static final int REQUEST_REGISTER = 1;// 用户注册

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				Helper.getLayoutId(getActivity(), "xdsy_view_regist"), null,
				false);
		// Must be assigned before initView, which reads the saved "userlist" from it.
		sharedPreferences = getActivity().getSharedPreferences("xdsdk_info",
				Context.MODE_PRIVATE);
		lin = (LinearLayout) v.findViewById(Helper.getResId(getActivity(),
				"xdsy_register_line"));
		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay();
		int width;
		// The form width is a share of the screen width; for example 1080 px in portrait gives
		// 918, and 1920 px in landscape gives 921 because the cast truncates 921.6.
		if (!Tool.isLandscape(getActivity())) {
			width = (int) (d.getWidth() * 0.85);
		} else {
			width = (int) (d.getWidth() * 0.48);
		}
		ViewGroup.LayoutParams layoutParams = lin.getLayoutParams();
		layoutParams.width = width;
		lin.setLayoutParams(layoutParams);
		initView(v);
		return v;
	}

	private void initView(View v) {
		top_view = (LinearLayout)v.findViewById(Helper.getResId(getActivity(), "xdsy_common_register_top_view"));
		top_logo = (ImageView)top_view.findViewById(Helper.getResId(getActivity(), "xdsy_top_logo"));
		top_view_txt = (TextView)top_view.findViewById(Helper.getResId(getActivity(), "xdsy_top_name"));
		edit_re_name = (EditText) v
				.findViewById(Helper.getResId(getActivity(),"xdsy_regist_account"));
		edit_re_pwd = (EditText) v
				.findViewById(Helper.getResId(getActivity(), "xdsy_regist_pass"));
		regist_btn = (Button) v.findViewById(Helper.getResId(getActivity(),
				"xdsy_regist_confirm"));
		read_btn = (Button) v.findViewById(Helper.getResId(getActivity(),
				"xdsy_regist_agreement_check"));
		regist_fast_btn = (Button) v.findViewById(Helper.getResId(getActivity(),
				"xdsy_regist_fast"));
		to_service_txt = (TextView) v.findViewById(Helper.getResId(getActivity(),
				"xdsy_regist_agreement_btn"));
		name_clear = (Button) v.findViewById(Helper.getResId(getActivity(),
				"xdsy_regist_account_clear"));
		pass_clear = (Button) v.findViewById(Helper.getResId(getActivity(),
				"xdsy_regist_pass_clear"));
		goback = (Button) v.findViewById(Helper.getResId(getActivity(),
				"xdsy_goback_login"));
		// With the logo hidden, a text title takes its place in the header.
		if (XDSdk.isHideLogo) {
			top_logo.setVisibility(View.GONE);
			top_view_txt.setVisibility(View.VISIBLE);
			top_view_txt.setText("注册帐号");
		}
		read_btn.setOnClickListener(this);
		name_clear.setOnClickListener(this);
		pass_clear.setOnClickListener(this);
		regist_btn.setOnClickListener(this);
		to_service_txt.setClickable(true);
		to_service_txt.setOnClickListener(this);
		regist_fast_btn.setOnClickListener(this);
		goback.setOnClickListener(this);

		edit_re_name.addTextChangedListener(this);
		edit_re_pwd.addTextChangedListener(this);
		// Null when nothing was ever saved; the list then stays empty.
		String stringlist = sharedPreferences.getString("userlist", null);
		if (stringlist != null) {
			list = Tool.String2UserList(stringlist);
		}
	}

	@Override
	public void onClick(View v) {
		// Each click resolves the ids by name and compares them one by one; the first match wins.
		if (v.getId() == Helper.getResId(getActivity(),
				"xdsy_regist_agreement_check")) {
			doAgree(v);
		}

		else if (v.getId() == Helper.getResId(getActivity(),
				"xdsy_regist_account_clear")) {
			edit_re_name.setText("");
		} else if (v.getId() == Helper.getResId(getActivity(),
				"xdsy_regist_pass_clear")) {
			edit_re_pwd.setText("");
		} else if (v.getId() == Helper.getResId(getActivity(),
				"xdsy_regist_confirm")) {
			// 动态获取注册参数
			user_name = edit_re_name.getText().toString();
			user_pwd = edit_re_pwd.getText().toString();
			// regist validates the fields and the agreement before anything is sent.
			regist();
		} else if (v.getId() == Helper.getResId(getActivity(),
				"xdsy_regist_agreement_btn")) {
			Helper.createServiceDialog(getActivity(),sharedPreferences);
		} else if (v.getId() == Helper.getResId(getActivity(),
				"xdsy_regist_fast")) {
			// 一键注册
			doFastRegisterTask();
		} else if (v.getId() == Helper.getResId(getActivity(),
				"xdsy_goback_login")) {
			// Clears both fields before switching the host activity back to fragment index 0.
			edit_re_name.setText("");
			edit_re_pwd.setText("");
			((LoginActivity) getActivity()).setCurFragment(0);
		}
	}

	// 一键注册请求
	private void doFastRegisterTask() {
		FastRegisterParams frParams = new FastRegisterParams();
		// A stored channel id takes precedence; the config value is only the default.
		frParams.setChannel_ad_id(sharedPreferences.getInt("channel_ad_id",
				Tool.getConfigId(getActivity(), "channelAdId")));

		// The sign is computed over the same JSON string that becomes the request body, so the
		// params must not change between the two GsonString calls.
		String sign = DesTool.getSign(getActivity(),
				GsonUtils.GsonString(frParams), sharedPreferences);
		HttpTool.getInstance().postJson(REQUEST_FAST_REGISTER,
				"https://apix.sdk.example/v3/user/quickreg?sign=" + sign,
				GsonUtils.GsonString(frParams), this);
	}
	// 一键注册返回
	protected void getFastRegisterDataSuccess(String data) {
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "一键注册back>>>>>>>>>>" + data);
		// errno "1" marks success; any other value shows the server's "msg" as a toast.
		if (GsonUtils.getNoteGsonString(data, "errno").equals("1")) {
			FastRegisterBean bean = GsonUtils.GsonToBean(data,FastRegisterBean.class);
			try {
				fe_name = bean.data.username;
				// The password arrives encrypted and is decrypted before it fills the form; the
				// user still presses register to send it.
				fe_pass = AESHelper.decrypt(bean.data.password, getActivity(),sharedPreferences);
				dialog.cancel();
				edit_re_name.setText(fe_name);
				edit_re_pwd.setText(fe_pass);
			} catch (Exception e) {
				// A failure in reading or decrypting the response still closes the loading dialog
				// before showing the error.
				dialog.cancel();
				ToastTool.showToast(getActivity(), "服务器数据错误2！", StatusCode.TOAST_SHOW_TIME);
			}
		} else {
			dialog.cancel();
			ToastTool.showToast(getActivity(),
					GsonUtils.getNoteGsonString(data, "msg"), StatusCode.TOAST_SHOW_TIME);
		}
	}

	/**
	 * Toggles the agreement flag and swaps the check button's background to match.
	 */
	private void doAgree(View v) {
		if (has_read == false) {
			has_read = true;
			v.setBackgroundResource(Helper.getResDraw(getActivity(),
					"xdsy_re_checked"));
		} else {
			has_read = false;
			v.setBackgroundResource(Helper.getResDraw(getActivity(),
					"xdsy_re_check"));
		}
	}

	/**
	 * Checks run in order (name, password, agreement), and only the first failure is reported.
	 */
	protected void regist() {

        if (!LoginCheckVild.checkValid(user_name, StatusCode.CHECK_NAME)) {
            ToastTool.showToast(
                    getActivity(),
                    "用户名格式错误,正确格式:3-18位字母数字或下划线！",
                    StatusCode.TOAST_SHOW_TIME);
        }
        else  if (!LoginCheckVild.checkValid(user_pwd, StatusCode.CHECK_PASSWORD)) {
            ToastTool.showToast(
                    getActivity(),
                    "密码格式错误,正确格式：6-20位字母数字！",
                    StatusCode.TOAST_SHOW_TIME);
        }

		else if (has_read == false) {
			ToastTool.showToast(getActivity(), "是否同意游戏协议？", StatusCode.TOAST_SHOW_TIME);
		} else {
			doRegisterTask();
		}
	}

	/**
	 * If building the params or encrypting throws, the stack trace is printed and no request is
	 * posted.
	 */
	private void doRegisterTask() {

		UserParams userParams;
		try {
			userParams = new UserParams();
			userParams.setChannel_ad_id(sharedPreferences.getInt(
					"channel_ad_id",
					Tool.getConfigId(getActivity(), "channelAdId")));
			// getString's default argument is evaluated first, so the ApkInfo lookups run even
			// when a stored value exists.
			userParams.setRandom_id(sharedPreferences.getString("random_id",
					ApkInfo.getRandomId(getActivity(), sharedPreferences)));
			userParams.setImei(sharedPreferences.getString("imei",
					ApkInfo.getImei(getActivity())));
			userParams.setMac(sharedPreferences.getString("mac",
					ApkInfo.getMac(getActivity())));
			userParams.setUsername(user_name);
			userParams.setPassword(AESHelper.encrypt(user_pwd, getActivity(),
					sharedPreferences));
			userParams.setSdk_version(StatusCode.SDK_VERSION);
			String sign = DesTool.getSign(getActivity(),
					GsonUtils.GsonString(userParams), sharedPreferences);
			HttpTool.getInstance().postJson(REQUEST_REGISTER,
					"https://apix.sdk.example/v3/user/register?sign=" + sign,
					GsonUtils.GsonString(userParams), this);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 注册返回
	 */
	protected void getRegisterDataSuccess(String data) {

		// savaData must run before CheckToCer, because it sets cer_type through getCerType.
		if (GsonUtils.getNoteGsonString(data, "errno").equals("1")) {
			UserBean bean = GsonUtils.GsonToBean(data, UserBean.class);
			savaData(bean.data);
			dialog.cancel();
			CheckToCer(bean.data);
		} else {
			dialog.cancel();
			ToastTool.showToast(getActivity(),
					GsonUtils.getNoteGsonString(data, "msg"), StatusCode.TOAST_SHOW_TIME);
		}
	}

	public void savaData(UserBean.UserData data) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", user_name);
		// The saved copy uses encryptSaved, not the encryption used for the network request.
		String saved_pwd = AESHelper.encryptSaved(user_pwd);
		map.put("userpass", saved_pwd);
		// The new account goes first, and the list is cut to ten entries; for example, ten entries
		// become eleven and index 10 is removed. An existing entry with the same name is not
		// removed.
		list.add(0, map);
		if (list.size() > 10) {

			for (int i = list.size() - 1; i >= 10; i--) {
				list.remove(i);
			}

		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("name", user_name);
		editor.putString("password", saved_pwd);
		editor.putInt("uid", data.userid);
		editor.putString("phone", data.phone);
		editor.putBoolean("hasCount", true);
		editor.putBoolean("remember", true);
		editor.putString("token", data.token);// 最后一次登陆TOKEN
		editor.putInt("isF", 1);
		editor.putString("bind_qq", data.qq);
		editor.putInt("is_pay_user", data.is_pay_user);// 1为充值用户 0没有充值
		editor.putInt("login_tstamp", data.tstamp);// 记录登录时间戳
		editor.putString("login_sign", data.sign);// 记录登录签名
		// Read markers and update times are reset to zero for the newly registered account.
		editor.putInt("isred_mes", 0);
		editor.putInt("isred_kf", 0);
		editor.putInt("isred_ac", 0);
		editor.putInt("isred", 0);
		editor.putInt("isred_peck", 0);
		editor.putString("recommend_update_time", "0");
		editor.putString("ac_update_time", "0");
		editor.putString("peck_update_time", "0");
		editor.putInt("message_update_time", 0);
		editor.putInt("service_update_time", 0);
		String userList = Tool.UserList2String(list);
		editor.putString("userlist", userList);
		has_cer = data.identify_status;
		// Only identify_status 1 marks the user as identified; any other value stores false.
		if (has_cer == 1) {
			editor.putBoolean("is_cer_user", true);
		} else {
			editor.putBoolean("is_cer_user", false);
		}
		// commit writes synchronously, so the stored state is in place before routing continues.
		editor.commit();
		getCerType(data);
		XDSdk.isLogin = true;
		Tool.GetandSaveCurrentImage(getActivity());

	}

	/**
	 * identify_ask 1 means no certification. 2 asks for common certification and 3 for forced
	 * certification, but only when has_cer is not 1. Other values leave cer_type as it was; for
	 * example, ask 3 with status 1 keeps the default "no certification".
	 */
	private void getCerType(UserBean.UserData data) {
		cer_msg = data.identify_msg;
		switch (data.identify_ask) {
		case 1:
			cer_type = StatusCode.CER_TYPE_LOGIN_NO;
			break;
		case 2:
			if (has_cer != 1) {
				cer_type = StatusCode.CER_TYPE_LOGIN_COMMON;
			}

			break;
		case 3:
			if (has_cer != 1) {
				cer_type = StatusCode.CER_TYPE_LOGIN_FORCE;
			}
			break;
		default:
			break;
		}
	}

	public void CheckToCer(UserBean.UserData data) {
		// Any type other than "no certification" opens the certification screen.
		if (cer_type == StatusCode.CER_TYPE_LOGIN_NO) {

			toGame(data);

		} else {
			toCer(data);
		}
	}

	/**
	 * Passes the type, source, message and user identity to CertificateActivity, then finishes the
	 * host activity.
	 */
	private void toCer(UserBean.UserData data) {
		XdUser user = new XdUser();
		user.setSign(data.sign);
		user.setUid(data.userid);
		user.setTstamp(data.tstamp);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("cer_type", cer_type);
		bundle.putInt("cer_from", StatusCode.CER_FROM_LOGIN_COMMON);
		bundle.putString("cer_msg", cer_msg);
		bundle.putSerializable("user", user);
		intent.putExtras(bundle);
		intent.setClass(getActivity(), CertificateActivity.class);
		getActivity().startActivity(intent);
		getActivity().finish();

	}

	public void toGame(UserBean.UserData data) {
		// Without a registered listener, the login cannot be reported, so only a toast is shown
		// and the activity stays open.
		if (XDSdk.userListener != null) {
			XDSdk.userListener.onLoginSuccess(data.userid, data.tstamp,
					data.sign);
			getActivity().finish();
			InterTool.getInstance(getActivity()).getFloatParams(getActivity());
		} else {
			ToastTool.showToast(getActivity(), "程序发生未知错误，请退出游戏重新登录！", StatusCode.TOAST_SHOW_TIME);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * The same watcher listens to both fields, so both clear buttons are updated on every change,
	 * whichever field changed.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		if (edit_re_name.getText().length() > 0) {
			name_clear.setVisibility(View.VISIBLE);

		}
		if (edit_re_name.getText().length() == 0) {
			name_clear.setVisibility(View.INVISIBLE);

		}
		if (edit_re_pwd.getText().length() > 0) {
			pass_clear.setVisibility(View.VISIBLE);

		}
		if (edit_re_pwd.getText().length() == 0) {
			pass_clear.setVisibility(View.INVISIBLE);

		}

	}

	@Override
	public void onHttpStart(int requestCode) {
		// The only place the dialog is assigned; the later callbacks cancel it without a null
		// check.
		dialog = Helper.loadingDialog(getActivity(), "正在获取数据...");
	}

	@Override
	public void onHttpSuccess(int requestCode, String data) {
		// Routes the response by the request code passed to postJson.
		if (requestCode == REQUEST_FAST_REGISTER) {
			getFastRegisterDataSuccess(data);
		} else {
			getRegisterDataSuccess(data);
		}
	}

	@Override
	public void onHttpError(int requestCode, String msg) {
		// Closes the loading dialog and shows the failure message prefixed to the error text.
		dialog.cancel();
		ToastTool.showToast(getActivity(), "请求失败:" + msg, StatusCode.TOAST_SHOW_TIME);
	}

}
