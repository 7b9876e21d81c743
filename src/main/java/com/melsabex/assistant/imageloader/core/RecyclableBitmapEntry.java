/*
 * Lets a bitmap holder learn whether the memory cache still holds it.
 */
package com.melsabex.assistant.imageloader.core;

/**
 * An image whose bitmap may be freed once the memory cache no longer holds it.
 */
public interface RecyclableBitmapEntry {
	void setCached(boolean cached);
}
