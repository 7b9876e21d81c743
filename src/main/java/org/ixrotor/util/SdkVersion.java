/*
 * Static checks of Build.VERSION.SDK_INT against fixed API levels, named after the platform
 * feature each level brings.
 */
package org.ixrotor.util;

import android.os.Build;

/**
 * API level checks.
 */
public class SdkVersion {
	private static boolean atLeast(int level) {
		return Build.VERSION.SDK_INT >= level;
	}

	public static boolean hasHoneycomb() {
		return atLeast(11);
	}

	/**
	 * BitmapFactory.Options.inBitmap exists from API 11.
	 */
	public static boolean supportsBitmapReuse() {
		return atLeast(11);
	}

	public static boolean supportsByteCount() {
		// Bitmap.getByteCount arrived in API 12.
		return atLeast(12);
	}

	public static boolean isApi14OrLater() {
		return atLeast(14);
	}

	public static boolean isJellyBeanOrLater() {
		return atLeast(16);
	}

	public static boolean isApi17OrLater() {
		return atLeast(17);
	}

	public static boolean isApi18OrLater() {
		return atLeast(18);
	}

	public static boolean supportsAllocationByteCount() {
		// Bitmap.getAllocationByteCount arrived in API 19.
		return atLeast(19);
	}

	/**
	 * From KitKat (API 19) apps may write on a secondary card only under their own
	 * Android/data folder, so a chosen path there must be probed first.
	 */
	public static boolean needsStorageCheck() {
		return atLeast(19);
	}
}
