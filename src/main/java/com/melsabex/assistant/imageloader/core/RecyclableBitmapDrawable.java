package com.melsabex.assistant.imageloader.core;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * A BitmapDrawable that counts the caches and views holding it, and recycles its bitmap once it
 * has been shown and neither holds it any more. Used where bitmaps cannot be reused (before API
 * 11).
 */
public class RecyclableBitmapDrawable extends CachedBitmapDrawable implements RecyclableBitmapEntry {
	private int cacheCount = 0;
	private int displayCount = 0;
	private boolean displayed = false;

	public RecyclableBitmapDrawable(Resources resources, Bitmap bitmap) {
		this(resources, bitmap, null);
	}

	public RecyclableBitmapDrawable(Resources resources, Bitmap bitmap, String key) {
		super(resources, bitmap, key);
	}

	public void setDisplayed(boolean isDisplayed) {
		synchronized (this) {
			if (isDisplayed) {
				displayCount++;
				displayed = true;
			} else {
				displayCount--;
			}
		}
		recycleIfUnused();
	}

	@Override
	public void setCached(boolean isCached) {
		synchronized (this) {
			if (isCached) {
				cacheCount++;
			} else {
				cacheCount--;
			}
		}
		recycleIfUnused();
	}

	private synchronized void recycleIfUnused() {
		Bitmap bitmap = getBitmap();
		if (cacheCount <= 0 && displayCount <= 0 && displayed && bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
