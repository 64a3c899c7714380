package com.rallator.sdk.tools;

import android.content.Context;
import android.widget.Toast;

public class ToastTool {
	/** Shows msg, long when ms is above two seconds. */
	public static void showToast(Context context, String msg, int ms) {
		// A toast has only two lengths. 2000 or less gives the short one.
		Toast.makeText(context, msg, ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
