/*
 * Runs the manual account login screen. It fills the name and password fields from the
 * "xdsdk_info" shared preferences, checks the input when the login button is pressed, then signs
 * and posts the login request. On success it stores the session and the saved-account list, then
 * sends the user to certification, phone binding or the game. HttpTool drives the request through
 * the callbacks: onHttpStart opens the loading dialog, onHttpSuccess parses the reply and
 * onHttpError closes the dialog. savaData must run before checkToCer, because it sets has_cer,
 * cer_type and cer_msg, which the routing reads.
 */
package com.rallator.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallator.sdk.XDSdk;
import com.rallator.sdk.activity.CertificateActivity;
import com.rallator.sdk.activity.InfoActivity;
import com.rallator.sdk.activity.LoginActivity;
import com.rallator.sdk.bean.UserBean;
import com.rallator.sdk.bean.XdUser;
import com.rallator.sdk.inter.HttpCallBackListener;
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

@SuppressLint("HandlerLeak")
public class LoginFrame extends Fragment implements View.OnClickListener,
        HttpCallBackListener {
    private RelativeLayout name_line, pwd_line;
    private Button login_btn, toregist_btn, remember_btn;
    private TextView to_find_txt;
    private ImageButton see_btn, more_btn;
    /**
     * Static so that findAccount can reach them without an instance; they always point at the
     * fields of the most recently created view.
     */
    private static EditText edit_name, edit_pwd;
    private boolean see = false;
    /**
     * Public static flag toggled by doAccountMore on each click of the more button; it only
     * selects which icon the button shows.
     */
    public static boolean more = true;
    private LinearLayout top_view, lin;
    private ImageView top_logo;
    private TextView top_view_txt;
    private Dialog dialog;
    private String user_name, user_pwd;
    /**
     * Saved accounts, newest first, each a map with "username" and "userpass" keys; loaded in
     * initView and rewritten by savaData.
     */
    private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    private PopupWindow popupWindow;
    /**
     * Starts as "no certification needed"; only getCerType changes it, and checkToCer reads it.
     */
    private int cer_type = StatusCode.CER_TYPE_LOGIN_NO;
    private String cer_msg = "";
    /**
     * Identify status copied from the login reply in savaData; 1 means the account is certified,
     * and any other value means it is not.
     */
    private int has_cer = 2;
    /**
     * Static and assigned in onCreateView, so findAccount and every instance method share the same
     * preferences object.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * When the fragment is shown again, for example after switching back from another tab of
     * LoginActivity, both input lines are reset to the default edit background.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            name_line.setBackgroundDrawable(getActivity().getResources()
                    .getDrawable(Helper.getResDraw(getActivity(), "xdsy_edit_bg")));
            pwd_line.setBackgroundDrawable(getActivity().getResources()
                    .getDrawable(Helper.getResDraw(getActivity(), "xdsy_edit_bg")));
        }
    }

    /**
     * Reloads the last saved name and stored password into the fields; the fields are set only in
     * initView, so call this only after the view has been created.
     */
    public static void findAccount() {
        edit_name.setText(sharedPreferences.getString("name", ""));
        edit_pwd.setText(AESHelper.decryptSaved(sharedPreferences.getString("password", "")));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(
                Helper.getLayoutId(getActivity(), "xdsy_view_login"), null, false);
        // Must be assigned before initView, which reads the saved accounts and the remember flag
        // from it.
        sharedPreferences = getActivity().getSharedPreferences("xdsdk_info", Context.MODE_PRIVATE);
        lin = (LinearLayout) v.findViewById(Helper.getResId(getActivity(), "xdsy_login_manual_line"));
        WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        int width;
        // The form takes 85% of the display width in portrait and 48% in landscape; e.g. a
        // 1080-pixel-wide display gives 918 pixels in portrait and 518 in landscape.
        if (!Tool.isLandscape(getActivity())) {
            width = (int) (d.getWidth() * 0.85);// 宽
        } else {
            width = (int) (d.getWidth() * 0.48);// 宽
        }
        ViewGroup.LayoutParams layoutParams = lin.getLayoutParams();
        layoutParams.width = width;
        lin.setLayoutParams(layoutParams);
        initView(v);
        return v;
    }

    private void initView(View v) {
        top_view = (LinearLayout) v.findViewById(Helper.getResId(getActivity(), "xdsy_common_login_top_view"));
        top_logo = (ImageView) top_view.findViewById(Helper.getResId(getActivity(), "xdsy_top_logo"));
        top_view_txt = (TextView) top_view.findViewById(Helper.getResId(getActivity(), "xdsy_top_name"));
        name_line = (RelativeLayout) v.findViewById(Helper.getResId(getActivity(), "xdsy_login_manual_name_line"));
        pwd_line = (RelativeLayout) v.findViewById(Helper.getResId(getActivity(), "xdsy_login_manual_pwd_line"));
        edit_name = (EditText) v.findViewById(Helper.getResId(getActivity(), "xdsy_login_account"));
        edit_pwd = (EditText) v.findViewById(Helper.getResId(getActivity(), "xdsy_login_pass"));
        remember_btn = (Button) v.findViewById(Helper.getResId(getActivity(), "xdsy_login_remember"));
        login_btn = (Button) v.findViewById(Helper.getResId(getActivity(), "xdsy_login_login"));
        toregist_btn = (Button) v.findViewById(Helper.getResId(getActivity(), "xdsy_login_regist"));
        to_find_txt = (TextView) v.findViewById(Helper.getResId(getActivity(), "xdsy_login_findpass"));
        see_btn = (ImageButton) v.findViewById(Helper.getResId(getActivity(), "xdsy_login_pass_see"));
        more_btn = (ImageButton) v.findViewById(Helper.getResId(getActivity(), "xdsy_login_account_more"));
        if (XDSdk.isHideLogo) {
            top_logo.setVisibility(View.GONE);
            top_view_txt.setVisibility(View.VISIBLE);
            top_view_txt.setText("帐号登录");
        }
        to_find_txt.setClickable(true);
        to_find_txt.setOnClickListener(this);
        remember_btn.setOnClickListener(this);
        toregist_btn.setOnClickListener(this);
        see_btn.setOnClickListener(this);
        more_btn.setOnClickListener(this);
        login_btn.setOnClickListener(this);
        // A missing key leaves the list empty, which hides the more button below.
        String stringlist = sharedPreferences.getString("userlist", null);
        if (stringlist != null) {
            list = Tool.String2UserList(stringlist);
        }
        if(list.size() == 0){
            // INVISIBLE rather than GONE keeps the button's space, so the name field layout does
            // not shift.
            more_btn.setVisibility(View.INVISIBLE);
        }
        edit_name.setText(sharedPreferences.getString("name", ""));
        edit_name.setSelection(sharedPreferences.getString("name", "").length());
        // The remember flag defaults to true when it was never written, so the stored password is
        // shown unless the user turned remembering off.
        if (!sharedPreferences.getBoolean("remember", true)) {
            edit_pwd.setText("");
            remember_btn.setBackgroundResource(Helper.getResDraw(getActivity(), "xdsy_re_check"));
        } else {
            edit_pwd.setText(AESHelper.decryptSaved(sharedPreferences.getString("password", "")));
            remember_btn.setBackgroundResource(Helper.getResDraw(getActivity(), "xdsy_re_checked"));
        }
    }

    @Override
    public void onClick(View v) {
        // View ids are looked up by resource name at runtime, so they are not constants and cannot
        // be switch labels; each id is compared in turn.
        if (v.getId() == Helper.getResId(getActivity(), "xdsy_login_remember")) {
            // 点击记住密码
            doRemember();
        } else if (v.getId() == Helper.getResId(getActivity(), "xdsy_login_login")) {
            // 手动登录
            doLogin();
        } else if (v.getId() == Helper.getResId(getActivity(), "xdsy_login_regist")) {
            // 切换到注册界面
            ((LoginActivity) getActivity()).setCurFragment(1);
        } else if (v.getId() == Helper.getResId(getActivity(), "xdsy_login_pass_see")) {
            // 密码可视
            doPwdSee();
        } else if (v.getId() == Helper.getResId(getActivity(), "xdsy_login_account_more")) {
            // 点击更多，显示已保存账号
            doAccountMore();
        } else if (v.getId() == Helper.getResId(getActivity(), "xdsy_login_findpass")) {
            // 切换到找回密码界面
            ((LoginActivity) getActivity()).setCurFragment(2);
        }
    }

    /**
     * Reads both fields, then shows a toast for the first rule that fails and stops; the request
     * is sent only when the name and the password both pass.
     */
    private void doLogin() {
        user_name = edit_name.getText().toString();
        user_pwd = edit_pwd.getText().toString();
        if (!LoginCheckVild.checkValid(user_name, StatusCode.CHECK_NAME)) {
            ToastTool.showToast(getActivity(), "用户名格式错误,正确格式:3-18位字母数字或下划线！",
                    StatusCode.TOAST_SHOW_TIME);
            return;
        }
        if (!LoginCheckVild.checkValid(user_pwd, StatusCode.CHECK_PASSWORD)) {
            ToastTool.showToast(getActivity(), "密码格式错误,正确格式：6-20位字母数字！",
                    StatusCode.TOAST_SHOW_TIME);
            return;
        }
        doLoginTask();
    }

    /**
     * Each device value prefers the stored preference and otherwise uses the computed one. Java
     * evaluates the fallback argument before getString runs, so the ApkInfo calls run even when
     * the key exists. The password goes out already encrypted, and the sign is computed over the
     * JSON of these params and sent as a query parameter with the same JSON as the body. Any
     * exception is only printed, and the request is then not sent.
     */
    private void doLoginTask() {
        try {
            UserParams params = new UserParams();
            params.setChannel_ad_id(sharedPreferences.getInt("channel_ad_id",
                    Tool.getConfigId(getActivity(), "channelAdId")));
            params.setRandom_id(sharedPreferences.getString("random_id",
                    ApkInfo.getRandomId(getActivity(), sharedPreferences)));
            params.setImei(sharedPreferences.getString("imei",
                    ApkInfo.getImei(getActivity())));
            params.setMac(sharedPreferences.getString("mac",
                    ApkInfo.getMac(getActivity())));
            params.setUsername(user_name);
            params.setPassword(
                    AESHelper.encrypt(user_pwd, getActivity(), sharedPreferences));
            params.setSdk_version(StatusCode.SDK_VERSION);
            String str = DesTool.getSign(getActivity(), GsonUtils.GsonString(params),
                    sharedPreferences);
            HttpTool.getInstance().postJson("https://api.gamesdk.example/v3/user/login?sign=" + str,
                    GsonUtils.GsonString(params), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An errno of "1" means success. savaData runs first because it sets the certification fields,
     * and the dialog is closed before checkToCer starts another activity. Any other errno closes
     * the dialog and shows the server's msg.
     */
    protected void getLoginDataSuccess(String data) {
        // 只记录返回码，避免 token 等信息写入日志
        LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "登录back>>>>>>>>>>" + GsonUtils.getNoteGsonString(data, "errno"));
        if (GsonUtils.getNoteGsonString(data, "errno").equals("1")) {
            UserBean userBean = GsonUtils.GsonToBean(data, UserBean.class);
            savaData(userBean.data);
            dialog.cancel();
            checkToCer(userBean.data);
        } else {
            dialog.cancel();
            ToastTool.showToast(getActivity(),
                    GsonUtils.getNoteGsonString(data, "msg"), StatusCode.TOAST_SHOW_TIME);
        }
    }

    /**
     * Every click flips the icon and the flag, then builds a new popup from the current saved list
     * and drops it under the name field, 20 pixels left and 1 pixel down.
     */
    private void doAccountMore() {
        if (more) {
            more_btn.setImageResource(Helper.getResDraw(getActivity(), "xdsy_more_pressed"));
            more = false;
        } else {
            more_btn.setImageResource(Helper.getResDraw(getActivity(), "xdsy_more_press"));
            more = true;
        }
        popupWindow = Helper.getAccountPopupWindow(getActivity(), sharedPreferences, edit_name,
                edit_pwd, more_btn, list);
        popupWindow.showAsDropDown(edit_name, -20, 1);
    }

    /**
     * Toggles between showing the password as plain text and masking it, and swaps the eye icon to
     * match.
     */
    private void doPwdSee() {
        if (!see) {
            see_btn.setImageResource(Helper.getResDraw(getActivity(), "xdsy_pwd_see"));
            edit_pwd.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            see = true;
        } else {
            see_btn.setImageResource(Helper.getResDraw(getActivity(), "xdsy_pwd_nosee"));
            edit_pwd.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            see = false;
        }
    }

    /**
     * Flips the flag stored in preferences, not a field, and commits it at once. savaData stores
     * the password whatever this flag says; the flag only decides whether initView fills the
     * password field next time.
     */
    private void doRemember() {
        boolean rem = sharedPreferences.getBoolean("remember", true);
        if (!rem) {
            remember_btn.setBackgroundResource(Helper.getResDraw(getActivity(), "xdsy_re_checked"));
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("remember", true);
            editor.commit();
        } else {
            remember_btn.setBackgroundResource(Helper.getResDraw(getActivity(), "xdsy_re_check"));
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("remember", false);
            editor.commit();
        }
    }

    /**
     * Stored passwords use encryptSaved, not the request encryption, so findAccount and initView
     * can reverse them with decryptSaved.
     */
    public void savaData(UserBean.UserData data) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("username", user_name);
        String saved_pwd = AESHelper.encryptSaved(user_pwd);
        map.put("userpass", saved_pwd);
        int i;
        // Drops any existing entry for this user name, so that the fresh entry added below is the
        // only one.
        if (list.size() > 0) {
            for (i = 0; i < list.size(); i++) {
                HashMap<String, String> map1 = list.get(i);
                if (user_name.equals(map1.get("username"))) {
                    list.remove(i);
                }
            }
        }
        // Trims the list to 10 entries before inserting, so at most 11 remain. E.g. 12 entries
        // with no match are trimmed to 10, and the list is 11 after the add.
        if (list.size() > 10) {
            for (i = list.size() - 1; i >= 10; i--) {
                list.remove(i);
            }
        }
        list.add(0, map);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("name", user_name);
        editor.putString("password", saved_pwd);
        editor.putInt("uid", data.userid);
        editor.putString("phone", data.phone);
        editor.putBoolean("hasCount", true);
        editor.putString("bind_qq", data.qq);
        editor.putString("token", data.token);
        editor.putInt("is_pay_user", data.is_pay_user);
        editor.putInt("login_tstamp", data.tstamp);
        editor.putString("login_sign", data.sign);
        // Pending editor writes are not visible until commit, so this reads the uid of the
        // previous login. A different account resets the counters and update times kept for the
        // previous one.
        if (sharedPreferences.getInt("uid", 0) != data.userid) {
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
        }

        String userList = Tool.UserList2String(list);
        editor.putString("userlist", userList);
        // has_cer must be set before getCerType, which reads it.
        has_cer = data.identify_status;
        if (has_cer == 1) {
            editor.putBoolean("is_cer_user", true);
        } else {
            editor.putBoolean("is_cer_user", false);
        }
        // commit writes synchronously, so the values are stored before the routing that follows
        // reads is_pay_user and the other keys.
        editor.commit();
        getCerType(data);
        XDSdk.isLogin = true;
    }

    /**
     * identify_ask 1 means no certification, 2 a common prompt and 3 a forced one; 2 and 3 apply
     * only when has_cer is not 1. Other values, or a certified user, leave cer_type as it was.
     * E.g. ask 3 with status 1 keeps "login no".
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
        }
    }

    /**
     * Only the "no certification" type skips the certificate screen and goes on to the
     * phone-binding check.
     */
    public void checkToCer(UserBean.UserData data) {
        if (cer_type == StatusCode.CER_TYPE_LOGIN_NO) {
            checkToBind(data);
        } else {
            toCer(data);
        }
    }

    /**
     * Every branch opens CertificateActivity with the uid, timestamp and sign, then finishes the
     * login activity. With no phone bound, an "isF" of 1 clears isF and marks bind_from 1, and a
     * paying user also marks bind_from 1 but keeps isF. Both of these use the to-bind origin;
     * every other case uses the common origin.
     */
    private void toCer(UserBean.UserData data) {
        XdUser xduser = new XdUser();
        xduser.setSign(data.sign);
        xduser.setUid(data.userid);
        xduser.setTstamp(data.tstamp);
        if (sharedPreferences.getInt("isF", 0) == 1 && data.phone.equals("")) {
            SharedPreferences.Editor editor1 = sharedPreferences.edit();
            editor1.putInt("isF", 0);
            editor1.putInt("bind_from", 1);
            editor1.commit();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("cer_type", cer_type);
            bundle.putInt("cer_from", StatusCode.CER_FROM_LOGIN_TOBIND);
            bundle.putString("cer_msg", cer_msg);
            bundle.putSerializable("user", xduser);
            intent.putExtras(bundle);
            intent.setClass(getActivity(), CertificateActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
        } else if (sharedPreferences.getInt("is_pay_user", 0) == 1
                && data.phone.equals("")) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("bind_from", 1);
            editor.commit();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("cer_type", cer_type);
            bundle.putInt("cer_from", StatusCode.CER_FROM_LOGIN_TOBIND);
            bundle.putString("cer_msg", cer_msg);
            bundle.putSerializable("user", xduser);
            intent.putExtras(bundle);
            intent.setClass(getActivity(), CertificateActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("cer_type", cer_type);
            bundle.putInt("cer_from", StatusCode.CER_FROM_LOGIN_COMMON);
            bundle.putSerializable("user", xduser);
            bundle.putString("cer_msg", cer_msg);
            intent.putExtras(bundle);
            intent.setClass(getActivity(), CertificateActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Hands uid, timestamp and sign to the registered listener, closes the login activity and then
     * requests the float params. Without a listener it only shows an error toast and stays on this
     * screen.
     */
    private void toGame(UserBean.UserData data) {
        if (XDSdk.userListener != null) {
            XDSdk.userListener.onLoginSuccess(data.userid, data.tstamp, data.sign);
            getActivity().finish();
            InterTool.getInstance(getActivity()).getFloatParams(getActivity());
        } else {
            ToastTool.showToast(getActivity(), "程序发生未知错误，请退出游戏重新登录！",
                    StatusCode.TOAST_SHOW_TIME);
        }
    }

    /**
     * Uses the same checks as toCer, but when a binding is needed it opens InfoActivity page 2
     * instead of certification; only the last branch reaches the game.
     */
    private void checkToBind(UserBean.UserData data) {
        if (sharedPreferences.getInt("isF", 0) == 1 && data.phone.equals("")) {
            SharedPreferences.Editor editor1 = sharedPreferences.edit();
            editor1.putInt("isF", 0);
            editor1.putInt("bind_from", 1);
            editor1.commit();

            InfoActivity.show(getActivity(), 2);
            getActivity().finish();
        } else if (sharedPreferences.getInt("is_pay_user", 0) == 1
                && data.phone.equals("")) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("bind_from", 1);
            editor.commit();
            InfoActivity.show(getActivity(), 2);
            getActivity().finish();
        } else {
            toGame(data);
        }
    }

    /**
     * The request code is ignored in all three callbacks. The dialog created here is the one that
     * getLoginDataSuccess and onHttpError close.
     */
    @Override
    public void onHttpStart(int requestCode) {
        dialog = Helper.loadingDialog(getActivity(), "正在登录...");
    }

    @Override
    public void onHttpSuccess(int requestCode, String data) {
        getLoginDataSuccess(data);
    }

    /**
     * Closes the loading dialog and shows the transport error text after the "请求失败:" prefix; no
     * login state is written.
     */
    @Override
    public void onHttpError(int requestCode, String msg) {
        dialog.cancel();
        ToastTool.showToast(getActivity(), "请求失败:" + msg, StatusCode.TOAST_SHOW_TIME);
    }
}
