/*
 * Keeps one process-wide ImageCache and builds a new one when a different type is asked for,
 * clearing the old one first.
 */
package com.melsabex.assistant.imageloader.core;

import org.ixrotor.util.LogUtils;

/**
 * 图片显示缓存工厂类
 * @see ImageCache
 */
public class ImageCacheFactory {
	private static ImageCache currentCache;
	private static int currentType = 0;

	/**
	 * currentType is set inside createCache, so a repeat call with the same type returns the same
	 * cache object.
	 */
	public static ImageCache getCache(int type) {
		if (currentCache != null) {
			if (currentType == type) {
				return currentCache;
			} else {
				currentCache.clear();
				currentCache = createCache(type);
			}
		} else {
			currentCache = createCache(type);
		}
		return currentCache;
	}

	private static ImageCache createCache(int type) {
		ImageCache imageCache;

		if (1 == type) {
			currentType = 1;
			// Type 1 passes a 0.8 ratio to SizedLruCache instead of a byte size.
			imageCache = new MemoryImageCache(0.8f);
		} else if (2 == type) {
			currentType = 2;

			// One eighth of the heap limit, e.g. 256 MiB gives 32 MiB; the int cast applies to
			// maxMemory before the division.
			imageCache = new MemoryImageCache((int) Runtime.getRuntime().maxMemory() / 8);
		} else {
			// Unknown types get type 2's cache under their own type, so asking again reuses it.
			currentType = type;
			LogUtils.error("ImageLoader_disco", "no such image cache:cache type=" + type + " return the most safe cacher default");
			imageCache = new MemoryImageCache((int) Runtime.getRuntime().maxMemory() / 8);
		}
		return imageCache;
	}
}
