/*
 * Singleton entry point that a game calls to initialise, log in, log out, pay, report role data
 * and exit, keeping session state in static flags shared by every caller. initSdk must run first:
 * it stores the init listener, resets cached data, looks up the sensor and vibrator services and
 * hands configuration loading to Helper. login, logout, pay, passSerInfo and exitSDK each check
 * hasInit before acting. Login and pay run no flow inline but launch LoginActivity or
 * CertificateActivity, with lock flags so repeat calls start nothing. The host's onResume and
 * onPause drive the floating view and an accelerometer listener that can open the shake float.
 */
package com.rallator.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;

import com.rallator.sdk.activity.CertificateActivity;
import com.rallator.sdk.activity.LoginActivity;
import com.rallator.sdk.bean.PayBean;
import com.rallator.sdk.bean.PaymentInfo;
import com.rallator.sdk.bean.SerInfo;
import com.rallator.sdk.inter.ExitCallBackListener;
import com.rallator.sdk.inter.InitCallBackListener;
import com.rallator.sdk.inter.PayCallBackListener;
import com.rallator.sdk.inter.UserCallBackListener;
import com.rallator.sdk.tools.GsonUtils;
import com.rallator.sdk.tools.Helper;
import com.rallator.sdk.tools.InterTool;
import com.rallator.sdk.tools.LogUtils;
import com.rallator.sdk.tools.StatusCode;
import com.rallator.sdk.tools.Tool;
import com.rallator.sdk.view.FloatView;

public class XDSdk {
	public Context context;
	public static XDSdk instance;
	// 回调
	public static PayCallBackListener payListener;
	public static UserCallBackListener userListener;
	public static InitCallBackListener inListener;
	public static ExitCallBackListener exitListener;
	// 状态结果
	public static boolean hasInit = false;
	public static boolean isLogin = false;
	/**
	 * Set when login opens LoginActivity; while it is true, login opens no second screen, and this
	 * class only ever sets it.
	 */
	public static boolean isLoginLock = false;
	public static boolean isPayLock = false;

	// 浮窗依赖
	private SensorManager sensorManager;
	private Vibrator vibrator;
	/**
	 * Gates the shake gesture: the accelerometer listener acts only while this is true.
	 */
	public static boolean isShake = false;

	// 渠道配置
	public static boolean isHideLogo = false; // 是否关闭LOGO
	public static FloatView mFloatView = null;

	public SharedPreferences sharedPreferences;

	/**
	 * The preferences file is bound to this first context for the instance's lifetime, even though
	 * later methods replace the context field.
	 */
	XDSdk(final Context context) {
		this.context = context;
		sharedPreferences = context.getSharedPreferences("xdsdk_info", Context.MODE_PRIVATE);
	}

	/**
	 * Only the first call builds the instance; later calls ignore their context argument and
	 * return the same object.
	 */
	public static XDSdk getInstance(Context context) {
		if (instance == null) {
			instance = new XDSdk(context);
		}
		return instance;
	}

	/*
	 * init 初始化sdk
	 */
	public void initSdk(Context cont, int ori, InitCallBackListener cb) {
		LogUtils.i(StatusCode.LOG_LEVEL_TOP, "初始化>>>>>>");
		this.context = cont;
		inListener = cb;
		// Cleared on each call, so every method that checks hasInit bails out until it is set true
		// again.
		hasInit = false;
		Tool.resetData();
		GsonUtils.GsonToBean("", PayBean.class);
		// Sensor and vibrator are looked up only here, so an onResume that runs before initSdk
		// registers no listener.
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		Helper.getPackConfigure(context, sharedPreferences, ori);
	}

	/*
	 * setUserListener 用户监听器
	 */
	public void setUserListener(Context cont, UserCallBackListener userCallback) {
		LogUtils.i(StatusCode.LOG_LEVEL_TOP, "设置用户监听器>>>>>>");
		this.context = cont;
		userListener = userCallback;
	}

	/*
	 * login 登陆
	 */
	public void login(Context cont) {
		LogUtils.i(StatusCode.LOG_LEVEL_TOP, "调起登录>>>>>>");
		this.context = cont;
		if (!hasInit) {
			LogUtils.w(StatusCode.LOG_LEVEL_TOP, "请先初始化sdk>>>>>>");
			if (userListener != null) {
				userListener.onLoginFailed("请先初始化sdk");
			}
			return;
		}
		if (userListener == null) {
			LogUtils.w(StatusCode.LOG_LEVEL_TOP, "请先设置用户监听器>>>>>>");
			return;
		}
		if (isLogin) { // 切换登录时清空缓存的用户信息
			Tool.resetData();
			closeFloatView();
		}
		// The lock keeps repeated calls from stacking more LoginActivity screens; the float view
		// is closed before the screen opens.
		if (!isLoginLock) {
			closeFloatView();
			Intent intent = new Intent();
			intent.setClass(cont, LoginActivity.class);
			cont.startActivity(intent);
			isLoginLock = true;
		}
	}

	/*
	 * logout 登出账号
	 */
	public void logout(Context cont) {
		LogUtils.i(StatusCode.LOG_LEVEL_TOP, "调起登出>>>>>>");
		this.context = cont;
		// Does nothing unless initialised, a user listener is set and a user is logged in;
		// onLogout fires only after cached data is reset.
		if (!hasInit || userListener == null || !isLogin) {
			LogUtils.w(StatusCode.LOG_LEVEL_TOP, "请先登录帐号>>>>>>");
			return;
		}
		Tool.resetData();
		userListener.onLogout();
		closeFloatView();
	}

	/*
	 * pay 支付
	 */
	public void pay(Context cont, PaymentInfo pInfo, PayCallBackListener payCallBackListener) {
		LogUtils.i(StatusCode.LOG_LEVEL_TOP, "调起支付>>>>>>" + pInfo.toString());
		payListener = payCallBackListener;
		this.context = cont;
		// The listener is stored before this check, but an uninitialised or logged-out call
		// returns without invoking it.
		if (!hasInit || !isLogin) {
			return;
		}
		// Only one certificate flow starts while isPayLock is true; this class only sets the lock.
		if (!isPayLock) {
			isPayLock = true;
			// 传值到实名认证
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// CER_FROM_PAY tells CertificateActivity that the request came from the pay flow. The
			// payment_info extra carries the order.
			bundle.putInt("cer_from", StatusCode.CER_FROM_PAY);
			bundle.putSerializable("payment_info", pInfo);
			intent.putExtras(bundle);
			intent.setClass(cont, CertificateActivity.class);
			cont.startActivity(intent);
		}
	}

	/** 公共方法 **************************************************************************/
	/*
	 * showFloatView 显示悬浮窗
	 */
	public void showFloatView() {
		LogUtils.i(StatusCode.LOG_LEVEL_TOP, "显示悬浮窗>>>>>>>>>");
		// Only a call with no existing view builds and shows one; while a view exists this does
		// nothing, and onResume re-shows a hidden one.
		if (mFloatView == null) {
			mFloatView = new FloatView(context);
			mFloatView.show();
		}
	}

	/*
	 * closeFloatView 关闭悬浮窗
	 */
	public void closeFloatView() {
		LogUtils.i(StatusCode.LOG_LEVEL_TOP, "销毁悬浮窗>>>>>>>>>");
		if (mFloatView != null) {
			mFloatView.destroy();
		}
		// Clearing the field lets the next showFloatView build a fresh view.
		mFloatView = null;
	}

	/*
	 * onResume 生命周期
	 */
	@SuppressWarnings("deprecation")
	public void onResume() {
		LogUtils.i(StatusCode.LOG_LEVEL_TOP, "生命周期onResume>>>>>>>>>");
		if (mFloatView != null) {
			mFloatView.show();
		}
		// Paired with the unregister in onPause, so shake detection runs only while the host is
		// resumed.
		if (sensorManager != null) {
			sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL); // 注册加速计传感器监听器
		}
	}

	/*
	 * onPause 生命周期
	 */
	public void onPause() {
		LogUtils.i(StatusCode.LOG_LEVEL_TOP, "生命周期onPause>>>>>>>>>");
		if (mFloatView != null) {
			mFloatView.hide();
		}
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorEventListener); // 注销加速计传感器监听器
		}
	}

	/*
	 * onDestroy 生命周期
	 */
	public void onDestroy() {
		LogUtils.i(StatusCode.LOG_LEVEL_TOP, "生命周期onDestory>>>>>>>>>");
		// Unlike onPause, this destroys the float view instead of hiding it, so a later
		// showFloatView builds a new one.
		Tool.resetData();
		closeFloatView();
	}

	/*
	 * passSerInfo 上传角色信息
	 */
	public void passSerInfo(Context cont, SerInfo pInfo) {
		LogUtils.i(StatusCode.LOG_LEVEL_TOP, "上传游戏信息>>>>>>" + pInfo.toString());
		if (!hasInit) {
			return;
		}
		// Without init the call returns with no callback; otherwise the role info goes to
		// InterTool.
		InterTool.getInstance(cont).passSer(cont, pInfo);
	}

	/*
	 * exitSDK 退出SDK
	 */
	public void exitSDK(Context cont, ExitCallBackListener exitListener1) {
		LogUtils.i(StatusCode.LOG_LEVEL_TOP, "调用退出对话框>>>>>>");
		this.context = cont;
		exitListener = exitListener1;
		// Without init, exit is reported straight away with EXIT_GAME. exitListener1 must not be null
		// in that case.
		if (!hasInit) {
			closeFloatView();
			exitListener.callback(StatusCode.EXIT_GAME, "exit game");
		} else {
			InterTool.getInstance(context).doExit(context);
		}
	}

	private SensorEventListener sensorEventListener = new SensorEventListener() { // 定义传感器监听器
		@Override
		public void onSensorChanged(SensorEvent event) {
			float values[] = event.values;
			float x = values[0];
			float y = values[1];
			float z = values[2];
			// Compared per axis in m/s²: a reading of x = 18 fires, while a phone at rest reads
			// about 9.8 on its vertical axis and stays below it.
			int medumValue = 17;// 切换的临界值,越大需要晃动的力度越大
			if (Math.abs(x) > medumValue || Math.abs(y) > medumValue
					|| Math.abs(z) > medumValue) {
				if (isShake) {
					// Helper gets the first context's preferences and the vibrator fetched in
					// initSdk.
					Helper.openShakeFloat(context, sharedPreferences, vibrator);
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
}
