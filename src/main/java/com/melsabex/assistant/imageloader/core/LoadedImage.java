/*
 * Common interface exposing a loaded image as a Bitmap or Drawable, with its byte size and key.
 */
package com.melsabex.assistant.imageloader.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * {@link LoadedImage}
 * <p>
 * 定义统一图片接口。
 *
 */

public interface LoadedImage {
	Bitmap toBitmap();
	Drawable toDrawable();
	long getByteSize();
	String getKey();
}
