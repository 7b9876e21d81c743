package com.melsabex.app.hearfun.application;

import com.biaoqingk.DevInit;
import com.melsabex.app.hearfun.ads.CoinManager;
import com.melsabex.app.hearfun.config.RemoteConfig;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric starts this in place of MyApplication, once a test, as a new process: the main
 * process is named after the package (MyApplication's process check runs init() only there), the
 * config cache and the coin balance of an earlier test are gone, and the offer wall answers 0 again.
 */
public class TestMyApplication extends MyApplication {
	@Override
	public void onCreate() {
		getApplicationInfo().processName = getPackageName();
		RemoteConfig.clearCache();
		DevInit.setBalance(0);
		ReflectionHelpers.setStaticField(CoinManager.class, "instance", null);
		super.onCreate();
	}
}
