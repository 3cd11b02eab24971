package com.tortatix.dfga.sdk.stats;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SDK self-monitoring: the public calls log, check and count themselves through it.
 */
public interface SdkDelegate {
	void logParams(Map<String, String> params);

	void recordEvent(Context context, int taskId, int code, Map<String, String> params);

	void reportEvent(int taskId, int code, Map<String, String> params);

	/**
	 * taskId is a String here but an int in the other report methods.
	 */
	void reportError(String taskId, int code, String msg, Map<String, String> extras);

	void reportInvalidTaskId(int taskId, int errCode, Map<String, String> extras);

	void reportNullContext(Context context, int taskId, int errCode, Map<String, String> extras);

	void countEvent(LinkedHashMap<String, String> map);

	void flush();

	void release();
}
