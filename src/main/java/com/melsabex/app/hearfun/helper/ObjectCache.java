package com.melsabex.app.hearfun.helper;

import com.melsabex.app.hearfun.util.FileReaders;
import com.melsabex.assistant.net.StringUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * One map is shared across the process. Neither getInstance nor the map is synchronized.
 */
public class ObjectCache {

	private static ObjectCache instance = null;
	private Map<String, Object> cache = new HashMap<String, Object>();

	private ObjectCache() {
		super();
	}

	public static ObjectCache getInstance() {
		if (instance == null) {
			instance = new ObjectCache();
		}
		return instance;
	}

	// Returns the cached value for key, loading it from the JSON file on a miss;
	// with clear set, a cached entry is removed and a loaded one is not kept.
	@SuppressWarnings("unchecked")
	public <T> T getOrLoad(final String key, final Class<T> clazz, final String filePath, final boolean clear) {
		Object obj = null;
		if (cache.containsKey(key)) {
			if (clear) {
				obj = cache.remove(key);
			} else {
				obj = cache.get(key);
			}
		} else {
			// A null result is cached too, so later calls for that key return null without
			// rereading the file.
			obj = loadValue(clazz, filePath);
			if (!clear) {
				cache.put(key, obj);
			}
		}
		return (T) obj;
	}

	/**
	 * Returns null when the file text is empty.
	 */
	private <T> T loadValue(final Class<T> clazz, final String filePath) {
		String jsonStr = FileReaders.readFile(filePath);
		return StringUtils2.isNotEmpty(jsonStr) ? GsonHolder.getInstance().getGson().fromJson(jsonStr, clazz) : null;
	}
}
