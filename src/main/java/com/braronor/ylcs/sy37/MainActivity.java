/*
 * Connects a Unity game to Android services and to the BelvaZoCore, LebianSdk and XGPushManager
 * libraries. Unity script calls the public methods, most of which pack their arguments into a
 * Bundle and post a numbered Message to the activity's handler; handleMessage rebuilds an info
 * object and calls the matching Call* method, whose library callbacks report back to Unity through
 * UnitySendMessage to the "AndroidFunctionLinker" object. Shared state includes the last server
 * info, which payment and role reporting read, the download progress written by a LebianSdk
 * callback, and a lazily fetched application context, AudioManager and clipboard. Lifecycle events
 * are forwarded to BelvaZoCore, and a ringer-mode receiver is registered in onCreate and removed
 * in onDestroy. The volume, ringer, battery, memory, clipboard and token getters answer Unity
 * directly on the calling thread.
 */
package com.braronor.ylcs.sy37;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.excelliance.lbsdk.IDownloadProportionCallback;
import com.excelliance.lbsdk.IQueryUpdateCallback;
import com.excelliance.lbsdk.LebianSdk;
import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.SQAppConfig;
import com.belvazo.msdk.api.SQResultListener;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends com.unity3d.player.UnityPlayerActivity {
	// 此处填写对应游戏的Appkey  
	private String appkey = "YOUR_APP_KEY";
	private SQAppConfig config ;
    
	//INNER EVENT
	static final int INIT_EVT = 101;
	/**
	 * These constants are the Message.what codes for the handler. Each posting method uses one and
	 * handleMessage switches on it, so every value in this list must stay unique.
	 */
	static final int LOGIN_EVT = 102;
	static final int CHANGEACC_EVT = 103;
	static final int SQPERSONAL_EVT = 104;
	static final int SETSERVERINFO_EVT = 105;
	static final int SETROLEINFO_EVT = 106;
	static final int PAY_EVT = 107;
	static final int WXSHARE_EVT = 108;
    static final int OPENURL_EVT = 109;
    static final int YSDK_API_PERFORM_EVT = 110;
	
	static final int REGISTERWITHACCOUNT_EVT = 200;
	static final int ADDLOCALNOTIFICATION_EVT = 201;
	static final int CLEARLOCALNOTIFICATION_EVT = 202;
	/**
	 * LebianSdk codes: 301 queries for an update with the stored tag, 302 starts the full resource
	 * download, and 351/352 open or close the download.
	 */
	static final int LEBIAN_QUERY_UPDATE_EVT = 301;
	static final int LEBIAN_DOWNLOADFILLRES_EVT = 302;
    static final int LEBIAN_DOWNLOADOTHERRES_EVT = 351;
    static final int LEBIAN_STOP_DOWNLOADOTHERRES_EVT = 352;

	/**
	 * Posted by onKeyDown for the hardware volume keys. The handler then brings the music and call
	 * streams to one level and tells Unity.
	 */
	static final int CHANGE_VOLUME_UP = 401;
	static final int CHANGE_VOLUME_DOWN = 402;
	
	/**
	 * Handled on the main thread. It launches the app's own launch intent from a new thread, kills
	 * this process and finishes the activity.
	 */
	static final int RESTART = 501;
	
	
	//page class
	public class CPayInfo{
		/**
		 * The PAY_EVT branch fills these from the Bundle written by Pay, so the defaults here get
		 * overwritten. A missing string key becomes null and a missing int key becomes 0, not the
		 * value shown here.
		 */
		public String spayid ="";
		public String sitemname ="";
		public String smoneyname ="";
		public String sserverid ="";
		public String sservername ="";
		
		public String sexterncontent ="";
		public String sroleid ="";
		public String srolename ="";
		public int irolelevel =1;
		public int imoneynum =1;
		public int iradio =10;
		
	}
	
	/**
	 * iType selects the BelvaZoCore call in CallSetRoleInfo: 0 creates, 1 submits and 2 upgrades.
	 * Any other value is ignored.
	 */
	public class CRoleInfo {
		public int iType =0;
		public String sid ="";
		public String sname ="";
		public String slevel ="";
		public String speaklevel ="";
		public String smoney ="";
		public String sunion ="";
		public String sviplevel ="";
		public String sctime ="";
		public String sleveluptime ="";
	}
	/**
	 * Built by the SETSERVERINFO_EVT branch and kept in Serverinfo for later payment and role
	 * reports.
	 */
	public class CServerInfo{
		public String ServerId ="";
		public String ServerName ="";
	}
	
	/**
	 * Filled from the WXSHARE_EVT Bundle and passed field by field to BelvaZoCore.shareToWX.
	 */
	public class CShareInfo{
		public String stitle ="";
		public String sdesc ="";
		public String sweburl ="";
		public String simageurl ="";
		public int isharetype =0;
	}

	//clipboard
	public static ClipboardManager clipboard = null;
	
	//上下文
	Context instance = null;
	//电池广播过滤器
	IntentFilter ifilter = null;
	
	/**
	 * Stays null until a SETSERVERINFO_EVT message has been handled. Pay reads it when it posts,
	 * and CallSetRoleInfo skips its work while it is null.
	 */
	CServerInfo Serverinfo =null;
	
	//返回当前正在下载的进度
	public int getDownloadProgress() {
		// Returns the last value passed to the proportion callback registered in onCreate. The
		// value is -1 until that callback first runs.
		return m_nDownloadProgress;
	}
	
	/*开启重粤下载面板*/
	public void openDownload() {
		System.err.println("qlm download openDownload");
		if (instance == null) { instance = getApplicationContext();}
		// Only queues the request; LebianSdk.openDownload runs later on the handler's thread.
		handler.sendEmptyMessage(LEBIAN_DOWNLOADOTHERRES_EVT);
	}

	public void closeDownload() {
		System.err.println("qlm download closeDownload");
		if (instance == null) { instance = getApplicationContext();}
		handler.sendEmptyMessage(LEBIAN_STOP_DOWNLOADOTHERRES_EVT);
	}

	public boolean isDownloadFinished() {
		if (instance == null) { instance = getApplicationContext();}
		// Unlike openDownload and closeDownload, this queries LebianSdk synchronously on the
		// caller's thread.
		return LebianSdk.isDownloadFinished(instance);
	}
	
	public void restartApplication() {
		// Returns at once. The restart happens when the handler processes RESTART.
		handler.sendEmptyMessage(RESTART);
	}
	
	public String getIMEI() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}
	
	private AudioManager aManger;
	//返回当前混合音量
	public int GetCurrMixVolume(){
		// The AudioManager is fetched once and cached in aManger. The ringer and volume-sync
		// methods share it.
		if(aManger == null)
			aManger =(AudioManager)this.getSystemService(AUDIO_SERVICE);
		int nMusicVol = aManger.getStreamVolume(AudioManager.STREAM_MUSIC);
		int nCallVol = aManger.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		int nMusicVolMax = aManger.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int nCallVolMax = aManger.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		
		// Each stream's level is taken as a fraction of its own maximum, so streams with different
		// step counts can be compared.
		float fMusicPro = (float)nMusicVol/(float)nMusicVolMax;
		float fCallPro = (float)nCallVol/(float)nCallVolMax;
		
		// Returns the lower of the two fractions as a truncated percentage. For example, music
		// 6/15 = 0.4 and call 3/5 = 0.6 give 40. When the fractions are equal, either one gives
		// the same result.
		if(fMusicPro<fCallPro){
			return (int)(fMusicPro*100);
		}else if(fCallPro<fMusicPro) {
			return (int)(fCallPro*100);
		}else
			return (int)(fCallPro*100);			
	}
	/** 返回当前模式，true为正常模式，false为静音或振动 */
	public boolean GetCurrRingerNormal(){
		if(aManger == null)
			aManger =(AudioManager)this.getSystemService(AUDIO_SERVICE);
		// Only RINGER_MODE_NORMAL counts as normal; silent and vibrate both return false.
		if(aManger.getRingerMode()==AudioManager.RINGER_MODE_SILENT || aManger.getRingerMode()==AudioManager.RINGER_MODE_VIBRATE)
			return false;
		else
			return true;		
	}
	/**模式改变*/
	public void OnChangeRigerMode(){
		// Called from mReceiver on every ringer change. It sends an empty payload, so Unity must
		// call GetCurrRingerNormal to learn the new mode.
		UnityPlayer.UnitySendMessage("AndroidFunctionLinker", "OnChangeRigerMode", "");
	}
	
	//同步音乐与通话音量，调到两者中较高的水准
	void AsyncVolumeUp(){
		if(aManger == null)
			aManger =(AudioManager)this.getSystemService(AUDIO_SERVICE);
		int nMusicVol = aManger.getStreamVolume(AudioManager.STREAM_MUSIC);
		int nCallVol = aManger.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		int nMusicVolMax = aManger.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int nCallVolMax = aManger.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		
		float fMusicPro = (float)nMusicVol/(float)nMusicVolMax;
		float fCallPro = (float)nCallVol/(float)nCallVolMax;
		
		// Raises the lower stream to the higher fraction. With music 6/15 = 0.4 and call 3/5 =
		// 0.6, music is set to (int)(15*0.6) = 9. When the fractions are already equal, nothing
		// changes.
		if(fMusicPro != fCallPro){
			if(fMusicPro<fCallPro){
				aManger.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(nMusicVolMax*fCallPro), AudioManager.FLAG_PLAY_SOUND);
			}else{
				aManger.setStreamVolume(AudioManager.STREAM_VOICE_CALL, (int)(nCallVolMax*fMusicPro), AudioManager.FLAG_PLAY_SOUND);
			}
		}
	}
	//同步音乐与通话音量，调到两者中较低的水准
	void AsyncVolumeDown(){
		if(aManger == null)
			aManger =(AudioManager)this.getSystemService(AUDIO_SERVICE);
		int nMusicVol = aManger.getStreamVolume(AudioManager.STREAM_MUSIC);
		int nCallVol = aManger.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		int nMusicVolMax = aManger.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int nCallVolMax = aManger.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		
		float fMusicPro = (float)nMusicVol/(float)nMusicVolMax;
		float fCallPro = (float)nCallVol/(float)nCallVolMax;
		
		if(fMusicPro != fCallPro){
			if(fMusicPro<fCallPro){
				// Lowers the higher stream to the lower fraction. With music 0.4 and call 3/5 =
				// 0.6, call is set to (int)(5*0.4) = 2. The cast truncates, so the result can land
				// one step below the exact fraction.
				aManger.setStreamVolume(AudioManager.STREAM_VOICE_CALL, (int)(nCallVolMax*fMusicPro), AudioManager.FLAG_PLAY_SOUND);
			}else{
				aManger.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(nMusicVolMax*fCallPro), AudioManager.FLAG_PLAY_SOUND);
			}
		}
	}
	
	/**
	 * The volume cases only post a message. The sync runs after this method and super.onKeyDown
	 * return, so it works on volumes already changed by the default key handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			handler.sendEmptyMessage(CHANGE_VOLUME_UP);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			handler.sendEmptyMessage(CHANGE_VOLUME_DOWN);
			break;
		}
		//返回
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			BelvaZoCore.getInstance().showExitDailog(this, new SQResultListener() {
				@Override
				public void onSuccess(Bundle bundle) {
					UnityPlayer.UnitySendMessage("AndroidFunctionLinker", "SetPressBackKeyCodeEvt","");
				}
				@Override
				public void onFailture(int code, String msg) {
				}
			});
		}	
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This registration must stay paired with the unregisterReceiver call in onDestroy.
		registerReceiver(mReceiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
		//桥接37代码
		BelvaZoCore.getInstance().setSwitchAccountListener(new SQResultListener() {			
			@Override
			public void onSuccess(Bundle result) {
				// The Unity payload is token:gid:pid:tencentType:0, five colon-separated fields.
				// The login and change-account success handlers send the same format, so Unity
				// parses all three alike.
				UnityPlayer.UnitySendMessage("AndroidFunctionLinker", "SwitchAccountEvtSuccess",result.getString("token")+":" +result.getString("gid")+":"+result.getString("pid")+":"+result.getString("tencentType")+":"+"0");
			}	
			@Override
			public void onFailture(int code, String msg) {
				UnityPlayer.UnitySendMessage("AndroidFunctionLinker", "SwitchAccountEvtFailed","code:" + code);
			}
		});			
		//切换账号后返回游戏登录界面的回调
		BelvaZoCore.getInstance().setBackToGameLoginListener(new SQResultListener(){			
			@Override
			public void onSuccess(Bundle result) {
				UnityPlayer.UnitySendMessage("AndroidFunctionLinker", "BackToGameLoginEvt","1");
			}
			@Override
			public void onFailture(int code, String msg) {
				// Failure uses the same Unity method as success. Unity tells them apart by the
				// payload, "1" versus "code:<n>".
				UnityPlayer.UnitySendMessage("AndroidFunctionLinker", "BackToGameLoginEvt","code:" + code);
				
			}
		});
		//信鸽推送
		XGPushManager.registerPush(this, new XGIOperateCallback() {
	      @Override
	      public void onSuccess(Object data, int flag) {
			  UnityPlayer.UnitySendMessage("AndroidFunctionLinker", "OnXgRegisterSuc","" +data);
	      }
	      @Override
	      public void onFail(Object data, int errCode, String msg) {
		     System.err.println("注册失败，错误码\ufffd?"+ errCode +",错误信息\ufffd?"+ msg);
		  }
		});
		
		//启动时清除所有本地提醒
		CallClearLocalNotification();
		
		//重粤接口初始化
		if (instance == null) { instance = getApplicationContext();}        
	    // The callback writes m_nDownloadProgress, which getDownloadProgress returns to Unity.
	    LebianSdk.getDownloadProportion(instance, new IDownloadProportionCallback() {
	    	@Override
	    	public void onDownloadProportion(int progress) {
	    		System.err.println("qlm download progress:" + progress);
	    		m_nDownloadProgress = progress;
	    	}
	    });
	}
	
	/**
	 * Each lifecycle override calls super first and then forwards the same event to BelvaZoCore.
	 */
	protected void onStart() {
		super.onStart();
		BelvaZoCore.getInstance().onStart();		
	}
	protected void onRestart() {
		super.onRestart();
		BelvaZoCore.getInstance().onRestart();		
	}
    protected void onResume(){
    	super.onResume();
    	BelvaZoCore.getInstance().onResume();
    }
    protected void onPause(){
    	super.onPause();
    	BelvaZoCore.getInstance().onPause();
    }
    protected void onStop(){
    	super.onStop();
    	BelvaZoCore.getInstance().onStop();
    }
    protected void onDestroy() {
    	super.onDestroy();
    	// The receiver is removed before the library's own teardown runs.
    	unregisterReceiver(mReceiver);
    	BelvaZoCore.getInstance().onDestroy();
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data); 
    	BelvaZoCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	BelvaZoCore.getInstance().onNewIntent(intent);
    	// Stores the new intent so later getIntent calls return it rather than the launch intent.
    	setIntent(intent);
    }
    //系统低内存警告
    public void onTrimMemory(int level){
    	if(level>=0){
			// The trim level is sent to Unity as a decimal string.
			UnityPlayer.UnitySendMessage("AndroidFunctionLinker", "OnLowMemoryWarning",String.valueOf(level));
    	}
    }
    
    //key callback
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key-up events go straight to the Unity player without calling super.
		return mUnityPlayer.injectEvent(event);
	}
    
    //接口：启动渠道SDK
	public void Init(){
		// The public entry points from here down only post messages. The library calls themselves
		// run on the handler's thread, in the order the messages were posted.
		handler.sendEmptyMessage(INIT_EVT);
	}
	//接口：执行登陆
	public void Login(){
		handler.sendEmptyMessage(LOGIN_EVT);
	}
	//接口：切换账号
	public void ChangeAccount(){
		handler.sendEmptyMessage(CHANGEACC_EVT);
	}
	//接口：显示37个人中心面板
	public void SQPersonal(){
		handler.sendEmptyMessage(SQPERSONAL_EVT);
	}
	//接口：设置服务器信息
	public void SetServerInfo(String _sid ,String _sname) {
		// The Bundle keys "sid" and "sname" must match the ones the SETSERVERINFO_EVT branch
		// reads.
		Message msg = new Message();
		msg.what = SETSERVERINFO_EVT;
		Bundle data =new Bundle();
		data.putString("sid",_sid);
		data.putString("sname",_sname);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	//设置角色信息
	public void SetRoleInfo(int _iType,String _sid ,String _sname,String _slevel,String _smoney,String _sunion,
			String _sviplevel,String _sctime,String _sleveluptime,String _speaklevel) {
		// Bundle keys written here must match the ones read in the SETROLEINFO_EVT branch; a
		// mismatched key would arrive as null or 0.
		Message msg = new Message();
		msg.what = SETROLEINFO_EVT;
		Bundle data =new Bundle();
		data.putInt("iType", _iType);
		data.putString("sid",_sid);
		data.putString("sname",_sname);
		data.putString("slevel",_slevel);
		data.putString("smoney",_smoney);
		data.putString("sunion",_sunion);
		data.putString("sviplevel",_sviplevel);
		data.putString("sctime",_sctime);
		data.putString("sleveluptime",_sleveluptime);
		data.putString("speaklevel",_speaklevel);
		msg.setData(data);
		handler.sendMessage(msg);	
	}
	//支付
	public void Pay(String _spayid ,String _sitemname,String _smoneyname,
			String _sexterncontent,String _sroleid,String _srolename,int _irolelevel,
			int _imoneynum,int iradio){
		// The server fields are copied from Serverinfo when Pay is called, not when the message is
		// handled. If Serverinfo is still null, those keys are left out and CPayInfo receives null
		// for them.
		Message msg = new Message();
		msg.what = PAY_EVT;
		Bundle data =new Bundle();
		data.putString("spayid",_spayid);
		data.putString("sitemname",_sitemname);
		data.putString("smoneyname",_smoneyname);
		if(Serverinfo !=null){
			data.putString("sserverid",Serverinfo.ServerId);	
			data.putString("sservername",Serverinfo.ServerName);
		}else
			System.err.println("---pay but no serverinfo -------");
		data.putString("sexterncontent",_sexterncontent);
		data.putString("sroleid",_sroleid);
		data.putString("srolename",_srolename);	
		data.putInt("irolelevel", _irolelevel);
		data.putInt("imoneynum", _imoneynum);
		data.putInt("iradio", iradio);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	//微信分享
	public void ShareWx(String _stitle,String _sdesc ,String _sweburl ,String _simageurl ,int _isharetype){
		Message msg = new Message();
		msg.what = WXSHARE_EVT;
		Bundle data =new Bundle();
		data.putString("stitle",_stitle);
		data.putString("sdesc",_sdesc);
		data.putString("sweburl",_sweburl);
		data.putString("simageurl",_simageurl);
		data.putInt("isharetype",_isharetype);
		
		msg.setData(data);
		handler.sendMessage(msg);		
	}
	/**
	 * The URL goes through the handler and is shown in the library's web dialog by CallOpenWeb.
	 */
	public void OpenWeb(String _surl) {
		Message msg = new Message();
		msg.what = OPENURL_EVT;
		Bundle data =new Bundle();
		data.putString("surl",_surl);
		msg.setData(data);
		handler.sendMessage(msg);				
	}
	
	//功能
	void CallOpenWeb(String _surl) {
		Log.e("37wan","openweb: " + _surl);
		BelvaZoCore.getInstance().showSQWebDialog(_surl);			
	}
	void CallPay(CPayInfo payinfo) {		
		// Every payment field comes from the rebuilt CPayInfo. Success and failure are each
		// reported to a separate Unity method.
		BelvaZoCore.getInstance().pay(this, payinfo.spayid, payinfo.sitemname, payinfo.smoneyname, payinfo.sserverid, payinfo.sservername, payinfo.sexterncontent, payinfo.sroleid, payinfo.srolename, payinfo.irolelevel, payinfo.imoneynum,payinfo.iradio ,new SQResultListener() {
			@Override
			public void onSuccess(Bundle bundle) {
				UnityPlayer.UnitySendMessage("AndroidFunctionLinker", "OnPayBackSuccess","\u93b4\u612c\u59db\u9359\u6223\u6363\u934f\u546d\ufffd\u8270\ue1ec\u59f9\ufffd(\u934f\u546d\ufffd\u80a9\u7ca8\u93cb\u6ec0\u4e92\u93c8\u5d85\u59df\u7ed4\ue219\u8d1f\u9351\ufffd)");
			}
			@Override
			public void onFailture(int code, String msg) {
				// The failure payload is "code:<n>;msg:<text>", with both parts separated by a
				// semicolon.
				UnityPlayer.UnitySendMessage("AndroidFunctionLinker", "OnPayBackFailed","code:" + code + ";msg:" + msg);
			}
		});	
	}
	void CallShareWx(CShareInfo _info) {					
			BelvaZoCore.getInstance().shareToWX(this, _info.stitle, _info.sdesc, _info.sweburl, _info.simageurl, _info.isharetype, new SQResultListener() {				
				@Override
				public void onSuccess(Bundle bundle) {
					UnityPlayer.UnitySendMessage("AndroidFunctionLinker", "OnShareWXSuccess","微信分享成功");
				}				
				@Override
				public void onFailture(int code, String msg) {
					UnityPlayer.UnitySendMessage("AndroidFunctionLinker", "OnShareWXFailed","微信分享失败code:" + code);
				}
			});
	}
	void CallInit(){
		// Initialises the library with the appkey field. Unity gets OnInitSuccess or OnInitFailed,
		// both with an empty payload.
		BelvaZoCore.getInstance().init(this, appkey, new SQResultListener() {	
			@Override
			public void onSuccess(Bundle bundle) {
				//OnInitSuccess
				UnityPlayer.UnitySendMessage("AndroidFunctionLinker", "OnInitSuccess","");
			}
			@Override
			public void onFailture(int code, String msg) {
				//OnInitFailed
				UnityPlayer.UnitySendMessage("AndroidFunctionLinker", "OnInitFailed","");
			}
		});
	}
	void CallLogin(){
		BelvaZoCore.getInstance().login(this, new SQResultListener() {
			@Override
			public void onSuccess(Bundle bundle) {
				// OnLoginSuccess
				UnityPlayer.UnitySendMessage("AndroidFunctionLinker", "OnLoginSuccess",bundle.getString("token")+":" +bundle.getString("gid")+":"+bundle.getString("pid")+":"+bundle.getString("tencentType")+":"+"0");
			}
			// Failure keeps three "none" placeholders and then appends the message and code with
			// no separator between them. For example, msg "x" and code 5 give "none:none:none:x5".
			@Override
			public void onFailture(int code, String msg) {
				// OnloginFailed
				UnityPlayer.UnitySendMessage("AndroidFunctionLinker", "OnloginFailed","none:none:none:"+ msg + code);
			}
		});
	}
	void CallChangeAccount(){
		BelvaZoCore.getInstance().changeAccount(this, new SQResultListener() {
			@Override
			public void onSuccess(Bundle bundle) {
				// OnChangeAccountSuccess
				UnityPlayer.UnitySendMessage("AndroidFunctionLinker", "OnChangeAccountSuccess",bundle.getString("token")+":" +bundle.getString("gid")+":"+bundle.getString("pid")+":"+bundle.getString("tencentType")+":"+"0");
				
			}
			@Override
			public void onFailture(int code, String msg) {
				// OnChangeAccountFailed
				UnityPlayer.UnitySendMessage("AndroidFunctionLinker", "OnChangeAccountFailed","none:none:none:"+ msg + code);
			}
		});
	}
	void CallSQPersonal(){
		BelvaZoCore.getInstance().showSQPersonalDialog(this);
	}
	void CallSetServerInfo(CServerInfo _serverinfo){
		// Each call replaces the previous server info. Pay and role reports posted afterwards see
		// the new value.
		Serverinfo = _serverinfo;
	}
	void CallSetRoleInfo(CRoleInfo _roleinfo){
		// When no server info has been set, the role info is dropped silently and nothing reaches
		// BelvaZoCore.
		if(_roleinfo !=null &&Serverinfo !=null){
			switch(_roleinfo.iType){
				case 0:{
					HashMap<String, String> infos = new HashMap<String, String>();
					infos.put("serverId", Serverinfo.ServerId);
					infos.put("serverName", Serverinfo.ServerName);
					infos.put("roleId", _roleinfo.sid);
					infos.put("roleName", _roleinfo.sname);
					infos.put("roleLevel", _roleinfo.slevel);
					infos.put("balance", _roleinfo.smoney);
					infos.put("partyName", _roleinfo.sunion);
					infos.put("vipLevel", _roleinfo.sviplevel);
					infos.put("roleCTime", _roleinfo.sctime);
					// Creation always reports "-1" as the level-up time. The submit and upgrade
					// branches pass sleveluptime instead.
					infos.put("roleLevelMTime", "-1");
					infos.put("peaklevel", _roleinfo.speaklevel);
					BelvaZoCore.getInstance().creatRoleInfo(infos);
					break;
				}
				// Same map as creation but sent through submitRoleInfo, using the real level-up
				// time.
				case 1:{
					HashMap<String, String> infos = new HashMap<String, String>();
					infos.put("serverId", Serverinfo.ServerId);
					infos.put("serverName", Serverinfo.ServerName);
					infos.put("roleId", _roleinfo.sid);
					infos.put("roleName", _roleinfo.sname);
					infos.put("roleLevel", _roleinfo.slevel);
					infos.put("balance", _roleinfo.smoney);
					infos.put("partyName", _roleinfo.sunion);
					infos.put("vipLevel", _roleinfo.sviplevel);
					infos.put("roleCTime", _roleinfo.sctime);
					infos.put("roleLevelMTime", _roleinfo.sleveluptime);
					infos.put("peaklevel", _roleinfo.speaklevel);
					BelvaZoCore.getInstance().submitRoleInfo(infos);
					break;
				}
				// Same map again, sent through upgradeRoleInfo.
				case 2:{
					HashMap<String, String> infos = new HashMap<String, String>();
					infos.put("serverId", Serverinfo.ServerId);
					infos.put("serverName", Serverinfo.ServerName);
					infos.put("roleId", _roleinfo.sid);
					infos.put("roleName", _roleinfo.sname);
					infos.put("roleLevel", _roleinfo.slevel);
					infos.put("balance", _roleinfo.smoney);
					infos.put("partyName", _roleinfo.sunion);
					infos.put("vipLevel", _roleinfo.sviplevel);
					infos.put("roleCTime", _roleinfo.sctime);
					infos.put("roleLevelMTime", _roleinfo.sleveluptime);
					infos.put("peaklevel", _roleinfo.speaklevel);
					BelvaZoCore.getInstance().upgradeRoleInfo(infos);
					break;
				}
			}
		}
	}



	//处理内部事件
	public Handler handler = new Handler()
    {
        // The handler is created during activity construction, so it runs on the main thread. Each
        // branch reads the Bundle keys its posting method wrote.
        public void handleMessage(android.os.Message msg)
        {
        	switch(msg.what){
	        	case INIT_EVT:
					CallInit();
	        		break;
	        	case LOGIN_EVT:
					CallLogin();
	        		break;
	        	case CHANGEACC_EVT:
					CallChangeAccount();
	        		break;
	        	case SQPERSONAL_EVT:
	        		CallSQPersonal();
	        		break;
	        	case SETSERVERINFO_EVT:{
	        		CServerInfo serverinfo =new CServerInfo();
	        		serverinfo.ServerId =msg.getData().getString("sid");
	        		serverinfo.ServerName =msg.getData().getString("sname");
	        		
					CallSetServerInfo(serverinfo);
	        		break;
	        	}
	        	case SETROLEINFO_EVT:{
	        		CRoleInfo roleinfo =new CRoleInfo();
	        		// getInt returns 0 for a missing key, which would select the creation branch
	        		// in CallSetRoleInfo.
	        		roleinfo.iType =msg.getData().getInt("iType");
	        		roleinfo.sid =msg.getData().getString("sid");
	        		roleinfo.sname =msg.getData().getString("sname");
	        		roleinfo.slevel =msg.getData().getString("slevel");
	        		roleinfo.smoney =msg.getData().getString("smoney");
	        		roleinfo.sunion =msg.getData().getString("sunion");
	        		roleinfo.sviplevel =msg.getData().getString("sviplevel");
	        		roleinfo.sctime =msg.getData().getString("sctime");
	        		roleinfo.sleveluptime =msg.getData().getString("sleveluptime");
	        		roleinfo.speaklevel =msg.getData().getString("speaklevel");
	        		
					CallSetRoleInfo(roleinfo);
	        		break;
	        	}
	        	case PAY_EVT:{
	        		CPayInfo payinfo =new CPayInfo();
	        		payinfo.spayid =msg.getData().getString("spayid");
	        		payinfo.sitemname =msg.getData().getString("sitemname");
	        		payinfo.smoneyname =msg.getData().getString("smoneyname");
	        		// Null here when Pay was called before any server info had been set.
	        		payinfo.sserverid =msg.getData().getString("sserverid");
	        		payinfo.sservername =msg.getData().getString("sservername");
	        		payinfo.sexterncontent =msg.getData().getString("sexterncontent");
	        		payinfo.sroleid =msg.getData().getString("sroleid");
	        		payinfo.srolename =msg.getData().getString("srolename");
	        		payinfo.irolelevel =msg.getData().getInt("irolelevel");
	        		payinfo.imoneynum =msg.getData().getInt("imoneynum");
	        		payinfo.iradio =msg.getData().getInt("iradio");
	        		
					CallPay(payinfo);
	        		break;
	        	}
	        	case WXSHARE_EVT:{
	        		Log.e("37wan","WXSHARE_EVT");
	        		CShareInfo info =new CShareInfo();
	        		info.stitle =msg.getData().getString("stitle");
	        		info.sdesc =msg.getData().getString("sdesc");
	        		info.sweburl =msg.getData().getString("sweburl");
	        		info.simageurl =msg.getData().getString("simageurl");
	        		info.isharetype =msg.getData().getInt("isharetype");
	        		
	        		CallShareWx(info);
	        		break;
	        	}
	        	case OPENURL_EVT:{
	        		String url = msg.getData().getString("surl");
	        		
	        		CallOpenWeb(url);
	        		break;
	        	}
                case YSDK_API_PERFORM_EVT:{
                    String feature = msg.getData().getString("feature");
                    CallYSDKImmersiveIconApiPerform(feature);
                    break;
                }
	        	case REGISTERWITHACCOUNT_EVT:
	        		String account = msg.getData().getString("account");
					// The account string is also captured by the callback, which prints it in its
					// failure message.
					CallRegisterWithAccount(account);
	        		break;
	        	case ADDLOCALNOTIFICATION_EVT:{
	        		String title = msg.getData().getString("title");
	        	    String content = msg.getData().getString("content");
	            	String date = msg.getData().getString("date");
	            	String hour = msg.getData().getString("hour");
	            	String min = msg.getData().getString("min");
	        		CallAddXGLocalNotification(title,content, date, hour, min);
	        		break;
	        	}
	        	case CLEARLOCALNOTIFICATION_EVT:
					CallClearLocalNotification();
	        		break;
	        	case LEBIAN_QUERY_UPDATE_EVT:{
	        		Log.d("LEBIAN", "LEBIAN_QUERY_UPDATE_EVT");
	        		IQueryUpdateCallback callback = new IQueryUpdateCallback() {
						@Override
						public void onUpdateResult(int result) {
							Log.d("LeBian", "QueryUpdate Result:" + result);
						}
	        		};
	                if (instance == null) { instance = getApplicationContext();}
	        		// The tag is read when the message is handled. A second QueryUpdate posted
	        		// before this runs replaces the tag for both queries.
	        		LebianSdk.queryUpdate(instance, callback, m_cQueryUpdateTag);
	        		break;
	        	}
	        	case LEBIAN_DOWNLOADFILLRES_EVT:{
	        		if (instance == null) { instance = getApplicationContext();}
	        		LebianSdk.downloadFullRes(instance);
	        		break;
	        	}
	        	case CHANGE_VOLUME_UP:
					AsyncVolumeUp();
					//游戏里也响应
					UnityPlayer.UnitySendMessage("AndroidFunctionLinker", "OnClickVolumeUp", "");
	        		break;
	        	case CHANGE_VOLUME_DOWN:
					AsyncVolumeDown();
					UnityPlayer.UnitySendMessage("AndroidFunctionLinker", "OnClickVolumeDown", "");
	        		break;
	        	case LEBIAN_DOWNLOADOTHERRES_EVT:{
	        		if (instance == null) { instance = getApplicationContext();}
					LebianSdk.openDownload(instance);
					if (m_bRegisterDownloadProgress==false) {
						m_bRegisterDownloadProgress = true;
					}
	        		break;
	        	}
	        	case LEBIAN_STOP_DOWNLOADOTHERRES_EVT:
	        		if (instance == null) { instance = getApplicationContext();}
	                LebianSdk.closeDownload(instance);
	                break;
	        	case RESTART:
	                // The launch intent is started from a separate thread before the process is
	                // killed. finish() below runs on the main thread right away, without waiting
	                // for that thread.
	                new Thread() {
	                    public void run() {
	                        Intent intent=getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
	                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                        startActivity(intent);
	                        android.os.Process.killProcess(android.os.Process.myPid());
	                    }
	                }.start();
	                MainActivity.this.finish();
	                break;
        	}
        }
    };
	    
	//注册账号与信鸽token绑定，XGIOperateCallback
	public void RegisterWithAccount(String _account){
		Message msg = new Message();
		msg.what = REGISTERWITHACCOUNT_EVT;
		Bundle data =new Bundle();
		data.putString("account",_account);
		msg.setData(data);
		handler.sendMessage(msg);				
	}
	
	void CallRegisterWithAccount(final String _account) {
		// Binds the account to this device's push token. Success reports to the same Unity method
		// as the account-less registration in onCreate.
		XGPushManager.registerPush(this, _account, new XGIOperateCallback() {
		      @Override
		      public void onSuccess(Object data, int flag) {
				  UnityPlayer.UnitySendMessage("AndroidFunctionLinker", "OnXgRegisterSuc","" +data);
		      }
		      @Override
		      public void onFail(Object data, int errCode, String msg) {
			     System.err.println("账号 "+_account+" 注册失败，错误码\ufffd?"+ errCode +",错误信息\ufffd?"+ msg);
			  }
			});
	}
		
	//解除帐号和信鸽token的绑定，XGIOperateCallback  
	public void UnRegisterAccount(){
		// Re-registers with the account string "*" and no callback, so Unity gets no result.
		XGPushManager.registerPush(this, "*");
	}
		
	//获取信鸽token
	public String GetXGToken(){				
		// Reads the push token synchronously, not through the handler.
		return XGPushConfig.getToken(this);
	}
	
	//为某个 token 绑定一个tag，XGIOperateCallback
	public void SetTag(String _Tag){		
		XGPushManager.setTag(this, _Tag);
	}
		
	//为某个 token 删除一个tag XGIOperateCallback
	public void RemoveTag(String _Tag){		
		XGPushManager.deleteTag(this, _Tag);
	}			
	
	// 添加本地通知
    public long AddXGLocalNotification(String title, String content, String date, String hour, String min)	{   	
    	Message msg = new Message();
		msg.what = ADDLOCALNOTIFICATION_EVT;
		Bundle data =new Bundle();
		data.putString("title",title);
		data.putString("content",content);
		data.putString("date",date);
		data.putString("hour",hour);
		data.putString("min",min);
		msg.setData(data);
		handler.sendMessage(msg);
		
		// The return value is always 0. The id from XGPushManager.addLocalNotification is produced
		// later in CallAddXGLocalNotification and is not passed back here.
		return 0;
	}
	
	long CallAddXGLocalNotification(String title, String content, String date, String hour, String min)	{   	
		XGLocalMessage msg = new XGLocalMessage();
		msg.setTitle(title);
		msg.setContent(content);
		// Date, hour and minute are set only when none of them is an empty string. If any one is
		// empty, none are set and the message gets only a title and content.
		if(!"".equals(date) && !"".equals(hour) && !"".equals(min)){
			msg.setDate(date);
			msg.setHour(hour);
			msg.setMin(min);
		}
		return XGPushManager.addLocalNotification(this, msg);
	}
	
	//清除本地通知
	public void ClearLocalNotification() {
		handler.sendEmptyMessage(CLEARLOCALNOTIFICATION_EVT);
	}
	
	void CallClearLocalNotification() {
		XGPushManager.clearLocalNotifications(this);
	}
	
	/**
	 * Written by QueryUpdate and read by the LEBIAN_QUERY_UPDATE_EVT branch.
	 */
	String m_cQueryUpdateTag = "";
	
	public void QueryUpdate(String _Tag)	{
		m_cQueryUpdateTag = _Tag;
		handler.sendEmptyMessage(LEBIAN_QUERY_UPDATE_EVT);
    }
	
	public void DownloadFillRes() {
		handler.sendEmptyMessage(LEBIAN_DOWNLOADFILLRES_EVT);
	}
	
	@SuppressLint("NewApi")
	public String GetClipboardText() {
        String ret="";
        if (clipboard==null) {
        	clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE); //实例化剪贴板
        }
        if (clipboard!=null) {
            // Text is returned only when the primary clip declares text/plain. In every other case
            // the result is the empty string.
            if (clipboard.hasPrimaryClip() &&
            		clipboard.getPrimaryClipDescription().hasMimeType("text/plain")) {
                ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
            	ret = item.getText().toString();
            }
        }
        return ret;
    }
	
	@SuppressLint("NewApi")
	public void SetTextToClipboard(String str) {
		if (clipboard==null) {
			clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE); //实例化剪贴板
		}
		if (clipboard!=null) {
			// Replaces the primary clip with a plain-text clip labelled "data".
			ClipData textCd = ClipData.newPlainText("data", str);
			clipboard.setPrimaryClip(textCd);
		}
	}

    public void YSDKImmersiveIconApiPerform(String feature) {
        Message msg = new Message();
        msg.what = YSDK_API_PERFORM_EVT;
        Bundle data =new Bundle();
        data.putString("feature",feature);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * The class is loaded by name through reflection, so this code compiles without that library.
     * Any reflection failure is printed and swallowed, and Unity gets no result either way.
     */
    void CallYSDKImmersiveIconApiPerform(String feature) {
        System.err.println("开始调用：YSDKImmersiveIconApiPerform("+feature+")");
        try {
            Class ct = Class.forName("com.tencent.ysdk.module.immersiveicon.ImmersiveIconApi");
            Method method = ct.getMethod("getInstance");
            // getInstance is static, so it is invoked with a null target. This local variable
            // hides the instance field inside the try block.
            Object instance = method.invoke(null);
            method = ct.getMethod("performFeature",String.class);
            method.invoke(instance,feature);
            System.err.println("调用完毕：YSDKImmersiveIconApiPerform(" + feature + ")");
        } catch (ClassNotFoundException e) {
            System.err.println(e);
        } catch (NoSuchMethodException e) {
            System.err.println(e);
        }catch (SecurityException e) {
            System.err.println(e);
        } catch (IllegalAccessException e) {
            System.err.println(e);
        } catch (IllegalArgumentException e) {
            System.err.println(e);
        } catch (InvocationTargetException e) {
            System.err.println(e);
        }
    }

    boolean m_bRegisterDownloadProgress = false;
    /**
     * Holds -1 until the LebianSdk proportion callback first reports.
     */
    int m_nDownloadProgress = -1;
    
    
    //铃声模式变化广播
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {        @Override        
    	public void onReceive(Context context, Intent intent) {              
    		// All three ringer modes lead to the same notification, so the switch only filters out
    		// mode values other than these three.
    		if(intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)){
            	AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);              
            	
            	switch (am.getRingerMode()) {
            	
            	case AudioManager.RINGER_MODE_NORMAL:                  
            		OnChangeRigerMode();
            		break;              
            	case AudioManager.RINGER_MODE_SILENT:                  
            		OnChangeRigerMode();
            		break;              
            	case AudioManager.RINGER_MODE_VIBRATE:                  
            		OnChangeRigerMode();
            		break;              
            	}          
            }    
    	}
	};  
    
    public String MonitorBatteryState()	{
    	String s="-1";
    	
    	if(instance ==null)
    		instance = getApplicationContext();
    	
    	if(ifilter==null)
    		ifilter =new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    	
    	if(instance!=null && ifilter!=null) {    	
			// Registering a null receiver only returns the current sticky battery intent; no
			// receiver is actually registered.
			Intent batteryStatus = instance.registerReceiver(null, ifilter);
			
			// 获取当前电量
			int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			// 获取最大电量
			int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
			
			// A non-positive level or scale returns the fixed message string instead of a number,
			// so Unity must handle both kinds of result.
			if (level<=0 || scale<=0)	{			
				s ="获取不到电池信息!";				
			}	else {
				// Scales the level to a percentage using integer division. For example, level 45
				// with scale 100 gives "45", and level 9 with scale 10 gives "90".
				int percentage = (level * 100) / scale;
				s =percentage+"";
			}
    	}else    	    
    		s ="获取不到电池信息!";
    	
    	return s;
	}

	public int getRunningAppProcessInfo()	{
		// Stays 0 if this process's pid is not found among the running processes.
		int nRet =0;
		
		if(instance ==null)
			instance = getApplicationContext();
		
		// 获得当前运行的系统PID 
		int pid = android.os.Process.myPid();  
		// 得到ActivityManager  
		ActivityManager mActivityManager = (ActivityManager) instance.getSystemService(ACTIVITY_SERVICE);  
		// 得到系统正在运行的所有进程  
		List<ActivityManager.RunningAppProcessInfo> runningAppProcessesList =mActivityManager.getRunningAppProcesses();  
		
		for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessesList) {  
		    // Only this app's own entry is used, matched by pid. The loop stops at the first
		    // match.
		    if (runningAppProcessInfo.pid == pid) {  
		        // 得到当前应用程序的内存信息  
		        Debug.MemoryInfo[] memoryInfo = mActivityManager.getProcessMemoryInfo(new int[] { pid });  
		        // 返回：私有的脏内存  
		        nRet = memoryInfo[0].getTotalPrivateDirty(); 
		        break;  
		    }  
		}
		
		return nRet;
	}
	
	//获取目前可用的内存	
	public long getAvailableMemory() {
		if(instance ==null)
			instance = getApplicationContext();
		// 获取android当前可用内存大小 
		ActivityManager am = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);  
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();  
		am.getMemoryInfo(memoryInfo);  
		// availMem is the system-wide free memory in bytes, not a figure for this app alone.
		return memoryInfo.availMem ;// 按照原始表示是byte
	}
}
