package com.melsabex.assistant.imageloader.cache;

/**
 * The one shared image cache manager that each loader holds.
 */
public class ImageCacheManager {
	private static final ImageCacheManager instance = new ImageCacheManager();

	private ImageCacheManager() {
	}

	public static ImageCacheManager getInstance() {
		return instance;
	}
}
