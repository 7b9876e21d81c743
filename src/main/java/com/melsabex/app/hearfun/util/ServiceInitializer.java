package com.melsabex.app.hearfun.util;

import com.melsabex.app.hearfun.config.AppConstants;

import java.io.File;

public class ServiceInitializer {

	/**
	 * Creates the folders the app writes to, off the main thread at start.
	 */
	public static void initialize() {
		String[] dirs = { AppConstants.DirPaths.downloadDir, AppConstants.DirPaths.apkDir,
				AppConstants.DirPaths.imageDir, AppConstants.DirPaths.cacheDir,
				AppConstants.DirPaths.spiderDir, Logger.logDir };
		for (String dir : dirs) {
			new File(dir).mkdirs();
		}
	}
}
