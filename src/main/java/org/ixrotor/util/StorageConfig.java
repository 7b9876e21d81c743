/*
 * A lazily created singleton holding the application context and the disk cache flag. getRootDir
 * asks StorageInfo on each call, so mounting or removing external storage changes its answer.
 */
package org.ixrotor.util;

import android.content.Context;

/**
 * Where the library keeps its files: the default storage path when external storage is mounted,
 * otherwise the app's private files folder. The root has no trailing "/".
 */
public class StorageConfig {
	private static StorageConfig instance;

	private Context context;
	/**
	 * Whether downloaded images are also written to the disk cache.
	 */
	public boolean cacheToDisk = true;

	private StorageConfig(Context context) {
		// Keeps the application context so the singleton does not hold an activity alive; the
		// given context is used only when it has none.
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	public static synchronized StorageConfig getInstance(Context context) {
		if (instance == null) {
			instance = new StorageConfig(context);
		}
		return instance;
	}

	public String getRootDir() {
		StorageInfo info = StorageInfo.getInstance(context);
		if (info.externalAvailable) {
			return info.getDefaultStoragePath();
		}
		return context.getFilesDir().getAbsolutePath();
	}
}
