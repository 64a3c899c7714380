/*
 * Connects one screen to the BelvaZoCore SDK singleton. onCreate binds twelve views to a single
 * click handler, starts SDK initialization with the app key, and registers a listener for account
 * switches made from the floating window. Every lifecycle callback, activity result and new intent
 * is passed to the SDK after the matching super call. Each button runs one SDK operation, and the
 * result comes back through an SQResultListener callback that shows a toast. The back key is
 * caught and opens the SDK exit dialog instead of closing the activity.
 */
package com.belvazo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.SQAppConfig;
import com.belvazo.msdk.api.SQResultListener;
import com.rallator.sdk.R;

import java.util.HashMap;

/**
 * Every view in the layout routes to onClick below, which branches on the view id to call one
 * BelvaZoCore operation per button.
 */
public class MainActivity extends Activity implements View.OnClickListener {


	/**
	 * Passed unchanged to BelvaZoCore init in onCreate; that call receives whatever this field
	 * holds.
	 */
	private String appkey = "YOUR_APP_KEY";
	/**
	 * Stays null until the app-config button is tapped, and that tap overwrites it on every use.
	 */
	private SQAppConfig config;
	private boolean isInitSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Each id bound below must also appear as a case in onClick, otherwise a tap on that view
        // falls to the default branch and does nothing.
        setContentView(R.layout.xdsy_fragment_last_message);
        findViewById(R.id.xdsy_changepass_back).setOnClickListener(this);
        findViewById(R.id.xdsy_changepass_submit).setOnClickListener(this);
        findViewById(R.id.xdsy_changepass_name).setOnClickListener(this);
        findViewById(R.id.xdsy_account_changepass).setOnClickListener(this);
        findViewById(R.id.xdsy_changepass_curpass).setOnClickListener(this);
        findViewById(R.id.xdsy_changepass_newpass).setOnClickListener(this);
        findViewById(R.id.xdsy_changepass_notice).setOnClickListener(this);
        findViewById(R.id.xdsy_last_mes_title).setOnClickListener(this);
        findViewById(R.id.xdsy_last_mes_back).setOnClickListener(this);
        findViewById(R.id.xdsy_last_mes_colse).setOnClickListener(this);
        findViewById(R.id.xdsy_last_mes_bar).setOnClickListener(this);
        findViewById(R.id.xdsy_last_mes_webview).setOnClickListener(this);
		// 初始化
		BelvaZoCore.getInstance().init(this, appkey, new SQResultListener() {

			@Override
			public void onSuccess(Bundle data) {
				// The init result is shown only as a toast. No field is set here, and the other
				// buttons stay active whether or not init has reported back.
				Toast.makeText(MainActivity.this, "初始化完成", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailture(int errorCode, String msg) {
				Toast.makeText(MainActivity.this, "初始化失败", Toast.LENGTH_SHORT).show();
			}
		});

		/*配置切换账号回调函数,当悬浮窗切换按钮成功后，如果要关闭游戏页面,请将相关处理逻辑编写到此回调函数中*/
		BelvaZoCore.getInstance().setSwitchAccountListener(new SQResultListener() {
			@Override
			public void onSuccess(Bundle data) {
				String result;
				// Bundle.getString returns null for an absent key, so a missing token, gid or pid
				// shows up as the text "null" rather than throwing.
				result = "悬浮窗切换账号成功:\n token:"+data.getString("token")+"\n gid:"+data.getString("gid")+"\n pid:"+data.getString("pid");
				Toast.makeText(MainActivity.this, result,Toast.LENGTH_LONG).show();
				System.out.println("悬浮窗切换账号成功：" + data.toString());

                //如果要在游戏中提交CP服务器账号登录成功的情况，可以在此回调中执行
			}

			@Override
			public void onFailture(int errorCode, String msg) {
				System.out.println(msg);
				Toast.makeText(MainActivity.this, msg,Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each lifecycle override calls super first, then forwards the same event to BelvaZoCore, so
		// the SDK sees the same sequence the activity does.
		BelvaZoCore.getInstance().onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		BelvaZoCore.getInstance().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BelvaZoCore.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		BelvaZoCore.getInstance().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		BelvaZoCore.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BelvaZoCore.getInstance().onDestroy();
	}

	/**
	 * All three arguments are passed on unchanged, and this activity handles no request codes of
	 * its own.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BelvaZoCore.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		BelvaZoCore.getInstance().onNewIntent(intent);
	}

	@Override
	public void onClick(View v) {
		// Branches on the tapped view's id. Every case ends in break, so exactly one SDK action
		// runs per tap.
		switch (v.getId()) {
		case R.id.xdsy_changepass_back:
			// Login completes asynchronously. The success Bundle is read through the same token,
			// gid and pid keys as the switch-account listener.
			BelvaZoCore.getInstance().login(this, new SQResultListener() {
				@Override
				public void onSuccess(Bundle data) {
					String result;
					result = "登陆成功:\n token:"+data.getString("token")+"\n gid:"+data.getString("gid")+"\n pid:"+data.getString("pid");
					Toast.makeText(MainActivity.this, result,Toast.LENGTH_LONG).show();
					System.out.println("登录成功：" + data.toString());

				}

				@Override
				public void onFailture(int errorCode, String msg) {
					System.out.println(msg);
					Toast.makeText(MainActivity.this, msg,Toast.LENGTH_LONG).show();
				}
			});
			break;
		case R.id.xdsy_changepass_submit:
			// Same callback shape as the floating-window switch listener registered in onCreate,
			// but started from a button tap.
			BelvaZoCore.getInstance().changeAccount(this, new SQResultListener() {

				@Override
				public void onSuccess(Bundle data) {
					String result;
					result = "主动切换账号成功:\n token:"+data.getString("token")+"\n gid:"+data.getString("gid")+"\n pid:"+data.getString("pid");
					Toast.makeText(MainActivity.this, result,Toast.LENGTH_LONG).show();
					System.out.println("主动切换账号成功：" + data.toString());

                    //如果要在游戏中提交CP服务器账号登录成功的情况，可以在此回调中执行
				}

				@Override
				public void onFailture(int errorCode, String msg) {
					System.out.println(msg);
					Toast.makeText(MainActivity.this, msg,Toast.LENGTH_LONG).show();
				}
			});
			break;
		case R.id.xdsy_changepass_name:

			// 操作完成后，请在游戏中发送道具
			// 切记：支付成功与否，均以服务器通知为准
			BelvaZoCore.getInstance().pay(this, "A" + System.currentTimeMillis(), "60元宝", "元宝", "S001", "铁马金戈", "CP扩展字段", "RID0001", "路人甲", 99, 6f, 10, new SQResultListener() {
				@Override
				public void onSuccess(Bundle data) {
					Toast.makeText(MainActivity.this, "成功发起充值请求(充值结果以服务端为准)",Toast.LENGTH_LONG).show();
				}

				@Override
				public void onFailture(int errorCode, String msg) {
					Toast.makeText(MainActivity.this, msg,Toast.LENGTH_LONG).show();
				}
			});
			break;
		case R.id.xdsy_account_changepass:
			// 操作完成后，请在游戏中发送道具
			// 切记：支付成功与否，均以服务器通知为准
			BelvaZoCore.getInstance().pay(this, "A" + System.currentTimeMillis(), "一堆金币", "金币", "S001", "金戈铁马", "", "RID0001", "路人甲", 1, 1f, 10, new SQResultListener() {
				@Override
				public void onSuccess(Bundle data) {
					Toast.makeText(MainActivity.this, "成功发起充值请求(充值结果以服务端为准)",Toast.LENGTH_LONG).show();
				}

				@Override
				public void onFailture(int errorCode, String msg) {
					Toast.makeText(MainActivity.this, msg,Toast.LENGTH_LONG).show();
				}
			});
			break;
		case R.id.xdsy_changepass_curpass:
            // Makes no SDK call and only shows a toast saying the interface is obsolete.
            Toast.makeText(this, "该接口已作废，不建议使用",Toast.LENGTH_LONG).show();
			break;
		case R.id.xdsy_changepass_newpass:
			// Opens the same exit dialog as the back key. Success means the user confirmed, and
			// failure means they cancelled, which leaves the activity running.
			BelvaZoCore.getInstance().showExitDailog(this, new SQResultListener() {

				@Override
				public void onSuccess(Bundle data) {
					Toast.makeText(MainActivity.this, "登出完成，请处理游戏逻辑(例如清理资源、退出游戏等)", Toast.LENGTH_LONG).show();
					MainActivity.this.finish();
					// finish runs first so the activity is told to close, then System.exit(0) ends
					// the whole process. Nothing after this line in the callback would execute.
					System.exit(0);
				}

				@Override
				public void onFailture(int errorCode, String msg) {
					Toast.makeText(MainActivity.this, "取消登出，则不做退出处理，继续游戏", Toast.LENGTH_LONG).show();
				}
			});
			break;
		case R.id.xdsy_changepass_notice:
            // Like the other obsolete case, this only shows a toast and calls nothing in the SDK.
            Toast.makeText(this, "该接口已作废，不建议使用",Toast.LENGTH_LONG).show();
			break;
		case R.id.xdsy_last_mes_title:

			// The create, submit and upgrade role calls each build a map with the same eight
			// string keys. Only the submit case uses a numeric-looking serverId.
			HashMap<String, String> infos1 = new HashMap<String, String>();
			infos1.put("serverId", "yourServerId");
			infos1.put("serverName", "yourServerName");
			infos1.put("roleId", "yourRoleId");
			infos1.put("roleName", "yourRoleName");
			infos1.put("roleLevel", "yourRoleLevel");
			infos1.put("balance", "yourBalance");
			infos1.put("partyName", "yourPartyName");
			infos1.put("vipLevel", "yourVipLevel");
			BelvaZoCore.getInstance().creatRoleInfo(infos1);
			Toast.makeText(getApplicationContext(), "创建角色信息：" + infos1.toString(), Toast.LENGTH_SHORT).show();
			break;
		case R.id.xdsy_last_mes_back:
			HashMap<String, String> infos2 = new HashMap<>();
			infos2.put("serverId", "001");// serverId为int 类型的字符串
			infos2.put("serverName", "yourServerName");
			infos2.put("roleId", "yourRoleId");
			infos2.put("roleName", "yourRoleName");
			infos2.put("roleLevel", "yourRoleLevel");
			infos2.put("balance", "yourBalance");
			infos2.put("partyName", "yourPartyName");
			infos2.put("vipLevel", "yourVipLevel");

			BelvaZoCore.getInstance().submitRoleInfo(infos2);
			Toast.makeText(getApplicationContext(), "提交角色信息：" + infos2.toString(), Toast.LENGTH_SHORT).show();
			break;
		case R.id.xdsy_last_mes_colse:
			HashMap<String, String> info3 = new HashMap<>();
			info3.put("serverId", "yourServerId");
			info3.put("serverName", "yourServerName");
			info3.put("roleId", "yourRoleId");
			info3.put("roleName", "yourRoleName");
			info3.put("roleLevel", "yourRoleLevel");
			info3.put("balance", "yourBalance");
			info3.put("partyName", "yourPartyName");
			info3.put("vipLevel", "yourVipLevel");
			BelvaZoCore.getInstance().upgradeRoleInfo(info3);
			Toast.makeText(getApplicationContext(), "角色升级信息：" + info3.toString(), Toast.LENGTH_SHORT).show();
			break;
		case R.id.xdsy_last_mes_bar:

			// Sends a single key/value pair of strings. The toast echoes the same two literals, so
			// it has to be edited whenever the call changes.
			BelvaZoCore.getInstance().submitStatisticsInfo("consume", "特定数据格式");
			Toast.makeText(getApplicationContext(), "提交统计信息：key=consume values=特定数据格式", Toast.LENGTH_SHORT).show();
			break;
		case R.id.xdsy_last_mes_webview:
			// The config is fetched again on each tap, so the values shown reflect the SDK's state
			// at that moment.
			config = BelvaZoCore.getInstance().getAppConfig();
			String gid = config.getGameid();
			String pid = config.getPartner();
			String refer = config.getRefer();
			Toast.makeText(this, "gid:" + gid + " \npid:" + pid + "\nrefer:" + refer, Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here. Any other key falls through to the default Activity
		// handling below.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// SDK 退出提示框
			BelvaZoCore.getInstance().showExitDailog(this, new SQResultListener() {

				@Override
				public void onSuccess(Bundle data) {
					Toast.makeText(MainActivity.this, "登出完成，请处理游戏逻辑(例如清理资源、退出游戏等)", Toast.LENGTH_LONG).show();
					MainActivity.this.finish();
					System.exit(0);
				}

				@Override
				public void onFailture(int errorCode, String msg) {
					Toast.makeText(MainActivity.this, "取消登出，则不做退出处理，继续游戏", Toast.LENGTH_LONG).show();
				}
			});
			// Returning true stops Activity's default back behaviour, so the activity closes only
			// through the exit dialog's success callback.
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

}
