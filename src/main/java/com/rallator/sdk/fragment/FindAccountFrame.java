/*
 * Runs the forgot-password flow for a user who is not logged in, in two server round trips. First,
 * a phone number is validated and sent to request an SMS code; on success a Timer counts down from
 * 60 through the Handler, locking the phone field and the code button. Then confirm validates
 * phone, code and new password and sends a reset request with the password AES-encrypted; on
 * success the username and password are stored in shared preferences and doBack returns to the
 * login screen. Both requests use this fragment as callback and are told apart by request code;
 * onHttpStart creates the dialog that the success and error handlers later cancel.
 */
package com.rallator.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallator.sdk.XDSdk;
import com.rallator.sdk.activity.LoginActivity;
import com.rallator.sdk.bean.BaseBean;
import com.rallator.sdk.bean.ResetPwdBean;
import com.rallator.sdk.inter.HttpCallBackListener;
import com.rallator.sdk.params.ResetPwdNoLoginParmas;
import com.rallator.sdk.params.SmsNoLoginParams;
import com.rallator.sdk.tools.AESHelper;
import com.rallator.sdk.tools.ApkInfo;
import com.rallator.sdk.tools.DesTool;
import com.rallator.sdk.tools.GsonUtils;
import com.rallator.sdk.tools.Helper;
import com.rallator.sdk.tools.HttpTool;
import com.rallator.sdk.tools.LogUtils;
import com.rallator.sdk.tools.LoginCheckVild;
import com.rallator.sdk.tools.StatusCode;
import com.rallator.sdk.tools.ToastTool;
import com.rallator.sdk.tools.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 找回密码
 */
@SuppressLint("HandlerLeak")
public class FindAccountFrame extends Fragment implements View.OnClickListener, HttpCallBackListener {
	private Button find_back_btn, find_confirm_btn, getCode_btn;
	private EditText find_phone, find_pwd, find_code;
	private TextView to_service;
	private TextView top_view_txt;
	private ImageView top_logo;
	private LinearLayout top_view,lin;
	/**
	 * Request codes passed to HttpTool and used by onHttpStart and onHttpSuccess to route each
	 * response.
	 */
	private static final int REQUEST_GETCODE=0;
	private static final int REQUEST_FIND=1;
	private SharedPreferences sharedPreferences;
	private Dialog dialog;
	/**
	 * Seconds left in the resend countdown; it is reset to 60 by doBack, by onDestroy and when the
	 * countdown reaches zero.
	 */
	private int count = 60;
	private TimerTask task;
	private Timer timer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				Helper.getLayoutId(getActivity(), "xdsy_view_findpass"), null,
				false);
		sharedPreferences=getActivity().getSharedPreferences("xdsdk_info", Context.MODE_PRIVATE);
		lin=(LinearLayout) v.findViewById(Helper.getResId(getActivity(), "xdsy_findaccount_line"));
		// The width is truncated by the int cast, e.g. a 1080 px portrait screen gives 918 and a
		// 1920 px landscape screen gives 921.
		int width;
		if(!Tool.isLandscape(getActivity())){
			 width = (int) (Tool.getSreenWith(getActivity())*0.85);
		}else{
			 width = (int) (Tool.getSreenWith(getActivity())*0.48);
		}
		ViewGroup.LayoutParams layoutParams= lin.getLayoutParams();
		layoutParams.width = width;
		lin.setLayoutParams(layoutParams);
		initView(v);
		return v;
	}

	private void initView(View v) {
		top_view=(LinearLayout) v.findViewById(Helper.getResId(getActivity(), "xdsy_common_findpass_top_view"));
		top_logo=(ImageView) top_view.findViewById(Helper.getResId(getActivity(), "xdsy_top_logo"));
		top_view_txt=(TextView) top_view.findViewById(Helper.getResId(getActivity(), "xdsy_top_name"));
		find_phone=(EditText) v.findViewById(Helper.getResId(getActivity(), "xdsy_findpass_mobile"));
		find_code=(EditText) v.findViewById(Helper.getResId(getActivity(), "xdsy_findpass_code"));
		find_pwd=(EditText) v.findViewById(Helper.getResId(getActivity(), "xdsy_findpass_newpass"));
		getCode_btn=(Button) v.findViewById(Helper.getResId(getActivity(), "xdsy_findpass_getcode"));
		find_back_btn=(Button) v.findViewById(Helper.getResId(getActivity(), "xdsy_findpass_back"));
		find_confirm_btn=(Button) v.findViewById(Helper.getResId(getActivity(), "xdsy_findpass_confirm"));
		to_service=(TextView) v.findViewById(Helper.getResId(getActivity(), "xdsy_to_ser"));
		// When the SDK hides its logo, the header shows a text title in its place.
		if(XDSdk.isHideLogo){
			top_logo.setVisibility(View.GONE);
			top_view_txt.setVisibility(View.VISIBLE);
			top_view_txt.setText("找回帐号");
		}
		getCode_btn.setOnClickListener(this);
		find_confirm_btn.setOnClickListener(this);
		to_service.setClickable(true);
		to_service.setOnClickListener(this);
		find_back_btn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Ids are looked up by name at runtime through Helper, so they are compared in an if chain
		// rather than a switch.
		if (v.getId() == Helper.getResId(getActivity(), "xdsy_findpass_getcode")) {
			doGetCode();
		} else if (v.getId() == Helper.getResId(getActivity(), "xdsy_findpass_confirm")) {
			doComfirmCheck();
		}else if(v.getId()==Helper.getResId(getActivity(), "xdsy_to_ser")){
			// "0" is used as the QQ value when no platform_qq entry is saved.
			Helper.startQQ(getActivity(),sharedPreferences.getString("platform_qq", "0"),sharedPreferences);
		}else if(v.getId()==Helper.getResId(getActivity(), "xdsy_findpass_back")){
			doBack();
		}
	}
	
	// 外部获取验证码--------------------------------------------------------------
	private void doGetCode() {
		// An invalid number only shows a toast, so no request is sent and no dialog appears.
		if (!LoginCheckVild.isMobileNO(find_phone.getText().toString())) {
			ToastTool.showToast(getActivity(),"手机号格式错误,正确格式:11位手机号！",StatusCode.TOAST_SHOW_TIME);
		} else {
			getCodeTask();
		}
	}
	
	private void getCodeTask(){
		SmsNoLoginParams params = new SmsNoLoginParams();
		// Each device field prefers the saved value and falls back to a freshly computed one; Java
		// evaluates the fallback even when the key exists.
		params.setChannel_ad_id(sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(getActivity(), "channelAdId")));
		params.setRandom_id(sharedPreferences.getString("random_id", ApkInfo.getRandomId(getActivity(),sharedPreferences)));
		params.setImei(sharedPreferences.getString("imei", ApkInfo.getImei(getActivity())));
		params.setMac(sharedPreferences.getString("mac", ApkInfo.getMac(getActivity())));
		params.setType(2);
		params.setPhone(find_phone.getText().toString());
		// The sign is computed over the same JSON string that is posted, so params must not change
		// between the two GsonString calls.
		String sign=DesTool.getSign(getActivity(), GsonUtils.GsonString(params), sharedPreferences);
		HttpTool.getInstance().postJson(REQUEST_GETCODE, "https://api.example/v3/user/smsnologin?sign="+sign, GsonUtils.GsonString(params), this);
	}
	protected void getCodeDataSuccess(String data){
		dialog.cancel();
		BaseBean bean=GsonUtils.GsonToBean(data, BaseBean.class);
		if(bean.errno==1){
			// A new Timer is created on every successful send because a cancelled java.util.Timer
			// cannot schedule again; startTask must run before schedule because it creates the
			// task.
			timer = new Timer();
			startTask();
			// With a zero delay the first tick fires at once, so the button shows 59 right away,
			// then counts down once per second.
			timer.schedule(task, 0, 1000);
			ToastTool.showToast(getActivity(), "验证码已经发送至手机",StatusCode.TOAST_SHOW_TIME);
		}else{
			ToastTool.showToast(getActivity(), bean.msg, StatusCode.TOAST_SHOW_TIME);
		}
	}
	
	/**
	 * Null checks cover the case where no code request ever succeeded, so no timer or task exists
	 * yet.
	 */
	private void doBack(){
		find_phone.setEnabled(true);
		getCode_btn.setEnabled(true);
		getCode_btn.setText("获取验证码");
		find_pwd.setText("");
		find_phone.setText("");
		find_code.setText("");
		if (timer != null) {
			timer.cancel();
		}
		if (task != null) {
			task.cancel();
		}
		count = 60;
		((LoginActivity)getActivity()).setCurFragment(0);
		LoginFrame.findAccount();
	}

	/**
	 * Checks run in order (phone, then code, then password), and only the first failure is shown.
	 */
	private void doComfirmCheck() {
		if (!LoginCheckVild.isMobileNO(find_phone.getText().toString())) {
			ToastTool.showToast(getActivity(),
					"手机号格式错误,正确格式:11位数字", StatusCode.TOAST_SHOW_TIME);
		} else if (!LoginCheckVild.isCheckNO(find_code.getText().toString())) {
			ToastTool.showToast(getActivity(),
					"验证码格式错误！", StatusCode.TOAST_SHOW_TIME);
		} else if (!LoginCheckVild.checkValid(find_pwd.getText().toString(), StatusCode.CHECK_PASSWORD)){
			ToastTool.showToast(getActivity(),
					"密码格式错误！", StatusCode.TOAST_SHOW_TIME);
		}else{
			doFindTask();
		}
	}
	
	private void doFindTask(){
		try {
			ResetPwdNoLoginParmas params = new ResetPwdNoLoginParmas();
			params.setChannel_ad_id(sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(getActivity(), "channelAdId")));
			params.setRandom_id(sharedPreferences.getString("random_id", ApkInfo.getRandomId(getActivity(),sharedPreferences)));
			params.setImei(sharedPreferences.getString("imei", ApkInfo.getImei(getActivity())));
			params.setMac(sharedPreferences.getString("mac", ApkInfo.getMac(getActivity())));
			params.setPhone(find_phone.getText().toString());
			params.setSms_code(find_code.getText().toString());
			// If building or encrypting the params throws, the trace is printed and no request is
			// sent.
			params.setNew_password(AESHelper.encrypt(find_pwd.getText().toString(),getActivity(), sharedPreferences));
			String sign=DesTool.getSign(getActivity(), GsonUtils.GsonString(params), sharedPreferences);
			HttpTool.getInstance().postJson(REQUEST_FIND, "https://api.example/v3/user/resetpassnologin?sign="+sign, GsonUtils.GsonString(params), this);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	protected void getFindDataSuccess(String data){
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "确定找回密码back>>>>>>>>"+data);
		// Reads errno as a raw JSON node first; the full ResetPwdBean is parsed only on success,
		// and loadSuccess then cancels the dialog.
		if (GsonUtils.getNoteGsonString(data, "errno").equals("1")) {
			ResetPwdBean bean=GsonUtils.GsonToBean(data, ResetPwdBean.class);
			loadSuccess(bean.data);
		}else{
			dialog.cancel();
			ToastTool.showToast(getActivity(),
					GsonUtils.getNoteGsonString(data, "msg"), StatusCode.TOAST_SHOW_TIME);
		}
	}
	
	private void startTask(){
		
			// The task runs on the Timer thread, so it only decrements count and posts message 1;
			// the views are changed by the Handler on the thread whose looper it was created with.
			task = new TimerTask() {
				@Override
				public void run() {
					count = count - 1;
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				getCode_btn.setEnabled(false);
				find_phone.setEnabled(false);
				String mes = "可重取(" + String.valueOf(count) + ")";
				getCode_btn.setText(mes);
				// On the 60th tick count reaches 0, the label is replaced by the original text,
				// both timer and task stop and count returns to 60 for the next request.
				if (count <= 0) {
					timer.cancel();
					task.cancel();
					count = 60;
					getCode_btn.setEnabled(true);
					getCode_btn.setText("获取验证码");
					find_phone.setEnabled(true);
				}
				break;
			}

		}
	};

	/**
	 * Wraps each string of the array in its own map under the key "username", keeping array order;
	 * an empty array gives an empty list.
	 */
	public List<HashMap<String, String>> getFindLst(JSONArray array)
			throws JSONException {
		List<HashMap<String, String>> mlrList = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < array.length(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("username", array.getString(i));
			mlrList.add(map);
		}
		return mlrList;
	}
	/**
	 * 找回密码成功保存信息
	 * @param jo
	 */
	public void loadSuccess(ResetPwdBean.ResetPwdData jo) {
		// The password must be read from find_pwd here, before doBack clears the field; it is
		// stored with encryptSaved, not the encrypt call used for the request.
		SharedPreferences.Editor editor=sharedPreferences.edit();
		editor.putString("name", jo.username);
		editor.putString("password", AESHelper.encryptSaved(find_pwd.getText().toString()));
		editor.putBoolean("hasCount", true);
		editor.putBoolean("remember", true);
		// commit writes synchronously, so the saved name and password are in place before the
		// login screen is shown.
		editor.commit();
		dialog.cancel();
		ToastTool.showToast(getActivity(), "重置密码成功，请重新登录",
				StatusCode.TOAST_SHOW_TIME);
		doBack();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any queued tick so the Handler does not touch views after the fragment is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		if (timer != null) {
			timer.cancel();
		}
		if (task != null) {
			task.cancel();
		}
		count = 60;
	}

	@Override
	public void onHttpStart(int requestCode) {
		// Any request code other than REQUEST_FIND gets the code-request message.
		if(requestCode==REQUEST_FIND){
			dialog=Helper.loadingDialog(getActivity(), "正在验证...");
		}else{
			dialog=Helper.loadingDialog(getActivity(), "正在获取验证码...");
		}
	}

	@Override
	public void onHttpSuccess(int requestCode, String data) {
		if(requestCode==REQUEST_FIND){
			getFindDataSuccess(data);
		}else{
			getCodeDataSuccess(data);
		}
	}

	@Override
	public void onHttpError(int requestCode, String msg) {
		// Failed requests of either kind close the loading dialog and show the error text after a
		// fixed prefix.
		dialog.cancel();
		ToastTool.showToast(getActivity(), "请求失败:"+msg, StatusCode.TOAST_SHOW_TIME);
	}

}
