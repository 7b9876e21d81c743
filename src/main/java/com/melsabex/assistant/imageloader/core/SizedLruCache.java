/*
 * Holds values in an access-ordered LinkedHashMap and keeps a running total of their sizeOf. Each
 * put adds its value's size, then evicts from the least recently used end until the total fits
 * maxSize. entryRemoved is called outside the lock for each evicted or replaced value.
 */
package com.melsabex.assistant.imageloader.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Least-recently-used map bounded by the summed sizeOf of its values, counted in longs.
 */
public class SizedLruCache<K, V> {
	/**
	 * The true access-order flag makes get and put move an entry to the end, so iteration starts
	 * at the least recently used one.
	 */
	private final LinkedHashMap<K, V> map = new LinkedHashMap<K, V>(16, 0.75f, true);
	private final long maxSize;
	private long size;

	/**
	 * Bounded to the given fraction of the maximum heap.
	 */
	public SizedLruCache(float ratio) {
		// For example, a 268435456-byte maximum heap with ratio 0.125 gives a maxSize of 33554432.
		this((long) (Runtime.getRuntime().maxMemory() * ratio));
	}

	public SizedLruCache(int maxSize) {
		this((long) maxSize);
	}

	private SizedLruCache(long maxSize) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		this.maxSize = maxSize;
	}

	/**
	 * By default each entry counts as 1, so maxSize is an entry count: with maxSize 3, a fourth
	 * new key evicts the eldest.
	 */
	protected long sizeOf(K key, V value) {
		return 1;
	}

	/**
	 * Called outside the lock for every value evicted, replaced or cleared.
	 */
	protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
	}

	public final V get(K key) {
		if (key == null) {
			return null;
		}
		synchronized (this) {
			return map.get(key);
		}
	}

	public final V put(K key, V value) {
		if (key == null || value == null) {
			throw new NullPointerException("key == null || value == null");
		}
		V previous;
		synchronized (this) {
			// The new value is counted before the old one is subtracted, so size briefly includes
			// both.
			size += sizeOf(key, value);
			previous = map.put(key, value);
			if (previous != null) {
				size -= sizeOf(key, previous);
			}
		}
		if (previous != null) {
			entryRemoved(false, key, previous, value);
		}
		trimToSize(maxSize);
		return previous;
	}

	public final void evictAll() {
		// size never falls below 0, so a limit of -1 is only met once the map is empty.
		trimToSize(-1);
	}

	private void trimToSize(long limit) {
		while (true) {
			K key;
			V value;
			synchronized (this) {
				if (size <= limit || map.isEmpty()) {
					break;
				}
				Iterator<Map.Entry<K, V>> iterator = map.entrySet().iterator();
				Map.Entry<K, V> eldest = iterator.next();
				key = eldest.getKey();
				value = eldest.getValue();
				iterator.remove();
				size -= sizeOf(key, value);
			}
			entryRemoved(true, key, value, null);
		}
	}
}
