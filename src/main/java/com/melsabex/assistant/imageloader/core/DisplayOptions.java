/*
 * Holds display settings for a request: placeholder images, scale types, a mode and an enabled
 * flag; create hands out one shared instance built from drawable resources.
 */
package com.melsabex.assistant.imageloader.core;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public class DisplayOptions {
	private static DisplayOptions instance;

	public LoadedImage loadingBitmap;
	public LoadedImage errorBitmap;
	public LoadedImage emptyBitmap;
	public ImageView.ScaleType scaleType;
	public ImageView.ScaleType fallbackScaleType;
	public int mode;
	public boolean enabled;

	public DisplayOptions() {
		this(true);
	}

	public DisplayOptions(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Only the first call builds the instance and fixes its mode and both placeholders from the
	 * resource ids; later calls keep those and only replace the two scale types. The drawables
	 * must be BitmapDrawables or the cast fails, and ImageContext must already hold a context.
	 */
	public static DisplayOptions create(int resId_def, int resId_load, int mode, ImageView.ScaleType scaleType, ImageView.ScaleType fallbackScaleType) {
		if (instance == null) {
			instance = new DisplayOptions();
			instance.mode = mode;
			instance.emptyBitmap = new CachedBitmapDrawable(ImageContext.getResources(), ((BitmapDrawable) ImageContext.getResources().getDrawable(resId_def)).getBitmap());
			instance.loadingBitmap = new CachedBitmapDrawable(ImageContext.getResources(), ((BitmapDrawable) ImageContext.getResources().getDrawable(resId_load)).getBitmap());
			instance.enabled = true;
		}
		instance.scaleType = scaleType;
		instance.fallbackScaleType = fallbackScaleType;

		return instance;
	}
}
