/*
 * Process-wide key-value store: one lazily created instance holds a HashMap, so values are shared
 * between callers by key.
 */
package com.melsabex.app.hearfun.manager;

import java.util.HashMap;
import java.util.Map;

public class DataCache {
	private static DataCache instance;
	
	private Map<String, Object> map = new HashMap<>();
	private DataCache() {
		
	}
	
	public static DataCache getInstance() {
		if (instance == null) {
			instance = new DataCache();
		}
		return instance;
	}
	
	public void remove(String key) {
		map.remove(key);
	}
	
	public void put(String key, Object value) {
		put(key, value, true);
	}
	
	public void put(String key, Object value, boolean override) {
		// With override false an existing key keeps its value, even when that value is null.
		if (override) {
			map.put(key, value);
		} else {
			if (!map.containsKey(key)) {
				map.put(key, value);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public <T> T get(String key, T dft, boolean remove) {
		Object value = null;
		if (remove) {
			value = map.remove(key);
		} else {
			value = map.get(key);
		}
		
		// A missing key or stored null returns dft, e.g. get("k", 5, true) on an empty map gives
		// 5; the cast is unchecked, so a wrong T fails at the caller.
		return (T)((value != null || dft == null) ? value : dft);
	}

}
