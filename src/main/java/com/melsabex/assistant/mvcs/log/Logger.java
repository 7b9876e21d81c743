/*
 * Writes the task framework's debug, info and error messages to logcat under the tag mvcs, with no
 * debug switch.
 */
package com.melsabex.assistant.mvcs.log;

import android.util.Log;

/**
 * Log output of the task framework, under one tag.
 */
public class Logger {
    private static final String TAG = "mvcs";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
