/*
 * Contract for image caches: keyed get and put of LoadedImage, clearing, and handing out a spare
 * bitmap to decode into.
 */
package com.melsabex.assistant.imageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public interface ImageCache {
	public Bitmap findReusableBitmap(BitmapFactory.Options options);

	public void put(String key, LoadedImage bitmap);

	public LoadedImage get(String key);

	public void clear();
}
