package com.melsabex.assistant.net;

import android.util.Log;

/**
 * Debug switch and log helpers of the net package.
 */
public class AppFlags {
	private static final String TAG = "net";

	/**
	 * The debug flag: the app sets it as debugMode, the spider service as isDebug; either one
	 * turns logging on.
	 */
	public static boolean debugMode = false;
	public static boolean isDebug = false;

	public static void log(String msg) {
		if (debugMode || isDebug) Log.d(TAG, msg);
	}

	public static void logError(Throwable e) {
		if (debugMode || isDebug) Log.e(TAG, String.valueOf(e), e);
	}
}
