/*
 * Wraps a bitmap as a BitmapDrawable that also serves as a LoadedImage: it returns itself as the
 * drawable and its own bitmap. The key is null unless a key is passed in, and getByteSize always
 * reports 0.
 */
package com.melsabex.assistant.imageloader.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * {@link BitmapDrawable}
 * <p>
 * 该类不重置位图数据。
 *
 */

public class CachedBitmapDrawable extends BitmapDrawable implements LoadedImage {
	private String key;
	
	public CachedBitmapDrawable(final Resources resources, final Bitmap bitmap) {
		this(resources, bitmap, null);
	}
	
	public CachedBitmapDrawable(final Resources resources, final Bitmap bitmap, String key) {
		super(resources, bitmap);
		this.key = key;
	}
	 
	@Override
	public Bitmap toBitmap() {
		return getBitmap();
	}
	
	@Override
	public Drawable toDrawable() {
		return this;
	}
	
	@Override
	public long getByteSize() {
		return 0;
	}
	
	@Override
	public String getKey() {
		return key;
	}
}
