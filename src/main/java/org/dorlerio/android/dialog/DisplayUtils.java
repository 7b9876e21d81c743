/*
 * Thin static forwards to ScreenUtils, so the dialogs read the screen size, status bar height and
 * dp conversion without holding its shared instance.
 */
package org.dorlerio.android.dialog;

import android.content.Context;

import org.ixrotor.util.ScreenUtils;

/**
 * Screen measures for the dialogs, taken from ScreenUtils.
 */
final class DisplayUtils {

	private DisplayUtils() {
	}

	/** {width, height} in pixels. */
	static int[] getScreenSize(Context context) {
		ScreenUtils screen = ScreenUtils.getInstance(context);
		return new int[] { screen.screenWidth, screen.screenHeight };
	}

	static int getStatusBarHeight(Context context) {
		return ScreenUtils.getInstance(context).statusBarHeight;
	}

	static int dpToPx(Context context, float dp) {
		return ScreenUtils.dpToPx(context, dp);
	}
}
