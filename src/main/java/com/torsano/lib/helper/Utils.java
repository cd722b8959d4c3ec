/*
 * Static helpers for Android chores: version name, toasts, status-bar and pixel sizes, a shared
 * main-thread handler, network and running-service checks, and runtime permission requests and
 * their results. Every method works only from its arguments except getUIHandler, which keeps one
 * lazily made handler in a static field.
 */
package com.torsano.lib.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.talleno.talkback.net.NetUtils;

import java.util.List;

public class Utils {

	private static Handler sUIHandler;

	/**
	 * "" for a null context or an unknown package.
	 */
	public static String getVersionName(Context context) {
		if (context == null) {
			return "";
		}
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static void showMsg(Context context, int resId) {
		if (context != null) {
			// A null context shows nothing and raises no error.
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showMsg(Context context, String msg) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * From API 21 the content may be laid out under a coloured status bar.
	 */
	public static boolean isBelowStatusBar() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static int getStatusBarHeight(Resources res) {
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when no such resource exists, so the height falls back to 0.
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	public static int dp2px(Context context, int dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
		// 4.5 + 0.5 = 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Screen height in pixels.
	 */
	public static int getsHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * One handler on the main looper, so callbacks posted through it can also be removed through it.
	 */
	public static synchronized Handler getUIHandler() {
		// The method is synchronized so two threads calling it first at the same time cannot
		// create two handlers.
		if (sUIHandler == null) {
			sUIHandler = new Handler(Looper.getMainLooper());
		}
		return sUIHandler;
	}

	public static boolean isNetworkAvailable(Context context) {
		return NetUtils.isConnected(context);
	}

	public static boolean isRunningService(Context context, Class<?> service) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service; a match compares the class's full name
		// with each service component's class name.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (service.getName().equals(info.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean hasPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * The answer arrives in the activity's onRequestPermissionsResult with this request code.
	 */
	public static void requestPermission(Activity activity, int requestCode, String... permissions) {
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}

	/**
	 * True only for a non-empty result with every permission granted.
	 */
	public static boolean grantedPermission(int[] grantResults) {
		// The system passes an empty array when a permission request is cancelled; an array such
		// as {GRANTED, DENIED} also gives false.
		if (grantResults == null || grantResults.length == 0) {
			return false;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
