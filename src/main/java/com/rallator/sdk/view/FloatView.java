/*
 * Keeps one icon view in the window manager over the game. The view is added on the first show and
 * removed by destroy; hide and show only toggle its visibility while it stays added. A tap on the
 * icon opens a two-item menu whose choices act through XDSdk and its isShake flag.
 */
package com.rallator.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.rallator.sdk.XDSdk;
import com.rallator.sdk.tools.Helper;
import com.rallator.sdk.tools.ToastTool;

/**
 * The float icon over the game's window. A tap opens its menu: switch account (logs out through
 * XDSdk) or hide it (a shake brings it back).
 */
public class FloatView {
	private final Context context;
	private final WindowManager windowManager;
	private final View view;
	/**
	 * True while the view is in the window manager. addView on an already added view throws, and
	 * so does removeView on one that isn't added, so both calls check this flag first.
	 */
	private boolean added = false;

	public FloatView(final Context context) {
		this.context = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		view = LayoutInflater.from(context).inflate(Helper.getLayoutId(context, "xdsy_widget_float_view"), null);
		view.findViewById(Helper.getResId(context, "xdsy_float_view_icon_imageView"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showMenu();
					}
				});
	}

	public void show() {
		if (!added) {
			// FLAG_NOT_FOCUSABLE leaves key input with the game window under the icon.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			// With x and y left at 0, this gravity puts the icon in the top-left corner.
			params.gravity = Gravity.LEFT | Gravity.TOP;
			windowManager.addView(view, params);
			added = true;
		}
		view.setVisibility(View.VISIBLE);
	}

	public void hide() {
		// The view stays attached, so a later show only makes it visible again, without a second
		// addView.
		view.setVisibility(View.GONE);
	}

	public void destroy() {
		if (added) {
			windowManager.removeView(view);
			added = false;
		}
	}

	private void showMenu() {
		new AlertDialog.Builder(context).setItems(new String[] { "切换账号", "隐藏悬浮窗" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the item's index: 0 switches account, and 1 hides the icon.
						if (which == 0) {
							XDSdk.getInstance(context).logout(context);
						} else {
							// isShake is set before hiding, so a shake can bring the icon back;
							// 2500 ms gives a long toast.
							XDSdk.isShake = true;
							XDSdk.getInstance(context).closeFloatView();
							ToastTool.showToast(context, "悬浮窗已隐藏，摇一摇手机可重新显示", 2500);
						}
					}
				}).show();
	}
}
