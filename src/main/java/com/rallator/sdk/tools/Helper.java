/*
 * Shared UI and setup helpers for the SDK. The resource lookups turn layout, id and drawable names
 * into ids of the app's own package, and every dialog and popup here depends on them.
 * getPackConfigure saves the package config and device values in the preferences and makes sure a
 * random id exists. It then starts init and the account-list fetch through InterTool. update can
 * hold back the end of init until the user answers. The other methods build dialogs that report
 * through XDSdk's static listeners and its hasInit and isShake flags, or that call its logout and
 * float-view methods.
 */
package com.rallator.sdk.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.rallator.sdk.XDSdk;
import com.rallator.sdk.fragment.LoginFrame;

import java.util.HashMap;
import java.util.List;

public class Helper {
	/**
	 * getIdentifier returns 0 when no resource has the name, so a missing name fails later, where
	 * the id is used.
	 */
	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getResId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static int getResDraw(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/**
	 * Reads the package config and the device info into the preferences, then starts the init
	 * request and the fetch of the device's account list.
	 */
	@SuppressWarnings("deprecation")
	public static void getPackConfigure(Context context, SharedPreferences sharedPreferences, int ori) {
		// Stays "none" when there is no active network or when the lookup throws, for example
		// without the network-state permission.
		String netType = "none";
		try {
			NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			if (info != null) {
				netType = info.getTypeName();
			}
		} catch (RuntimeException e) {
			LogUtils.w(StatusCode.LOG_LEVEL_TOP, "获取网络状态失败>>>>>>" + e.getMessage());
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// These are copied into the preferences so that Tool.getConfig with preferences, which
		// AESHelper and DesTool use, reads them there and does not reopen the assets file.
		editor.putString(StatusCode.CONFIG_NAME_APPKEY, Tool.getConfig(context, StatusCode.CONFIG_NAME_APPKEY));
		editor.putString(StatusCode.CONFIG_NAME_SIGN, Tool.getConfig(context, StatusCode.CONFIG_NAME_SIGN));
		// Tool.getConfigId gives 0 when the channel id is missing or is not a number.
		editor.putInt("channel_ad_id", Tool.getConfigId(context, StatusCode.CONFIG_NAME_CHANNELID));
		editor.putString("imei", ApkInfo.getImei(context));
		editor.putString("mac", ApkInfo.getMac(context));
		editor.putString("brand", Build.BRAND);
		editor.putString("model", Build.MODEL);
		editor.putString("net_type", netType);
		editor.putString("game_version", ApkInfo.getGameVersion(context));
		editor.putString("os_version", Build.VERSION.RELEASE);
		editor.putInt("ori", ori);
		// commit writes synchronously, so all these values are stored before the init request and
		// the account-list fetch below start.
		editor.commit();
		// Called for its effect: it makes and saves the random id now if this install has none.
		ApkInfo.getRandomId(context, sharedPreferences);
		InterTool.getInstance(context).doInit(context);
		InterTool.getInstance(context).doGetAccountList(context);
	}

	/** True when init offers (1) or forces (2) a version other than this one. */
	public static boolean checkUpdate(Context context, int update, String version) {
		// Example: update 1, server version "1.3" and installed "1.2" give true; update 0, a null
		// version or an equal version give false, so even a 2 forces an update only when the
		// versions differ.
		return update != 0 && version != null && !version.equals(ApkInfo.getGameVersion(context));
	}

	/** The update dialog. Unless the update is forced, init finishes whichever button is chosen. */
	public static void update(final Context context, final int update, String notice, final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("发现新版本");
		builder.setMessage(notice);
		// Not cancelable, so the back key can't dismiss it, and init ends only through a button.
		builder.setCancelable(false);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// resolveActivity is null when no app can open the URL; a long toast then shows
				// the URL, since 5000 ms is above two seconds.
				if (intent.resolveActivity(context.getPackageManager()) != null) {
					context.startActivity(intent);
				} else {
					ToastTool.showToast(context, "请用浏览器打开 " + url + " 下载新版本", 5000);
				}
				// On a forced update (2) the button still closes the dialog, but finishInit is
				// never called, so XDSdk.hasInit stays unset.
				if (update != 2) {
					finishInit();
				}
			}
		});
		// A forced update gets no second button, so the user's only choice is to go to the update.
		if (update != 2) {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finishInit();
				}
			});
		}
		builder.show();
	}

	private static void finishInit() {
		// hasInit is set before the listener runs, so code inside the callback already sees init
		// as done.
		XDSdk.hasInit = true;
		XDSdk.inListener.callback(StatusCode.INIT_SUCCESS, "初始化成功");
	}

	/** The channel's exit dialog: continue keeps the game, exit closes the float view and ends it. */
	public static void showExitDialog(final Context context) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(getLayoutId(context, "xdsy_dialog_exit"));
		// The back key can't close it, so the exit listener always hears one of the two answers.
		dialog.setCancelable(false);
		dialog.findViewById(getResId(context, "xdsy_exit_continue")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				XDSdk.exitListener.callback(StatusCode.CONTINUE_GAME, "continue game");
			}
		});
		dialog.findViewById(getResId(context, "xdsy_exit_exit")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The float view is closed before the listener hears EXIT_GAME, so it is gone even
				// if the game ends inside the callback.
				XDSdk.getInstance(context).closeFloatView();
				XDSdk.exitListener.callback(StatusCode.EXIT_GAME, "exit game");
			}
		});
		dialog.show();
	}

	/** The server answered errno 2: the login has expired. Once the user has read it, log out. */
	public static void showTokenErro2(final Context context) {
		// Not cancelable: the only way out is the button, which always logs out.
		new AlertDialog.Builder(context).setTitle("登录已过期").setMessage("您的登录已过期，请重新登录！")
				.setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						XDSdk.getInstance(context).logout(context);
					}
				}).show();
	}

	/** A shake after the float view was hidden: vibrate and show it again. */
	public static void openShakeFloat(Context context, SharedPreferences sharedPreferences, Vibrator vibrator) {
		// A null vibrator only skips the 200 ms vibration; the float view still comes back.
		if (vibrator != null) {
			vibrator.vibrate(200);
		}
		// Clears the isShake flag that FloatView's hide item sets.
		XDSdk.isShake = false;
		XDSdk.getInstance(context).showFloatView();
	}

	/** A progress dialog that the back key may close. */
	public static Dialog loadingDialog(Context context, String msg) {
		return loading(context, msg, true);
	}

	/** A progress dialog that stays until the request answers. */
	public static Dialog loadingDialog2(String msg, Context context) {
		return loading(context, msg, false);
	}

	/**
	 * The dialog is already shown when returned, and the caller must dismiss it. A touch outside
	 * never closes it; cancelable only decides whether the back key does.
	 */
	private static Dialog loading(Context context, String msg, boolean cancelable) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(getLayoutId(context, "xdsy_progress_loading_view"));
		((TextView) dialog.findViewById(getResId(context, "xdsy_loading_mes"))).setText(msg);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/** The saved accounts under the name field; a tap fills name and password. */
	public static PopupWindow getAccountPopupWindow(final Activity activity, SharedPreferences sharedPreferences,
			final EditText edit_name, final EditText edit_pwd, final ImageButton more_btn,
			final List<HashMap<String, String>> list) {
		View view = LayoutInflater.from(activity).inflate(getLayoutId(activity, "xdsy_pop_login_more"), null);
		ListView listView = (ListView) view.findViewById(getResId(activity, "xdsy_account_listview"));
		listView.setAdapter(new SimpleAdapter(activity, list, getLayoutId(activity, "xdsy_login_pop_item"),
				new String[] { "username" }, new int[] { getResId(activity, "xdsy_login_pop_name") }));
		// Before layout, edit_name's width is still 0; the popup then wraps its content instead of
		// taking zero width.
		int width = edit_name.getWidth() > 0 ? edit_name.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
		final PopupWindow popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Each entry carries "username" and "userpass". The password goes through
				// decryptSaved, so an older plain value shows as it is, and one that can't be
				// decrypted shows as empty.
				edit_name.setText(list.get(position).get("username"));
				edit_pwd.setText(AESHelper.decryptSaved(list.get(position).get("userpass")));
				popupWindow.dismiss();
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Runs however the popup closes, whether by an item tap or otherwise, so the more
				// button's icon and LoginFrame.more are reset in every case.
				more_btn.setImageResource(getResDraw(activity, "xdsy_more_press"));
				LoginFrame.more = true;
			}
		});
		return popupWindow;
	}

	/** The user agreement page (agreement_url from init) in a dialog. */
	public static void createServiceDialog(Activity activity, SharedPreferences sharedPreferences) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(getLayoutId(activity, "xdsy_agreement_view"));
		WebView webView = (WebView) dialog.findViewById(getResId(activity, "xdsy_agreement_webview"));
		// A plain WebViewClient keeps the links the page opens inside this WebView, instead of
		// handing them to a browser.
		webView.setWebViewClient(new WebViewClient());
		// Loads "" when agreement_url was never saved.
		webView.loadUrl(sharedPreferences.getString("agreement_url", ""));
		dialog.findViewById(getResId(activity, "xdsy_agreement_back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** Opens the service QQ chat; where no app can, a toast names the QQ number. */
	public static void startQQ(Activity activity, String qq, SharedPreferences sharedPreferences) {
		// The qq value becomes the uin parameter of the chat URI.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
		// When no installed app handles the URI, a long toast shows the number instead.
		if (intent.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivity(intent);
		} else {
			ToastTool.showToast(activity, "未安装QQ，请添加客服QQ：" + qq, 5000);
		}
	}
}
