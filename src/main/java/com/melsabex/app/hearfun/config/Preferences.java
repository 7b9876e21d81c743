/*
 * Wraps one shared-preferences file behind typed static getters and setters, each a single read or
 * a single committed write of one key.
 */
package com.melsabex.app.hearfun.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsabex.app.hearfun.application.MyApplication;

/**
 * Static access to the app's shared preferences. The file is reopened in multi-process mode on
 * every call and writes are committed at once, so the :core and player processes read what the
 * main process wrote.
 */
public class Preferences {

	public static final String name = "hearfun_prefs";

	@SuppressWarnings("deprecation")
	private static SharedPreferences prefs() {
		// Asking for the file on every call, instead of keeping the object, is what lets
		// multi-process mode reload it after another process has changed it.
		return MyApplication.getInstance().getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		// Reading a key that was stored with another type throws ClassCastException rather than
		// returning defValue.
		return prefs().getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		// commit() writes to disk before returning, and its success flag is dropped.
		prefs().edit().putBoolean(key, value).commit();
	}

	public static int getInt(String key, int defValue) {
		return prefs().getInt(key, defValue);
	}

	public static void putInt(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public static long getLong(String key, long defValue) {
		return prefs().getLong(key, defValue);
	}

	public static void putLong(String key, long value) {
		prefs().edit().putLong(key, value).commit();
	}

	public static float getFloat(String key, float defValue) {
		return prefs().getFloat(key, defValue);
	}

	public static void putFloat(String key, float value) {
		prefs().edit().putFloat(key, value).commit();
	}

	public static String getString(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	public static void putString(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}
}
