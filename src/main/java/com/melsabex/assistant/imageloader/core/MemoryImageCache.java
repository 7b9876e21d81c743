/*
 * Keeps LoadedImages in a size-bounded LRU keyed by request key, sized in bytes through
 * AbstractImageCache.sizeOf. Evicted entries either have their cached flag cleared or, on SDKs
 * with bitmap reuse, have their bitmap offered to reusableBitmaps. findReusableBitmap then hands
 * those bitmaps out as decode targets.
 */
package com.melsabex.assistant.imageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import org.ixrotor.util.SdkVersion;

public class MemoryImageCache extends AbstractImageCache {
	private SizedLruCache<String, LoadedImage> lruCache;

	/**
	 * The ratio or byte size is passed straight to SizedLruCache, which decides how to apply it.
	 */
	public MemoryImageCache(float memCacheRatio) {
		initCacheByRatio(memCacheRatio);
	}

	public MemoryImageCache(int memCacheSize) {
		initCacheBySize(memCacheSize);
	}

	private void initCacheByRatio(float memCacheRatio) {
		if (SdkVersion.supportsBitmapReuse()) {
			reusableBitmaps = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
		}
		lruCache = new SizedLruCache<String, LoadedImage>(memCacheRatio) {
			@Override
			protected long sizeOf(String key, LoadedImage value) {
				return AbstractImageCache.sizeOf(value);
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, LoadedImage oldValue, LoadedImage newValue) {
				// Recyclable entries are only marked uncached; other entries' bitmaps go to the
				// reuse set through soft references, so memory pressure can still reclaim them.
				if (oldValue instanceof RecyclableBitmapEntry) {
					((RecyclableBitmapEntry) oldValue).setCached(false);
				} else if (SdkVersion.supportsBitmapReuse()) {
					reusableBitmaps.add(new SoftReference<Bitmap>(oldValue.toBitmap()));
				}
			}
		};
	}

	private void initCacheBySize(int memCacheSize) {
		if (SdkVersion.supportsBitmapReuse()) {
			reusableBitmaps = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
		}

		lruCache = new SizedLruCache<String, LoadedImage>(memCacheSize) {
			@Override
			protected long sizeOf(String key, LoadedImage value) {
				return AbstractImageCache.sizeOf(value);
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, LoadedImage oldValue, LoadedImage newValue) {

				if (oldValue instanceof RecyclableBitmapEntry) {
					((RecyclableBitmapEntry) oldValue).setCached(false);
				} else if (SdkVersion.supportsBitmapReuse()) {
					reusableBitmaps.add(new SoftReference<Bitmap>(oldValue.toBitmap()));
				}
			}
		};
	}

	@Override
	public Bitmap findReusableBitmap(BitmapFactory.Options options) {
		Bitmap bitmap = null;

		if (reusableBitmaps != null && !reusableBitmaps.isEmpty()) {
			// Iterating a synchronizedSet needs a lock on the set itself.
			synchronized (reusableBitmaps) {
				final Iterator<SoftReference<Bitmap>> iterator = reusableBitmaps.iterator();
				Bitmap item;

				while (iterator.hasNext()) {
					item = iterator.next().get();

					// Immutable bitmaps are dropped from the set along with cleared references,
					// since only mutable ones can be decoded into.
					if (null != item && item.isMutable()) {
						if (canReuse(item, options)) {
							bitmap = item;
							// Remove from reusable set so it can't be used again
							iterator.remove();
							break;
						}
					} else {
						// Remove from the set if the reference has been cleared.
						iterator.remove();
					}
				}
			}
		}

		return bitmap;
	}

	@Override
	public LoadedImage get(String key) {
		return lruCache.get(key);
	}

	@Override
	public void clear() {
		lruCache.evictAll();
	}

	@Override
	public void put(String key, LoadedImage bitmap) {
		// Null images and empty keys are ignored; recyclable entries are marked cached before
		// insertion so that eviction can unmark them.
		if (bitmap != null && !TextUtils.isEmpty(key)) {
			if (bitmap instanceof RecyclableBitmapEntry) {
				((RecyclableBitmapEntry) bitmap).setCached(true);
			}
			lruCache.put(key, bitmap);
		}
	}
}
