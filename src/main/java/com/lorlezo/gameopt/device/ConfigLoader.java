package com.lorlezo.gameopt.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Display figures and view sizing helpers. init must run first, since the others use the
 * stored context and metrics.
 */
public class ConfigLoader {
	private static Context context = null;
	private static DisplayMetrics metrics = null;

	public static void init(Context ctx) {
		context = ctx;
		metrics = ctx.getResources().getDisplayMetrics();
	}

	public static DisplayMetrics getDisplayMetrics() {
		return metrics;
	}

	public static int getScreenWidth() {
		return metrics.widthPixels;
	}

	public static int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}

	private static ViewGroup.LayoutParams paramsOf(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return params;
	}

	public static void setViewWidth(View view, int width) {
		ViewGroup.LayoutParams params = paramsOf(view);
		params.width = width;
		view.setLayoutParams(params);
	}

	public static void setViewHeight(View view, int height) {
		ViewGroup.LayoutParams params = paramsOf(view);
		params.height = height;
		view.setLayoutParams(params);
	}

	/**
	 * The package's launcher icon, or null when it is not installed.
	 */
	public static Drawable getAppIcon(String packageName) {
		try {
			return context.getPackageManager().getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Params for a floating window over other apps: not focusable, translucent, placed at x, y
	 * from the top left.
	 */
	public static WindowManager.LayoutParams createWindowParams(View view, int x, int y) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.format = PixelFormat.TRANSLUCENT;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = x;
		params.y = y;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		return params;
	}

	/**
	 * Measures the view with no limits and returns {width, height}.
	 */
	public static int[] measureView(View view) {
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		return new int[] { view.getMeasuredWidth(), view.getMeasuredHeight() };
	}
}
