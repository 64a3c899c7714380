/*
 * Reads the PaymentInfo extra and shows its name and amount. The pay button posts a signed order,
 * with the activity itself as the HttpTool listener, and a loading dialog covers the request. The
 * cancel button, the back key, the server answer and a network error all end in finishPay, which
 * unlocks payment, answers the pay listener and closes the screen.
 */
package com.rallator.sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rallator.sdk.XDSdk;
import com.rallator.sdk.bean.PayBean;
import com.rallator.sdk.bean.PaymentInfo;
import com.rallator.sdk.inter.HttpCallBackListener;
import com.rallator.sdk.tools.DesTool;
import com.rallator.sdk.tools.GsonUtils;
import com.rallator.sdk.tools.Helper;
import com.rallator.sdk.tools.HttpTool;
import com.rallator.sdk.tools.StatusCode;
import com.rallator.sdk.tools.ToastTool;

import java.util.HashMap;
import java.util.Locale;

/**
 * The pay screen: shows the item and amount of the payment_info extra and pays it through the
 * billing server. Answers XDSdk.payListener with PAY_STATIC_SUCCESS or PAY_STATIC_EXIT and
 * releases XDSdk.isPayLock.
 */
public class PayActivity extends Activity implements View.OnClickListener, HttpCallBackListener {
	private PaymentInfo payInfo;
	private SharedPreferences sharedPreferences;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Helper.getLayoutId(this, "xdsy_pay"));
		sharedPreferences = getSharedPreferences(StatusCode.DATA_KEY, MODE_PRIVATE);
		// amount is in fen. The label shows it divided by 100 with two decimals, using Locale.US
		// for a dot, e.g. 648 shows as 6.48元.
		payInfo = (PaymentInfo) getIntent().getSerializableExtra("payment_info");
		((TextView) findViewById(Helper.getResId(this, "xdsy_pay_name"))).setText(payInfo.getItemName());
		((TextView) findViewById(Helper.getResId(this, "xdsy_pay_amount")))
				.setText(String.format(Locale.US, "%.2f元", payInfo.getAmount() / 100f));
		findViewById(Helper.getResId(this, "xdsy_pay_btn")).setOnClickListener(this);
		findViewById(Helper.getResId(this, "xdsy_pay_exsit")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only two views have this listener, so any click other than the pay button comes from the
		// exit view and cancels.
		if (v.getId() == Helper.getResId(this, "xdsy_pay_btn")) {
			doPayTask();
		} else {
			finishPay(StatusCode.PAY_STATIC_EXIT, "取消支付");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishPay(StatusCode.PAY_STATIC_EXIT, "取消支付");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void doPayTask() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// An empty token is sent when none is saved.
		params.put("token", sharedPreferences.getString("token", ""));
		params.put("amount", payInfo.getAmount());
		params.put("count", payInfo.getCount());
		params.put("item_name", payInfo.getItemName());
		params.put("ratio", payInfo.getRatio());
		params.put("custom_param", payInfo.getCustomParam());
		String json = GsonUtils.GsonString(params);
		// The sign covers this exact JSON text and travels in the query string, so the body must
		// not change after signing.
		String sign = DesTool.getSign(this, json, sharedPreferences);
		HttpTool.getInstance().postJson("https://api.sdk-host.example/v3/pay/order?sign=" + sign, json, this);
	}

	private void finishPay(int code, String msg) {
		// The lock is cleared before the listener runs, so it is already free inside the callback.
		XDSdk.isPayLock = false;
		XDSdk.payListener.callback(code, msg);
		finish();
	}

	@Override
	public void onHttpStart(int requestCode) {
		dialog = Helper.loadingDialog2("正在提交订单....", this);
	}

	@Override
	public void onHttpSuccess(int requestCode, String data) {
		dialog.cancel();
		PayBean bean = GsonUtils.GsonToBean(data, PayBean.class);
		// errno 1 with status 1 succeeds, with order_id as the message. errno 1 with status 0
		// exits as not completed. Any other errno exits with the server's msg.
		if (bean.errno == 1 && bean.data.status == 1) {
			ToastTool.showToast(this, "支付成功", 2500);
			finishPay(StatusCode.PAY_STATIC_SUCCESS, bean.data.order_id);
		} else {
			String msg = bean.errno == 1 ? "支付未完成" : bean.msg;
			ToastTool.showToast(this, msg, 2500);
			finishPay(StatusCode.PAY_STATIC_EXIT, msg);
		}
	}

	@Override
	public void onHttpError(int requestCode, String msg) {
		dialog.cancel();
		ToastTool.showToast(this, "网络异常,请稍后再试！", 2500);
		// The raw network message goes to the listener; the user sees only the generic toast.
		finishPay(StatusCode.PAY_STATIC_EXIT, msg);
	}
}
