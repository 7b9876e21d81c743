package com.melsabex.app.hearfun.application;

/**
 * Robolectric starts this in place of MyApplication. Android names the main process after the
 * package; Robolectric's ApplicationInfo leaves processName null, so MyApplication's process check
 * would find no main process and skip init().
 */
public class TestMyApplication extends MyApplication {
	@Override
	public void onCreate() {
		getApplicationInfo().processName = getPackageName();
		super.onCreate();
	}
}
