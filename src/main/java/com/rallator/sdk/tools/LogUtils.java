/*
 * Wraps android.util.Log and prints only messages tagged LOG_LEVEL_TOP, each with an SDK version
 * prefix; messages at any other level, including LOG_LEVEL_COMMON, are dropped.
 */
package com.rallator.sdk.tools;

import android.util.Log;

public class LogUtils {
	private static final String TAG="xdsy";
	private static final String HEAD="(SDK_"+StatusCode.SDK_VERSION+")";
	private static final boolean isDebug=false;
	public static void e(int levelTag,String content){
		if(levelTag==StatusCode.LOG_LEVEL_TOP){
			Log.e(TAG, HEAD+content);
		}
	}
	public static void w(int levelTag,String content){
		if(levelTag==StatusCode.LOG_LEVEL_TOP){
			Log.w(TAG, HEAD+content);
		}
	}
	public static void i(int levelTag,String content){
		if(levelTag==StatusCode.LOG_LEVEL_TOP){
			Log.i(TAG, HEAD+content);
		}
	}
}
