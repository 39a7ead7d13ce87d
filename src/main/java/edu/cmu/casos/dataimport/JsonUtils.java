/*
 * Lenient getters over org.json objects: a null object, a missing key, JSON null or a value of the
 * wrong type gives null or the caller's default instead of an exception.
 */
package edu.cmu.casos.dataimport;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
	public static JSONObject getSafeObject(JSONObject json, String key) {
		if (json == null) {
			return null;
		}
		Object obj = json.opt(key);
		if (obj == null || obj == JSONObject.NULL || !(obj instanceof JSONObject)) {
			return null;
		}
		return (JSONObject) obj;
	}

	public static JSONArray getSafeArray(JSONObject json, String key) {
		if (json == null) {
			return null;
		}
		Object obj = json.opt(key);
		if (obj == null || obj == JSONObject.NULL || !(obj instanceof JSONArray)) {
			return null;
		}
		return  (JSONArray) obj;
	}


	public static boolean getSafeBoolean(JSONObject json, String key, boolean defaultValue) {
		if (json == null) {
			return defaultValue;
		}
		Object obj = json.opt(key);
		if (obj == null || obj == JSONObject.NULL || !(obj instanceof Boolean)) {
			return defaultValue;
		}
		return  ((Boolean) obj).booleanValue();
	}


	/**
	 * Accepts any non-null value and stringifies it, so a number 5 comes back as "5"; an empty
	 * string is reported as null.
	 */
	public static String getSafeString(JSONObject json, String key) {
		if (json == null) {
			return null;
		}
		Object obj = json.opt(key);
		if (obj == null || obj == JSONObject.NULL) {
			return null;
		}
		String s = obj.toString();
		return s.isEmpty() ? null : s;
	}

	public static Number getSafeNumber(JSONObject json, String key) {
		if (json == null) {
			return null;
		}
		Object obj = json.opt(key);
		if (obj == null || obj == JSONObject.NULL || !(obj instanceof Number)) {
			return null;
		}
		return (Number) obj;
	}

	/**
	 * Goes through getSafeNumber and truncates with intValue, so 3.9 gives 3.
	 */
	public static int getSafeInteger(JSONObject json, String key, int defaultValue) {
		Number numberValue = getSafeNumber(json, key);
		return numberValue == null ? defaultValue : numberValue.intValue();
	}


	/**
	 * Only values held as Double pass; an Integer or Long value gives null here, whereas
	 * getSafeNumber accepts any Number.
	 */
	public static Double getSafeDouble(JSONObject json, String key) {
		if (json == null) {
			return null;
		}
		Object obj = json.opt(key);
		if (obj == null || obj == JSONObject.NULL || !(obj instanceof Double)) {
			return null;
		}
		return (Double) obj;
	}

}
