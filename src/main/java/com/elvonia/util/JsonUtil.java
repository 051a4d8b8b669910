package com.elvonia.util;

import com.google.gson.Gson;

/**
 * JSON text to objects and back, through Gson.
 */
public class JsonUtil {
	/**
	 * One shared instance; a Gson can be used from several threads.
	 */
	private static final Gson gson = new Gson();

	public static <T> T json2Java(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	public static String Java2Json(Object obj) {
		return gson.toJson(obj);
	}
}
