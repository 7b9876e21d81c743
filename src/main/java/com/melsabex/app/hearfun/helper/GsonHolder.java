/*
 * Lazily creates one shared Gson that skips HTML escaping and serialises only @Expose fields. Its
 * parsing methods wrap that Gson so any error is logged and turned into null.
 */
package com.melsabex.app.hearfun.helper;

import com.melsabex.app.hearfun.util.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class GsonHolder {
	private static GsonHolder instance = null;
	private Gson gson = null;

	private GsonHolder() {
		super();
		gson = new GsonBuilder().disableHtmlEscaping().excludeFieldsWithoutExposeAnnotation().create();
	}

	/**
	 * Created on the first call; later calls return the same instance.
	 */
	public static GsonHolder getInstance() {
		if (instance == null) {
			instance = new GsonHolder();
		}
		return instance;
	}

	public Gson getGson() {
		return gson;
	}

	/**
	 * Any parse or type error is logged and yields null, so callers must check for null rather
	 * than catch exceptions. The cast to T is unchecked, which holds for this method and the two
	 * that follow.
	 */
	@SuppressWarnings("unchecked")
	public <T> T fromJsonElement(final JsonElement jsonElement, final Type type) {
		Object ret = null;
		try {
			ret = this.gson.fromJson(jsonElement, type);
		} catch (Exception e) {
			Logger.error(e);
		}
		return (T) ret;
	}

	@SuppressWarnings("unchecked")
	public <T> T fromJsonClass(final String jsonStr, final Class<T> clazz) {
		Object ret = null;
		try {
			ret = this.gson.fromJson(jsonStr, clazz);
		} catch (Exception e) {
			Logger.error(e);
		}
		return (T) ret;
	}

	@SuppressWarnings("unchecked")
	public <T> T fromJsonType(final String jsonStr, final Type type) {
		Object ret = null;
		try {
			ret = this.gson.fromJson(jsonStr, type);
		} catch (Exception e) {
			Logger.error(e);
		}
		return (T) ret;
	}

}
