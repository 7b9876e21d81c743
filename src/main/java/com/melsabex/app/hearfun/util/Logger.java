package com.melsabex.app.hearfun.util;

import android.util.Log;

import com.melsabex.app.hearfun.config.AppConstants;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app's log. DEBUG is the one debug switch; isDebug, debug, enabled and debugEnabled read it.
 */
public class Logger {

	public static final boolean DEBUG = true;
	public static final boolean isDebug = DEBUG;
	public static final boolean debug = DEBUG;
	public static final boolean enabled = DEBUG;
	public static final boolean debugEnabled = DEBUG;

	public static final String TAG = "hearfun";
	// Crash logs, one file per day named yyyy-MM-dd.txt.
	public static final String logDir = AppConstants.DirPaths.rootDir + "log/";

	private static final Logger instance = new Logger();

	public static Logger getInstance() {
		return instance;
	}

	public void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		debug(msg);
	}

	public static void debug(String msg) {
		if (DEBUG) Log.d(TAG, String.valueOf(msg));
	}

	public static void log(String msg) {
		debug(msg);
	}

	public static void verbose(String msg) {
		if (DEBUG) Log.v(TAG, String.valueOf(msg));
	}

	public static void info(String msg) {
		if (DEBUG) Log.i(TAG, String.valueOf(msg));
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void error(Throwable e) {
		Log.e(TAG, getStackTrace(e));
	}

	public static String getStackTrace(Throwable e) {
		StringWriter writer = new StringWriter();
		if (e != null) e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * Appends msg to today's file in logDir.
	 */
	public static void writeToFile(String msg) {
		String name = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		FileWriters.write(logDir + name + ".txt", msg + "\r\n", true);
	}
}
