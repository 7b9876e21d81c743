/*
 * Runs in place of MyApplication and resets shared state before each test's app starts, and waits
 * briefly at shutdown. onCreate clears the config cache, sets the wall balance to 0 and nulls each
 * singleton's static field before calling super.onCreate, so the app builds everything anew.
 * onTerminate sleeps before super.onTerminate so late main-looper posts land in the test that made
 * them.
 */
package com.melsabex.app.hearfun.application;

import com.biaoqingk.DevInit;
import com.melsabex.app.hearfun.ads.CoinManager;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.domain.others.UmengFileUpdater;
import com.melsabex.app.hearfun.domain.service.ServiceHolder;
import com.melsabex.app.hearfun.manager.ChapterDownloadManager;
import com.melsabex.app.hearfun.manager.FavoriteBookManager;
import com.melsabex.app.hearfun.manager.VersionUpdateManager;
import com.melsabex.assistant.mvcs.action.ActionManager;
import com.melsabex.assistant.mvcs.action.MVCSManager;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.melsabex.assistant.net.DownloadManager2;
import com.melsabex.assistant.sqlmap.SessionManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part before the app starts; Robolectric runs this class in place of MyApplication,
 * once a test, as a new process: the route's singletons, the database, the download managers with
 * their callbacks (so a download an earlier test left running reports to no one here), the
 * favourites, the open screens, the update on offer, the config cache and the coin balance of an
 * earlier test are gone, and the offer wall answers 0 again.
 */
public class TestMyApplication extends MyApplication {
	@Override
	public void onCreate() {
		// Clears cached config so an earlier test's delivered values do not carry over.
		RemoteConfig.clearCache();
		DevInit.setBalance(0);
		// Each class listed must have a static field named instance; setStaticField fails on a
		// class without it.
		for (Class<?> single : new Class<?>[] {MVCSManager.class, ActionManager.class, CoinManager.class,
				DownloadManager2.class, ChapterDownloadManager.class, UmengFileUpdater.class, SessionManager.class,
				FavoriteBookManager.class, ActivityStack.class, VersionUpdateManager.class}) {
			ReflectionHelpers.setStaticField(single, "instance", null);
		}
		// The data service singleton has a field named service, so it is reset separately.
		ReflectionHelpers.setStaticField(ServiceHolder.class, "service", null);
		// Runs last, so the app's setup builds new singletons on the cleared fields.
		super.onCreate();
	}

	/**
	 * Robolectric ends the app before it clears the main looper: work a test left in flight (a cover
	 * still loading) posts within this wait and is cleared with the test, instead of running as the
	 * next test starts, before its app exists.
	 */
	@Override
	public void onTerminate() {
		try {
			// 300 ms gives in-flight work time to post before Robolectric clears the main looper.
			Thread.sleep(300);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers can still see it.
			Thread.currentThread().interrupt();
		}
		super.onTerminate();
	}
}
