/*
 * Adapts the SqSdk channel SDK to the Platform base class, covering startup, login, account
 * switching, payment, exit, role reporting and activity lifecycle forwarding. A login goes from
 * loginPlatform to SqSdk.login. The result arrives at the user listener that initSDK registers,
 * and on success loginTo37 verifies the uid, timestamp and sign with the server before
 * loginSuccessCallBack runs. The flags isChangeAccount and isFromBacktoGame let changeAccount and
 * the onLogout callback tell an in-game switch from a logout made in the channel's floating
 * window. initPlatform must run before any login, because the user listener is only registered
 * there.
 */
package com.belvazo.msdk.api.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.sqsdk.sdk.SqSdk;
import com.sqsdk.sdk.bean.SqPayParams;
import com.sqsdk.sdk.bean.SqUser;
import com.sqsdk.sdk.inter.SqExitCallBackListener;
import com.sqsdk.sdk.inter.SqInitCallBackListener;
import com.sqsdk.sdk.inter.SqPayCallBackListener;
import com.sqsdk.sdk.inter.SqUserCallBackListener;
import com.belvazo.msdk.BaseBelvaZoCore;
import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.MRequestCallBack;
import com.belvazo.msdk.api.MRequestManager;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.api.SQSdkInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShouQu extends Platform implements SQSdkInterface {

	/**
	 * Set by loginPlatform and read by the user listener's success and failure callbacks, so an
	 * SDK result reaches whichever caller started the latest login.
	 */
	private SQResultListener mLoginListener;
	private SQResultListener mBackToGameListener;
	/**
	 * Stays true from the moment changeAccount asks SqSdk to log out until onLogout handles that
	 * logout.
	 */
	private boolean isChangeAccount;
	/**
	 * Set when a logout did not come from changeAccount. The next changeAccount then skips the
	 * logout step and logs in directly.
	 */
	private boolean isFromBacktoGame;
	private SQResultListener mChangeAccountListener;
	/**
	 * Set by onStart once it has forwarded to SqSdk, so initSDK does not forward onStart a second
	 * time.
	 */
	private boolean onStarted;

	public ShouQu(Context context, InitBean initbean, SQResultListener initListener) {
		super(context, initbean, initListener);
	}

	@Override
	protected void initPlatform() {
		initSDK();
	}

	/**
	 * Calls onCreate, then onStart if the game has not already sent it, then initSDK.
	 */
	private void initSDK() {

		// 初始化
		SqSdk.getInstance((Activity) context).onCreate((Activity) context);
		if (!onStarted) {
			SqSdk.getInstance((Activity) context).onStart((Activity) context);
		}
		SqSdk.getInstance((Activity) context).initSDK((Activity) context, new SqInitCallBackListener() {

			@Override
			public void onInitSuccess() {
				BaseBelvaZoCore.sendLog("手趣--初始化成功");
			}

			@Override
			public void onInitFail(String mes) {
				BaseBelvaZoCore.sendLog("手趣--初始化失败:" + mes);
			}
		});
		// The init listener gets success as soon as initSDK has been called, without waiting for
		// onInitSuccess; the SDK's init callbacks only log.
		if (initListener != null) {
			initListener.onSuccess(new Bundle());
		} else {
			System.out.println("initListener  is null !");
		}

		SqSdk.getInstance((Activity) context).setUserListener((Activity) context, new SqUserCallBackListener() {

			@Override
			public void onLogout(Object logoutParams) {
				BaseBelvaZoCore.sendLog("手趣登出成功" + "-params=" + logoutParams);

				// Trace: changeAccount sets the flag and calls logout, then this callback logs in
				// again with the change-account listener and clears the flag. Any other logout
				// marks isFromBacktoGame and notifies the back-to-game listener.
				if (isChangeAccount) {
					BaseBelvaZoCore.sendLog("手趣游戏内切换账号");
					loginPlatform(mChangeAccountListener);
					isChangeAccount = false;
				} else {
					isFromBacktoGame = true;
					BaseBelvaZoCore.sendLog("手趣悬浮窗切换账号");
					mBackToGameListener.onSuccess(new Bundle());
				}

			}

			@Override
			public void onLoginSuccess(SqUser user, Object loginParams) {
				BaseBelvaZoCore.sendLog("手趣登录成功：uid=" + user.getUid() + "\n" + "tstamp=" + user.getTstamp() + "\n" + "sign="
						+ user.getSign());
				// The SDK sign becomes the token, and the numeric timestamp is turned into a
				// string.
				loginTo37(user.getUid(), user.getSign(), user.getTstamp() + "", mLoginListener);
			}

			@Override
			public void onLoginFailed(String mes, Object loginFailedParams) {
				roleDataUploaded = false;
				mLoginListener.onFailture(CODE_FAIL, "登录失败");

			}
		});

	}

	@Override
	protected void loginPlatform(SQResultListener loginListener) {
		roleDataUploaded = false;
		this.mLoginListener = loginListener;
		SqSdk.getInstance((Activity) context).login((Activity) context, "sysq_shouqu");

	}

	/**
	 * Packs puid and tstamp into a JSON string with mapToJson and sends it together with the token
	 * to verifyTokenRequst. For example, uid "1001" and tstamp 1500 give pdata holding puid "1001"
	 * and tstamp "1500".
	 */
	private void loginTo37(String puid, String token, String tstamp, final SQResultListener loginListener) {

		HashMap<String, String> loginMap = new HashMap<String, String>();
		loginMap.put("puid", puid);
		loginMap.put("tstamp", tstamp);

		String pdata = mapToJson(loginMap);

		MRequestManager requestManager = new MRequestManager(context);

		requestManager.verifyTokenRequst(pdata, token, new MRequestCallBack() {

			@Override
			public void onRequestSuccess(String content) {
				BelvaZoCore.sendLog("loginTo37 --> onRequest --> " + content);
				roleDataUploaded = false;
				loginSuccessCallBack(content, loginListener);
			}

			@Override
			public void onRequestError(String info) {
				roleDataUploaded = false;
				// The server's error info is passed through unchanged.
				loginListener.onFailture(CODE_FAIL, info);
			}
		}, true);
	}

	@Override
	public void changeAccount(Context context, SQResultListener changeAccountListener) {

		super.changeAccount(context, changeAccountListener);

		roleDataUploaded = false;
		this.mChangeAccountListener = changeAccountListener;
		isChangeAccount = true;
		// If the channel has already logged out from its floating window, a second logout is
		// skipped and both flags are reset right after login starts.
		if (!isFromBacktoGame) {
			BaseBelvaZoCore.sendLog("常规游戏内切换账号" + "----要先登出");
			SqSdk.getInstance((Activity) context).logout((Activity) context, "sysq_shouqu_logout");

		} else {
			BaseBelvaZoCore.sendLog("渠道方悬浮窗切换着账号" + "---渠道方自己已经登出,这里直接登录");
			loginPlatform(changeAccountListener);
			isFromBacktoGame = false;
			isChangeAccount = false;
		}

	}

	@Override
	protected void payPlatform(Context context, String doid, String dpt, String dcn, String dsid, String dsname,
			String dext, String drid, String drname, int drlevel, float dmoney, int dradio, String moid, String data,
			final SQResultListener payListener) {

		// 传入生成订单的参数
		SqPayParams params = new SqPayParams();
		// Worked example: dmoney 6.0 and dradio 10 give an amount of 600 cents and a count of 60
		// game coins.
		params.setAmount((int) dmoney*100);// 设置本次支付的金额，单位（分）
		params.setCount((int) dmoney*dradio);// 设置兑换以后游戏币的数量
		params.setItemName(dcn);// 设置本次支付的计费点名字
		params.setRatio(dradio);// 设置本次支付时的游戏比例。
		// The order id moid rides along as the custom parameter.
		params.setCustomParam(moid);// 设置扩展参数
		SqSdk.getInstance((Activity) context).pay((Activity) context, params, new SqPayCallBackListener() {

			@Override
			public void onSuccess(String sucessInfo) {
				BaseBelvaZoCore.sendLog("手趣支付成功,sucessInfo=" + sucessInfo);
				// Success reports an empty Bundle. On failure the caller only gets a fixed
				// message, and failInfo only goes to the log.
				payListener.onSuccess(new Bundle());
			}

			@Override
			public void onFail(String failInfo) {
				BaseBelvaZoCore.sendLog("手趣支付失败,failInfo=" + failInfo);
				payListener.onFailture(CODE_FAIL, "支付失败");

			}
		});

	}

	@Override
	public void setBackToGameLoginListener(SQResultListener sqResultListener) {
		super.setBackToGameLoginListener(sqResultListener);
		mBackToGameListener = sqResultListener;
	}

	@Override
	public void showExitDailog(Context context, SQResultListener exitListener) {
		// Exit and logout share one path through SqSdk.exit.
		logout(context, exitListener);
	}

	@Override
	public void logout(final Context context, final SQResultListener logoutListener) {
		BaseBelvaZoCore.sendLog("要开始退出游戏啦");
		// SqSdk picks one of two outcomes: onGameExit, where the game shows its own prompt, or
		// onChannelExit, where the channel has already prompted.
		SqSdk.getInstance((Activity) context).exit((Activity) context, new SqExitCallBackListener() {

			@Override
			// 由游戏自己弹出退出提示框
			public void onGameExit() {
				AlertDialog.Builder gamequitDialog = new AlertDialog.Builder(context);
				gamequitDialog.setTitle("你确定退出游戏吗?");
				gamequitDialog.setCancelable(true);
				// Here the positive button is labelled cancel and only dismisses the dialog; the
				// negative button confirms the exit.
				gamequitDialog.setPositiveButton("取消", null);
				gamequitDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Order on confirm: release the SDK, notify the listener, finish the
						// activity, then end the process.
						SqSdk.getInstance((Activity) context).applicationDestory((Activity) context);
						logoutListener.onSuccess(new Bundle());
						((Activity) context).finish();
						System.exit(0);
					}
				});
				gamequitDialog.show();
			}

			// 渠道已处理退出，直接结束游戏
			@Override
			public void onChannelExit() {
				((Activity) context).finish();
				System.exit(0);
			}
		});
	}

	@Override
	public void creatRoleInfo(HashMap<String, String> hashMap) {
		super.creatRoleInfo(hashMap);
		// The three role hooks differ only in the _id type they send: createRole, enterServer or
		// levelUp.
		submitInfoToShouQu(hashMap, "createRole");
	}

	@Override
	public void submitRoleInfo(HashMap<String, String> hashMap) {
		super.submitRoleInfo(hashMap);
		submitInfoToShouQu(hashMap, "enterServer");
	}

	@Override
	public void upgradeRoleInfo(HashMap<String, String> hashMap) {
		super.upgradeRoleInfo(hashMap);
		submitInfoToShouQu(hashMap, "levelUp");
	}

	/**
	 * Renames the game's keys to the channel's: serverId becomes zoneId, serverName becomes
	 * zoneName, vipLevel becomes vip, roleCTime becomes createTime and roleLevelMTime becomes
	 * levelTime. It then sends the result to setUserInfo as one JSON string.
	 */
	private void submitInfoToShouQu(HashMap<String, String> infos, String type) {
		BaseBelvaZoCore.sendLog("提交数据到渠道,type=" + type);
		String serverId = infos.get("serverId");
		String serverName = infos.get("serverName");
		String roleName = infos.get("roleName");
		String roleId = infos.get("roleId");
		String roleLevel = infos.get("roleLevel");
		String vipLevel = infos.get("vipLevel");
		String partyName = infos.get("partyName");// 工会名称
		String balance = infos.get("balance");
		String roleCTime = infos.get("roleCTime");
		String roleUTime = infos.get("roleLevelMTime");

		Map<String, String> datas = new HashMap<String, String>();
		datas.put("_id", type);
		datas.put("roleId", roleId);
		datas.put("roleName", roleName);
		datas.put("roleLevel", roleLevel);
		datas.put("zoneId", serverId);
		datas.put("zoneName", serverName);
		datas.put("balance", balance);
		datas.put("vip", vipLevel);
		datas.put("partyName", partyName);
		datas.put("createTime", roleCTime);
		datas.put("levelTime", roleUTime);

		JSONObject obj = new JSONObject(datas);
		SqSdk.getInstance((Activity) context).setUserInfo((Activity) context, obj.toString());

	}

	@Override
	public void onResume() {
		// Each lifecycle method calls super first and then forwards the same event to SqSdk with
		// the stored activity.
		super.onResume();
		SqSdk.getInstance((Activity) context).onResume((Activity) context);
	}

	@Override
	public void onPause() {
		super.onPause();
		SqSdk.getInstance((Activity) context).onPause((Activity) context);
	}

	@Override
	public void onStop() {
		super.onStop();
		SqSdk.getInstance((Activity) context).onStop((Activity) context);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Set before forwarding so that a later initSDK skips its own onStart.
		onStarted = true;
		SqSdk.getInstance((Activity) context).onStart((Activity) context);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		SqSdk.getInstance((Activity) context).onRestart((Activity) context);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SqSdk.getInstance((Activity) context).onDestroy((Activity) context);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SqSdk.getInstance((Activity) context).onNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		SqSdk.getInstance((Activity) context).onActivityResult((Activity) context, requestCode, resultCode, intent);
	}

}
