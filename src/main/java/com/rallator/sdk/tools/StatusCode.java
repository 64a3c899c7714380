/*
 * Holds the constants shared across the SDK: the version, package-config keys, the preferences
 * file name, and the numeric codes for callbacks, payment types, verification modes and webview
 * behaviour. The codes run from 0 to 40 with no repeated value. Callers compare them by value, so
 * a new code must not reuse an existing number. The two grid-count constants are counts rather
 * than codes, which is why they can share values with codes.
 */
package com.rallator.sdk.tools;

public class StatusCode {
	/**
	 * Sent as sdk_version in the init request and shown in every log line prefix.
	 */
	public static final String SDK_VERSION="3.3.1";//SDK版本
	

	public static final int TOAST_SHOW_TIME=2500;
	
	public static final String CONFIG_NAME="package_config";
	/**
	 * The config key that Tool.getConfigId reads as a fallback when no channel_ad_id is stored.
	 */
	public static final String CONFIG_NAME_CHANNELID="channelAdId";
	public static final String CONFIG_NAME_SIGN="sign";
	public static final String CONFIG_NAME_APPKEY="appKey";
	
	/**
	 * Name of the preferences file that InterTool opens.
	 */
	public static final String DATA_KEY="xdsdk_info";//SharedPreferences的对象名
	
	/**
	 * Passed to XDSdk.inListener.callback to report the init result.
	 */
	public static final int INIT_FAIL=0;//初始化状态标示
	public static final int INIT_SUCCESS=1;//初始化状态标示
	public static final int LOGIN_SUCCESS=2;//登陆状态标示
	public static final int LOGIN_CLOSE=3;//登陆状态标示
	public static final int LANDSCAPE=4;//横屏
	public static final int PORTRAIT=5;//竖屏
	public static final int EXIT_GAME=6;//退出游戏
	public static final int CONTINUE_GAME=7;//继续游戏
	public static final int CHECK_NAME=8;//检查用户名数据
	public static final int CHECK_PASSWORD=9;//检查连续重复字符和密码
	public static final int PAY_STATIC_SUCCESS=10;//支付验证回调标示
	public static final int PAY_STATIC_EXIT=11;//支付验证回调标示
	public static final int PAY_STATIC_ING=12;//支付验证回调标示
	
	
	public static final int OTHER_FAIL=13;//其他常规失败标示
	public static final int PASS_SUCCESS=14;//上传游戏成功
	public static final int PASS_FAIL=15;//上传游戏失败
	public static final int PAY_TAG_ALIPAY=16;//支付宝支付标记

	public static final int PAY_TAG_YEEPAY=17;//易宝支付
	public static final int PAY_TAG_WFTPAY=18;//微付通支付

	public static final int PAY_TAG_UNIONPAY = 19; //银联支付

	public static final int PAY_TAG_ZWXPAY = 20; //紫微星

	
	/**
	 * LogUtils prints only messages tagged with this level.
	 */
	public static final int LOG_LEVEL_TOP=21;//log的等级顶级，会输出到日志

	/**
	 * LogUtils suppresses messages tagged with this level.
	 */
	public static final int LOG_LEVEL_COMMON=22;//log的等级常规，不输出
	
	/**
	 * Number of account items shown per row; it is a count, not a code, so it may overlap code
	 * values.
	 */
	public static final int ACCOUNT_GRIDVIEW_NUM_PORT=2;//竖屏时账号登陆页列表显示个数

	public static final int ACCOUNT_GRIDVIEW_NUM_LAND=4;//横屏时账号登陆页列表显示个数
	
	public static final int CER_FROM_LOGIN_COMMON = 23;//登陆验证普通模式

	public static final int CER_FROM_LOGIN_TOBIND = 24;//登陆成功通知绑定模式

	public static final int CER_FROM_PAY = 25;//支付是否显示验证码

	public static final int CER_TYPE_LOGIN_NO = 26;//无验证
	public static final int CER_TYPE_LOGIN_FORCE = 27;//强验证
	public static final int CER_TYPE_LOGIN_COMMON = 28;//普通验证
	public static final int CER_TYPE_PAY_COMMON = 29;//普通验证
	public static final int CER_TYPE_PAY_FORCE = 30;//强验证

	public static final int PAY_LIMIT_FORCE = 31;//强限额
	public static final int PAY_LIMIT_COMMON = 32;//普通限额


	public static final int WEBVIEW_GOBACK_YES = 33;//返回时表示能返回
	public static final int WEBVIEW_GOBACK_NO = 34;//返回时表示不能返回
	public static final int WEBVIEW_BAR_SHOW = 35;//webview界面打开时先显示进度条
	public static final int WEBVIEW_FROM_WEB = 36;//webview 来自于新游推荐或赚钱平台
	public static final int WEBVIEW_FROM_MESSAGECENTER = 37;//webview 来自于消息中心
	public static final int WEBVIEW_FROM_SERVICECENTER = 38;//webview 来自于客服中心
	public static final int WEBVIEW_SHOW_TITLE = 39;//webview  显示title

	public static final int WEBVIEW_FROM_LASTMESSAGE=40;//来自幅窗中的消息

}
