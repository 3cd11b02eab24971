/*
 * Helpers that turn JSON into objects through Gson and back again, and read single keys or maps
 * with org.json. Every parse helper returns null or "" instead of throwing; toJson runs Gson's
 * output through unescapeJson so nested JSON strings come out inline.
 */
package com.tortatix.dfga.sdk.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.tortatix.dfga.sdk.model.FieldExclusionStrategy;

public class JsonUtil {
	/**
	 * Gson Json转化, only fields annotated with @Expose are read; returns null on failure
	 */
	public static <T> T fromJsonWithExpose(String json, TypeToken<T> typeToken) {
		try
		{
			return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(json, typeToken.getType());
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Gson json转化 into the given class; returns null on failure
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		try
		{
			return new Gson().fromJson(json, clazz);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * A null object gives "", while an empty Gson result becomes "{}" in unescapeJson.
	 */
	public static <T> String toJson(T object){
		if (object == null){
			return "";
		}
		FieldExclusionStrategy exclusionStrategy = new FieldExclusionStrategy();
		return unescapeJson(
				new GsonBuilder().setExclusionStrategies(exclusionStrategy).create().toJson(object));

	}

	@Deprecated
	public static String unescapeJson(String json) {
		if (TextUtils.isEmpty(json)){
			return "{}";
		}
		return json.replace("\\\\","")
				.replace("\\\"","\"")
				.replace("\"[\"","\"[")
				.replace("\"]\"","]\"")
				.replace("\"{","{")
				.replace("}\"","}");
	}

	/**
	 * Returns "" when the text is not a JSON object or the key is missing, since getString throws
	 * JSONException in both cases.
	 */
	public static String getJsonString(String json, String key){
		String value = "";
		try {
			JSONObject jsonObj = new JSONObject(json);
			value = jsonObj.getString(key);
		} catch (JSONException e) {
		}
		return value;
	}

	public static String mapToJson(Map<String, String> map) {
		// Null and empty maps give "{}" without building a JSONObject.
		if (map == null || map.size() < 1){
			return "{}";
		}
		return new JSONObject(map).toString();
	}
}
