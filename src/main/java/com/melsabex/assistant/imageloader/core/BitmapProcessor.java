package com.melsabex.assistant.imageloader.core;

import android.graphics.Bitmap;

/**
 * 自定义图片后处理器
 */
public abstract class BitmapProcessor {
	/**
	 * 将Bitmap转换为另一个Bitmap
	 */
	public abstract Bitmap process(Bitmap bitmap);
}
