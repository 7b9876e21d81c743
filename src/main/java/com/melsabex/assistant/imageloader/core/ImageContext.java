/*
 * Holds the application Context in a static field so image code can reach Resources. setContext
 * must run before any getResources call: getResources reads the field without a null check, while
 * getContext only logs when it is unset.
 */
package com.melsabex.assistant.imageloader.core;

import android.content.Context;
import android.content.res.Resources;

import com.melsabex.assistant.imageloader.config.LoaderConfig;

import org.ixrotor.util.LogUtils;

public class ImageContext {
	private static Context context;
	@SuppressWarnings("unused")
	private static boolean initialized = false;

	public static Resources getResources() {
		return context.getResources();
	}

	public static void setContext(Context context) {
		ImageContext.context = context;
	}

	public static void setPcsToken(String token) {
		LoaderConfig.PcsToken.setToken(token);
	}

	public static Context getContext() {
		if (context == null) {
			LogUtils.error("ImageLoader_disco", "Please call ImageCacheContext.setContext(context) in your application oncreate() method");
		}
		return context;
	}
}
