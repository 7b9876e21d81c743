package com.melsabex.app.hearfun.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import com.melsabex.app.hearfun.application.MyApplication;

import java.lang.reflect.Method;

public class NetworkUtils {

	// AppOpsManager.OP_SYSTEM_ALERT_WINDOW, hidden before API 23.
	private static final int opSystemAlertWindow = 24;

	/**
	 * Overlay permission: -1 denied, 0 not known to be allowed, 1 allowed.
	 */
	public static int checkFloatPermission(Context context) {
		if (Build.VERSION.SDK_INT >= 23) {
			return Settings.canDrawOverlays(context) ? 1 : -1;
		}
		if (Build.VERSION.SDK_INT >= 19) {
			try {
				AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
				Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
				int mode = (Integer) checkOp.invoke(manager, opSystemAlertWindow, Binder.getCallingUid(),
						context.getPackageName());
				return mode == AppOpsManager.MODE_ALLOWED ? 1 : 0;
			} catch (Exception e) {
				return 0;
			}
		}
		return 1;
	}

	/**
	 * Opens the system page where the user allows the floating player window.
	 */
	public static void openAudioSettings() {
		Context context = MyApplication.getInstance();
		Uri uri = Uri.parse("package:" + context.getPackageName());
		Intent intent = Build.VERSION.SDK_INT >= 23
				? new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri)
				: new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}
