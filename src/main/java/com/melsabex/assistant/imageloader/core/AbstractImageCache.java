/*
 * Gives memory image caches shared sizing and bitmap-reuse rules. sizeOf measures an entry in
 * bytes for LRU accounting. canReuse, with getBytesPerPixel, decides whether a spare bitmap is big
 * enough to receive a new decode. Subclasses fill the reusableBitmaps set that those spares live
 * in.
 */
package com.melsabex.assistant.imageloader.core;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.Set;

import org.ixrotor.util.SdkVersion;

public abstract class AbstractImageCache implements ImageCache {
	/**
	 * Stays null unless a subclass creates it; MemoryImageCache does so only when SdkVersion
	 * reports bitmap reuse.
	 */
	protected Set<SoftReference<Bitmap>> reusableBitmaps;

	protected static int getBytesPerPixel(Bitmap.Config config) {
		if (config == Bitmap.Config.ARGB_8888) {
			return 4;
		} else if (config == Bitmap.Config.RGB_565) {
			return 2;
		} else if (config == Bitmap.Config.ARGB_4444) {
			return 2;
		} else if (config == Bitmap.Config.ALPHA_8) {
			return 1;
		}
		// Any other config, null included, counts as one byte per pixel.
		return 1;
	}

	protected static long sizeOf(LoadedImage value) {
		long ret = value.getByteSize();
		if (ret <= 0) {
			Bitmap bitmap = value.toBitmap();
			if (bitmap == null) {
				ret = 0;
			} else {
				if (SdkVersion.supportsAllocationByteCount()) {
					ret = bitmap.getAllocationByteCount();
				} else if (SdkVersion.supportsByteCount()) {
					ret = bitmap.getByteCount();
				} else {
					ret = bitmap.getRowBytes() * bitmap.getHeight();
				}
				// A bitmap that measures zero still counts as one byte, so only a missing bitmap
				// has size 0.
				if (ret == 0) {
					ret = 1;
				}
			}
		}

		return ret;
	}

	@TargetApi(19)
	protected static boolean canReuse(Bitmap candidate, BitmapFactory.Options targetOptions) {
		boolean ret = false;
		if (!SdkVersion.supportsAllocationByteCount()) {
			// Older SDKs can reuse only a bitmap of exactly the same size, decoded without
			// subsampling.
			ret = candidate.getWidth() == targetOptions.outWidth && candidate.getHeight() == targetOptions.outHeight && targetOptions.inSampleSize == 1;
		} else {
			// Integer division: a 400x300 source at inSampleSize 2 into an RGB_565 candidate needs
			// 200*150*2 = 60000 bytes; inSampleSize must be non-zero here.
			int byteCount = targetOptions.outWidth / targetOptions.inSampleSize * (targetOptions.outHeight / targetOptions.inSampleSize) * getBytesPerPixel(candidate.getConfig());
			ret = byteCount <= candidate.getAllocationByteCount();
		}

		return ret;
	}
}
