/*
 * Collects a real name and ID number and runs the server identity and spending-limit checks that
 * gate login completion or payment. The launch extra "cer_from" picks the flow. Login flows show a
 * notice dialog first and then reveal the form. The pay flow hides the form and asks the server
 * whether the user is verified, then whether payment is allowed. Every request uses HttpTool with
 * this activity as listener, and its request code routes the reply. cer_type is set from the
 * intent or from server answers, and it decides what the notice's OK button, cancel and back do.
 */
package com.rallator.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallator.sdk.XDSdk;
import com.rallator.sdk.bean.BaseBean;
import com.rallator.sdk.bean.CerPayBean;
import com.rallator.sdk.bean.LimitPayBean;
import com.rallator.sdk.bean.PaymentInfo;
import com.rallator.sdk.bean.XdUser;
import com.rallator.sdk.inter.HttpCallBackListener;
import com.rallator.sdk.params.CerParams;
import com.rallator.sdk.params.ComParams;
import com.rallator.sdk.tools.DesTool;
import com.rallator.sdk.tools.GsonUtils;
import com.rallator.sdk.tools.Helper;
import com.rallator.sdk.tools.HttpTool;
import com.rallator.sdk.tools.InterTool;
import com.rallator.sdk.tools.LogUtils;
import com.rallator.sdk.tools.StatusCode;
import com.rallator.sdk.tools.ToastTool;
import com.rallator.sdk.tools.Tool;

public class CertificateActivity extends Activity implements OnClickListener,
		TextWatcher, HttpCallBackListener {
	/**
	 * Request codes that onHttpStart, onHttpSuccess and onHttpError switch on to pick the loading
	 * text and the response handler.
	 */
	private static final int REQUEST_CER = 0;
	private static final int REQUEST_CHECK_CER = 1;
	private static final int REQUEST_PAY_LIMIT = 2;
	private EditText edit_name, edit_num;
	private String name, num;
	private Button name_clear, num_clear;
	private Button confirm_btn, cancel_btn;
	private LinearLayout lin;
	private SharedPreferences sharedPreferences;
	/**
	 * Loading dialog, replaced in onHttpStart for each request and cancelled by every success and
	 * error handler.
	 */
	private Dialog dialog;
	/**
	 * Launch origin from the intent; doCerSuccess and doCancel branch on it.
	 */
	private int from;
	/**
	 * Sent as the "type" field of the verification request: "login" or "pay", and null if the
	 * origin matches neither.
	 */
	private String cer_from;
	private PaymentInfo payInfo;
	private XdUser user;
	/**
	 * Current notice type; check() uses it when OK is pressed, and closeFromPay/closeFromLogin*
	 * use it on cancel.
	 */
	private int cer_type;
	private String cer_msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
		setContentView(Helper.getLayoutId(this, "xdsy_activity_certification"));
		// Private prefs that hold the request token and the local "is_cer_user" flag.
		sharedPreferences = getSharedPreferences("xdsdk_info", Context.MODE_PRIVATE);
		initView();
	}

	private void initView() {
		lin = (LinearLayout) findViewById(Helper.getResId(this, "xdsy_cer_line"));
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		int width;
		// The form is 85% of screen width in portrait and 48% in landscape; a 1080 px wide
		// portrait screen gives 918 px.
		if (!Tool.isLandscape(this)) {
			width = (int) (display.getWidth() * 0.85);
		} else {
			width = (int) (display.getWidth() * 0.48);
		}
		LayoutParams param = lin.getLayoutParams();
		param.width = width;
		lin.setLayoutParams(param);

		confirm_btn = (Button) findViewById(Helper.getResId(this, "xdsy_cer_confirm"));
		cancel_btn = (Button) findViewById(Helper.getResId(this, "xdsy_cer_cancel"));
		name_clear = (Button) findViewById(Helper.getResId(this, "xdsy_cer_name_clear"));
		num_clear = (Button) findViewById(Helper.getResId(this, "xdsy_cer_num_clear"));
		edit_name = (EditText) findViewById(Helper.getResId(this, "xdsy_cer_name"));
		edit_num = (EditText) findViewById(Helper.getResId(this, "xdsy_cer_num"));
		confirm_btn.setOnClickListener(this);
		cancel_btn.setOnClickListener(this);
		name_clear.setOnClickListener(this);
		num_clear.setOnClickListener(this);
		edit_name.addTextChangedListener(this);
		edit_num.addTextChangedListener(this);
		// getExtras() must be present; an origin matching neither branch leaves the form visible
		// with no notice and cer_from null.
		from = getIntent().getExtras().getInt("cer_from");
		if (from == StatusCode.CER_FROM_LOGIN_COMMON || from == StatusCode.CER_FROM_LOGIN_TOBIND) {
			cer_from = "login";
			cer_type = getIntent().getExtras().getInt("cer_type");
			cer_msg = getIntent().getExtras().getString("cer_msg");
			user = (XdUser) getIntent().getSerializableExtra("user");
			// Login shows the notice first; its OK button calls check(cer_type), which makes the
			// form visible for the login types.
			showNote(cer_msg, cer_type);
		}
		if (from == StatusCode.CER_FROM_PAY) {
			cer_from = "pay";
			payInfo = (PaymentInfo) getIntent().getSerializableExtra("payment_info");
			// The form stays hidden until a server answer leads to a notice whose OK reveals it.
			lin.setVisibility(View.GONE);
			isCerUser(); // 已实名认证则进行防沉迷验证，否则先进行实名认证检测
		}
	}

	private void isCerUser() {
		// The flag is only set after a successful verification here, so a missing flag always
		// means asking the server first.
		if (!sharedPreferences.getBoolean("is_cer_user", false)) {
			doPayCheckCerTask();
		} else {
			doPayCheckLimitTask();
		}
	}

	private void doPayCheckLimitTask() {
		ComParams params = new ComParams();
		params.setToken(sharedPreferences.getString("token", ""));
		// The sign is computed from the same JSON string that is posted as the body, so both must
		// come from the same params.
		String sign = DesTool.getSign(this, GsonUtils.GsonString(params), sharedPreferences);
		HttpTool.getInstance().postJson(
				REQUEST_PAY_LIMIT,
				"https://api.sdk-host.example/v3/pay/fcm/money?sign=" + sign,
				GsonUtils.GsonString(params), this);
	}
	
	protected void getPayCheckLimitData(String data) {
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "支付前防沉迷检测back>>>>>>>>>>" + data);
		// errno is compared as a string; any other value falls to loadErroCheckLimit, which still
		// opens the payment screen.
		if (GsonUtils.getNoteGsonString(data, "errno").equals("1")) {
			dialog.cancel();
			LimitPayBean bean = GsonUtils.GsonToBean(data, LimitPayBean.class);
			// money_ask is 1, 2 or 3 for checkLimitState; money_msg is the notice text.
			checkLimitState(bean.data.money_ask, bean.data.money_msg);
		} else {
			loadErroCheckLimit(GsonUtils.getNoteGsonString(data, "msg"));
		}
	}

	private void doPayCheckCerTask() {
		ComParams params = new ComParams();
		params.setToken(sharedPreferences.getString("token", ""));
		String sign = DesTool.getSign(this, GsonUtils.GsonString(params), sharedPreferences);
		HttpTool.getInstance().postJson(REQUEST_CHECK_CER,
				"https://api.sdk-host.example/v3/pay/fcm/identify?sign=" + sign,
				GsonUtils.GsonString(params), this);
	}

	protected void getPayCheckCerDataSuccess(String data) {
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "支付前实名认证检测back>>>>>>>>>>" + data);
		// A non-"1" errno does not stop payment: loadErroCheckCer goes on to the limit check.
		if (GsonUtils.getNoteGsonString(data, "errno").equals("1")) {
			dialog.cancel();
			CerPayBean bean = GsonUtils.GsonToBean(data, CerPayBean.class);
			checkCerState(bean.data.identify_ask, bean.data.identify_msg);
		} else {
			loadErroCheckCer(GsonUtils.getNoteGsonString(data, "msg"));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * One watcher serves both fields, so each edit re-evaluates both clear buttons rather than
	 * only the field that changed.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 输入框有内容时显示清除按钮
		if (edit_name.getText().length() > 0) {
			name_clear.setVisibility(View.VISIBLE);
		}
		if (edit_name.getText().length() == 0) {
			name_clear.setVisibility(View.INVISIBLE);
		}
		if (edit_num.getText().length() > 0) {
			num_clear.setVisibility(View.VISIBLE);
		}
		if (edit_num.getText().length() == 0) {
			num_clear.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onClick(View v) {
		// View ids are resolved by name at runtime through Helper, so they are compared with
		// looked-up values instead of R constants.
		if (v.getId() == Helper.getResId(this, "xdsy_cer_confirm")) {
			doConfirm();
		} else if (v.getId() == Helper.getResId(this, "xdsy_cer_cancel")) {
			doCancel();
		} else if (v.getId() == Helper.getResId(this, "xdsy_cer_name_clear")) {
			edit_name.setText("");
		} else if (v.getId() == Helper.getResId(this, "xdsy_cer_num_clear")) {
			edit_num.setText("");
		}
	}

	/**
	 * Shows a non-cancellable notice with msg; OK dismisses it and passes tag to check(). In
	 * portrait the width is 3/4 of the screen (1080 → 810 px); in landscape the default width
	 * stays.
	 */
	public void showNote(String msg, int tag) {
		final Dialog sDialog = new AlertDialog.Builder(this).create();
		sDialog.show();
		WindowManager m = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		int w = d.getWidth();
		if (!Tool.isLandscape(this)) {
			sDialog.getWindow().setLayout(w * 3 / 4,
					LayoutParams.WRAP_CONTENT);
		}
		// OK is the only way out, so the flow always goes on through check().
		sDialog.setCancelable(false);
		sDialog.setCanceledOnTouchOutside(false);
		sDialog.setContentView(Helper.getLayoutId(this, "xdsy_cer_dialog_view"));
		Button ok = (Button) sDialog.findViewById(Helper.getResId(this, "xdsy_cer_note_ok"));
		TextView title = (TextView) sDialog.findViewById(Helper.getResId(this, "xdsy_cer_note_mes"));
		title.setText(msg);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sDialog.dismiss(); // 隐藏
				check(tag);
			}
		});
	}

	private void doConfirm() {
		// If either field is empty, a toast is shown and no request is sent; values are not
		// trimmed or format-checked here.
		if (TextUtils.isEmpty(edit_name.getText().toString())
				|| TextUtils.isEmpty(edit_num.getText().toString())) {
			ToastTool.showToast(this, "姓名,身份证号码不能为空！",
					StatusCode.TOAST_SHOW_TIME);
		} else {
			name = edit_name.getText().toString();
			num = edit_num.getText().toString();
			doCerTask();
		}
	}

	private void doCerTask() {
		CerParams params = new CerParams();
		params.setToken(sharedPreferences.getString("token", ""));
		params.setTrue_name(name);
		params.setId_card(num);
		params.setType(cer_from);
		String sign = DesTool.getSign(this, GsonUtils.GsonString(params), sharedPreferences);
		HttpTool.getInstance().postJson(
				REQUEST_CER,
				"https://api.sdk-host.example/v3/user/setidcard?sign=" + sign,
				GsonUtils.GsonString(params), this);
	}

	/**
	 * The loading dialog is cancelled before parsing. On errno 1 the flag is stored so later pay
	 * launches skip the identify request; otherwise the server msg is toasted and the form stays
	 * open for retry.
	 */
	protected void getCerDataSuccess(String data) {
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "实名认证back>>>>>>>>>>" + data);
		dialog.cancel();
		BaseBean bean = GsonUtils.GsonToBean(data, BaseBean.class);
		if (bean.errno == 1) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("is_cer_user", true);
			// commit() writes synchronously, so the flag is saved before doCerSuccess may finish
			// the activity.
			editor.commit();
			doCerSuccess();
		} else {
			ToastTool.showToast(this, bean.msg, StatusCode.TOAST_SHOW_TIME);
		}
	}

	/**
	 * After verification, login continues to the game or to binding, and pay goes on to the limit
	 * check.
	 */
	public void doCerSuccess() {
		switch (from) {
		case StatusCode.CER_FROM_LOGIN_COMMON:
			toGameSuccess();
			break;
		case StatusCode.CER_FROM_LOGIN_TOBIND:
			toBind();
			break;
		case StatusCode.CER_FROM_PAY:
			lin.setVisibility(View.GONE);
			doPayCheckLimitTask(); // 实名认证成功，再次进行防沉迷验证。
			break;
		default:
			break;
		}
	}
	
	/**
	 * Even on error the user is sent on to payment, after logging msg.
	 */
	public void loadErroCheckLimit(String msg) {
		LogUtils.i(StatusCode.LOG_LEVEL_TOP, "loadErroCheckLimit>>>" + msg);
		dialog.cancel();
		toPayActivity();
	}

	/**
	 * A failed identity check is not blocking; it moves straight to the limit check.
	 */
	public void loadErroCheckCer(String msg) {
		LogUtils.i(StatusCode.LOG_LEVEL_TOP, "loadErroCheckCer>>>" + msg);
		dialog.cancel();
		doPayCheckLimitTask();
	}

	/**
	 * Status 1 goes straight to payment; 2 and 3 show msg and set cer_type so OK either opens
	 * payment or ends it. Other values do nothing, leaving only the hidden form.
	 */
	public void checkLimitState(int status, String msg) {
		switch (status) {
		case 1: // 可以支付,进入支付页面
			toPayActivity();
			break;
		case 2: // 进入通知，确定后进入支付
			cer_type = StatusCode.PAY_LIMIT_COMMON;
			showNote(msg, cer_type);
			break;
		case 3: // 进入通知，确定后关闭支付
			cer_type = StatusCode.PAY_LIMIT_FORCE;
			showNote(msg, cer_type);
			break;

		default:
			break;
		}
	}

	/**
	 * Status 1 skips the form; 2 and 3 show msg and, on OK, reveal the form. cer_type then makes
	 * cancel either continue (2) or end payment (3).
	 */
	public void checkCerState(int status, String msg) {
		switch (status) {
		case 1: // 已实名，进入支付前验证
			doPayCheckLimitTask();
			break;
		case 2:
			cer_type = StatusCode.CER_TYPE_PAY_COMMON;
			showNote(msg, cer_type);
			break;
		case 3:
			cer_type = StatusCode.CER_TYPE_PAY_FORCE;
			showNote(msg, cer_type);
			break;
		default:
			break;
		}
	}

	private void toBind() {
		// The activity finishes right after starting the next screen.
		InfoActivity.show(this, 2);
		finish();
	}

	/**
	 * Needs user from the intent, which only the login origins set. If no listener is registered,
	 * a toast is shown and the activity stays open.
	 */
	private void toGameSuccess() {
		if(XDSdk.userListener != null){
			XDSdk.userListener.onLoginSuccess(user.getUid(), user.getTstamp(), user.getSign());
			finish();
			// Runs after finish() has been requested, still using this activity as context.
			InterTool.getInstance(this).getFloatParams(this);
		}else{
			ToastTool.showToast(this, "程序发生未知错误，请退出游戏重新登录！", StatusCode.TOAST_SHOW_TIME);
		}
	}

	private void toGameFail() {
		if (XDSdk.userListener != null) {
			// The login state is cleared before the listener hears of the failure.
			XDSdk.isLogin = false;
			ToastTool.showToast(this, "实名认证失败，无法登录游戏！", 5000);
			XDSdk.userListener.onLoginFailed("实名认证失败，无法登录游戏!");
			finish();
		} else {
			ToastTool.showToast(this, "程序发生未知错误，请退出游戏重新登录！", StatusCode.TOAST_SHOW_TIME);
		}
	}

	/**
	 * Passes on the same PaymentInfo this activity received and closes itself.
	 */
	public void toPayActivity() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("payment_info", payInfo);
		intent.putExtras(bundle);
		intent.setClass(this, PayActivity.class);
		this.startActivity(intent);
		finish();
	}

	public void toPayFail() {
		// Releases the pay lock and reports the exit status with no data, with no null check on
		// payListener.
		XDSdk.isPayLock = false;
		XDSdk.payListener.callback(StatusCode.PAY_STATIC_EXIT, null);
		finish();
	}


	/**
	 * Called from the notice's OK: the verification types reveal the form, and the two limit types
	 * end or continue payment.
	 */
	protected void check(int tag) {
		switch (tag) {
		case StatusCode.CER_TYPE_LOGIN_FORCE:
		case StatusCode.CER_TYPE_LOGIN_COMMON:
		case StatusCode.CER_TYPE_PAY_COMMON:
		case StatusCode.CER_TYPE_PAY_FORCE: // 显示实名认证界面
			lin.setVisibility(View.VISIBLE);
			break;
		case StatusCode.PAY_LIMIT_FORCE: // 进入通知，点确定时，关闭支付，回调未完成。
			toPayFail();
			break;
		case StatusCode.PAY_LIMIT_COMMON: // 进入通知，点确定时，进入支付。
			toPayActivity();
		}
	}

	/**
	 * Back is consumed and routed to doCancel, so for origins or types doCancel does not handle,
	 * back does nothing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.doCancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void doCancel() {
		switch (from) {
		case StatusCode.CER_FROM_LOGIN_COMMON:
			closeFromLoginCommon();
			break;
		case StatusCode.CER_FROM_LOGIN_TOBIND:
			closeFromLoginToBind();
			break;
		case StatusCode.CER_FROM_PAY:// 支付界面进入
			closeFromPay();
			break;
		default:
			break;
		}
	}

	/**
	 * Common: hide the form and retry the limit check without verifying. Force: toast and end the
	 * payment. Any other type is ignored.
	 */
	private void closeFromPay() {
		switch (cer_type) {
		case StatusCode.CER_TYPE_PAY_COMMON: // 未实名认证，继续支付
			lin.setVisibility(View.INVISIBLE);
			doPayCheckLimitTask(); // 再次请求防沉迷接口
			break;
		case StatusCode.CER_TYPE_PAY_FORCE: // 实名认证失败。提示并关闭支付
			ToastTool.showToast(this, "实名认证失败，无法支付！", StatusCode.TOAST_SHOW_TIME);
			toPayFail();
			break;
		default:
			break;
		}
	}

	/**
	 * A forced notice fails the login on cancel; a common one lets the login succeed without
	 * verification.
	 */
	private void closeFromLoginCommon() {
		switch (cer_type) {
		case StatusCode.CER_TYPE_LOGIN_FORCE:
			toGameFail();
			break;
		case StatusCode.CER_TYPE_LOGIN_COMMON:
			toGameSuccess();
			break;
		default:
			break;
		}
	}

	/**
	 * Same as closeFromLoginCommon, except a common notice leads to binding instead of the game.
	 */
	private void closeFromLoginToBind() {
		switch (cer_type) {
		case StatusCode.CER_TYPE_LOGIN_FORCE:
			toGameFail();
			break;
		case StatusCode.CER_TYPE_LOGIN_COMMON:
			toBind();
			break;
		default:
			break;
		}
	}

	// 网络请求回调
	@Override
	public void onHttpStart(int requestCode) {
		// Only verification shows its own loading text; both check requests share the
		// server-connection text.
		if (requestCode == REQUEST_CER) {
			dialog = Helper.loadingDialog(this, "正在申请认证....");
		} else {
			dialog = Helper.loadingDialog2("正在连接服务器....", this);
		}
	}

	@Override
	public void onHttpSuccess(int requestCode, String data) {
		// Any code other than 0 or 1 is treated as the limit-check reply.
		if (requestCode == REQUEST_CER) {
			getCerDataSuccess(data);
		}else if(requestCode == REQUEST_CHECK_CER){
			getPayCheckCerDataSuccess(data);
		}else{
			getPayCheckLimitData(data);
		}
	}

	@Override
	public void onHttpError(int requestCode, String msg) {
		// A network failure during verification keeps the form open for retry; a failed check
		// request falls through the same path as a server error.
		if (requestCode == REQUEST_CER) {
			dialog.cancel();
			ToastTool.showToast(this, "网络异常,请稍后再试！", StatusCode.TOAST_SHOW_TIME);
		} else if(requestCode == REQUEST_CHECK_CER){
			loadErroCheckCer("网络异常,请稍后再试！");
		}else {
			loadErroCheckLimit("网络异常,请稍后再试！");
		}
	}
}
