package com.lordara.safedb.core.utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts request parameters between a Map and a JSON object text.
 */
public class JsonBuilder {

	public static String parseMapToJsonString(Map map) throws JSONException {
		return new JSONObject(map).toString();
	}

	/**
	 * Arrays become Lists, nested objects Maps, and JSON null becomes null.
	 */
	public static Map parseJsonStringToMap(String json) throws JSONException {
		return new JSONObject(json).toMap();
	}
}
