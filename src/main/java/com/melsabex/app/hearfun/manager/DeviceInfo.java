/*
 * Singleton holding device identity: a brand-and-model string built once from Build, and a name
 * that callers set and read.
 */
package com.melsabex.app.hearfun.manager;

import android.os.Build;

public class DeviceInfo {
	private static DeviceInfo instance;
	private String customName;
	/**
	 * Brand and model are joined by a backspace character, e.g. brand "Foo" and model "Bar" give
	 * "Foo\bBar".
	 */
	private String brandModel = buildBrandModel();
	public static String xiaomiBrand = "xiaomi";
	private DeviceInfo() {}
	
	public static DeviceInfo getInstance() {
		if (instance == null) {
			instance = new DeviceInfo();
		}
		return instance;
	}
	
	private String buildBrandModel() {
		return Build.BRAND + "\b" + Build.MODEL;
	}
	
	public void setCustomName(String customName) {
		this.customName = customName;
	}
	
	public boolean isXiaomi() {
		// A case-insensitive substring test over brand and model together, so a model containing
		// the word also matches.
		return brandModel.toLowerCase().contains(xiaomiBrand);
	}
	
	public String getCustomName() {
		return customName;
	}
	
}
