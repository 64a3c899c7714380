/*
 * STAND-IN for the game engine's player view, not the engine. UnitySendMessage only logs its three
 * arguments (tag "Unity"), and injectEvent logs and takes the key event.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

public class UnityPlayer extends View {
	public static final String TAG = "Unity";

	public UnityPlayer(Context context) {
		super(context);
	}

	public static void UnitySendMessage(String obj, String method, String msg) {
		Log.i(TAG, obj + "." + method + ": " + msg);
	}

	public boolean injectEvent(KeyEvent event) {
		Log.i(TAG, "injectEvent: " + event.getKeyCode());
		return true;
	}
}
