/*
 * Wraps logcat for the net package: both helpers write under the tag net only while debugMode is
 * true, and otherwise do nothing.
 */
package com.melsabex.assistant.net;

import android.util.Log;

/**
 * Debug switch and log helpers of the net package.
 */
public class AppFlags {
	private static final String TAG = "net";

	/**
	 * The debug flag, set by the app and by the spider service.
	 */
	public static boolean debugMode = false;

	public static void log(String msg) {
		if (debugMode) Log.d(TAG, msg);
	}

	public static void logError(Throwable e) {
		if (debugMode) Log.e(TAG, String.valueOf(e), e);
	}
}
