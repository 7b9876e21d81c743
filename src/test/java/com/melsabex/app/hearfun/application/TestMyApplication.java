package com.melsabex.app.hearfun.application;

import com.melsabex.assistant.mvcs.action.ActionManager;
import com.melsabex.assistant.mvcs.action.MVCSManager;

import java.lang.reflect.Field;

/**
 * The host's part before the app starts; Robolectric runs this class in place of MyApplication
 * for every test. Android starts each run in a new process: the route's per-process singletons
 * start empty instead of keeping an earlier test's service, observers and handlers.
 */
public class TestMyApplication extends MyApplication {

	@Override
	public void onCreate() {
		try {
			for (Class<?> single : new Class<?>[] {MVCSManager.class, ActionManager.class}) {
				Field instance = single.getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
