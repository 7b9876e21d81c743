package com.melsabex.assistant.imageloader.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

/**
 * A decoded nine-patch image as a LoadedImage.
 */
public class NinePatchBitmapDrawable extends NinePatchDrawable implements LoadedImage {
	private Bitmap bitmap;
	private String key;

	public NinePatchBitmapDrawable(Resources res, Bitmap bitmap, byte[] chunk, Rect padding, String key) {
		super(res, bitmap, chunk, padding, key);
		this.bitmap = bitmap;
		this.key = key;
	}

	@Override
	public Bitmap toBitmap() {
		return bitmap;
	}

	@Override
	public Drawable toDrawable() {
		return this;
	}

	/**
	 * 0: the cache measures the bitmap itself.
	 */
	@Override
	public long getByteSize() {
		return 0;
	}

	@Override
	public String getKey() {
		return key;
	}
}
