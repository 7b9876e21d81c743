/*
 * Logging gated by the shared static enabled flag: print goes to standard output, printException
 * prints the stack trace, and info, logInfo and error go to Android's Log.
 */
package org.ixrotor.util;

import android.util.Log;

public class LogUtils {
	public static boolean enabled = true;
	public static String tag = "lib_Utils:";

	public static void print(String msg) {
		if (enabled){
			System.out.println(msg);
		}
	}

	public static void print(String head, String msg) {
		if (enabled){
			System.out.println(head + msg);
		}
	}

	public static void printException(Throwable t) {
		if (enabled){
			t.printStackTrace();
		}
	}

	public static void info(String msg) {
		logInfo(tag, msg);
	}

	public static void error(String tag, String msg) {
		if (enabled) {
			Log.e(tag, msg);
		}
	}

	public static void logInfo(String tag, String msg) {
		if (enabled) {
			Log.i(tag, msg);
		}
	}
}
