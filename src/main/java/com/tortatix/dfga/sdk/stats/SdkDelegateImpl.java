package com.tortatix.dfga.sdk.stats;

import android.content.Context;

import com.tortatix.dfga.sdk.event.EventSender;
import com.tortatix.dfga.sdk.manager.PreferenceStore;
import com.tortatix.dfga.sdk.util.LogUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Logs each call, reports a null context or bad task id, and sends the call counts as one "2003"
 * report per flush.
 */
public class SdkDelegateImpl extends AbstractEventCounter {
	private final Context context;

	public SdkDelegateImpl(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void logParams(Map<String, String> params) {
		LogUtils.debug("DfgaSDK call: " + params);
	}

	/**
	 * Task id 0 marks calls that belong to no task, so it is not checked.
	 */
	@Override
	public void recordEvent(Context context, int taskId, int code, Map<String, String> params) {
		// The context is checked for every call, including those with task id 0.
		reportNullContext(context, taskId, code, params);
		if (taskId != 0) {
			reportInvalidTaskId(taskId, code, params);
		}
	}

	@Override
	public void reportEvent(int taskId, int code, Map<String, String> params) {
		// Copied so that adding "code" leaves the caller's map unchanged. The order of params is
		// kept.
		LinkedHashMap<String, String> map = new LinkedHashMap<>(params);
		map.put("code", String.valueOf(code));
		countEvent(map);
	}

	@Override
	public synchronized void flush() {
		// When nothing was counted, no 2003 report is sent.
		if (counts.isEmpty()) {
			return;
		}
		Map<String, String> hints = new HashMap<>();
		for (Map.Entry<String, Integer> entry : counts.entrySet()) {
			hints.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		// Counts are cleared before the send, so each count is sent at most once.
		counts.clear();
		EventSender.getInstance().sendEvent(context, PreferenceStore.getTaskId(context), "2003", "api calls", hints);
	}

	@Override
	public void release() {
		// Release sends the counts that remain.
		flush();
	}
}
