/*
 * Builds a snapshot of the build fields, processor count and device id through from. getDeviceId
 * prefers the system's ANDROID_ID and falls back to a random UUID stored once in private
 * preferences. toString prints the snapshot on one line.
 */
package org.ixrotor.device.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Facts about the device: CPU count, a stable device id and a printable summary.
 */
public class DeviceInfo {
	private static final String PREFS_NAME = "ixrotor_device_info";
	private static final String KEY_DEVICE_ID = "device_id";

	public String manufacturer;
	public String model;
	public int sdkInt;
	public int cpuCount;
	public String deviceId;

	/**
	 * Never less than 1.
	 */
	public static int getCpuCount() {
		// Math.max keeps the result at 1 or more.
		return Math.max(1, Runtime.getRuntime().availableProcessors());
	}

	/**
	 * ANDROID_ID when the system gives one, otherwise a random id kept in the app's preferences,
	 * so the same value comes back on every run.
	 */
	public static synchronized String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null or empty ANDROID_ID falls through to the stored id.
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		id = prefs.getString(KEY_DEVICE_ID, null);
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is stored before it is returned.
			prefs.edit().putString(KEY_DEVICE_ID, id).commit();
		}
		return id;
	}

	public static DeviceInfo from(Context context) {
		DeviceInfo info = new DeviceInfo();
		info.manufacturer = Build.MANUFACTURER;
		info.model = Build.MODEL;
		info.sdkInt = Build.VERSION.SDK_INT;
		info.cpuCount = getCpuCount();
		info.deviceId = getDeviceId(context);
		return info;
	}

	@Override
	public String toString() {
		return "DeviceInfo{manufacturer=" + manufacturer + ", model=" + model + ", sdkInt=" + sdkInt
				+ ", cpuCount=" + cpuCount + ", deviceId=" + deviceId + "}";
	}
}
