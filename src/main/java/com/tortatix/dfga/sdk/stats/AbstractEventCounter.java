/*
 * Counts repeated events, keyed by the JSON of their field map, and calls flush at most once a
 * second while events keep arriving. It also sends error events through EventSender, falling back
 * to the stored task id when the given one is not a plain digit string. The context from the
 * constructor is the one used for every report.
 */
package com.tortatix.dfga.sdk.stats;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.dfga.sdk.event.EventSender;
import com.tortatix.dfga.sdk.manager.PreferenceStore;
import com.tortatix.dfga.sdk.net.JsonUtil;
import com.tortatix.dfga.sdk.util.LogUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("unused")
abstract class AbstractEventCounter
		implements SdkDelegate {

	private Context context;

	private final static long flushIntervalNanos =
			TimeUnit.SECONDS.toNanos(1); // flush at most once per second

	/**
	 * -1 means no event has been counted yet; the first countEvent starts the clock instead of
	 * flushing.
	 */
	private long lastFlushNanos = -1;

	/**
	 * Maps an event's JSON text to how many times it was counted.
	 */
	ConcurrentHashMap<String, Integer> counts =
			new ConcurrentHashMap<String, Integer>();
	
	AbstractEventCounter(Context context) {
		this.context = context;
	}

	/**
	 * There is no timer, so a flush only happens inside a later countEvent. For example, events at
	 * 0, 0.5 and 1.2 s flush at 1.2 s and restart the clock there.
	 */
	private void maybeFlush() {
		if (lastFlushNanos == -1) {
			lastFlushNanos = System.nanoTime();
		}

		if (System.nanoTime() - lastFlushNanos > flushIntervalNanos) {
			flush();
			lastFlushNanos = System.nanoTime();
		}
	}

	/**
	 * report invalid taskId
	 * @param taskId local param: taskId
	 */
	@Override
	public void reportInvalidTaskId(final int taskId, int errCode, Map<String, String> extras) {
		// Only ids below 1 are reported. An id of 0 is sent as "0", while -3 is not digits-only,
		// so reportError swaps in the stored id.
		if (taskId < 1) {
			reportError(String.valueOf(taskId), errCode, "the input taskId is " + taskId + " which is illegal!!!", extras);
		}
	}

	/**
	 * report null context<br/>
	 * the taskId is reported only if it is > 0
	 * @param taskId local param: taskId
	 */
	@Override
	public void reportNullContext(final Context context, int taskId, int errCode, Map<String, String> extras) {
		// Ids of 0 or below become "", so reportError uses the stored id instead.
		if (context == null) {
			reportError(taskId > 0 ? String.valueOf(taskId) : "", errCode, "context is null!!!", extras);
		}
	}

	@Override
	public void reportError(final String taskId, int errorCode, String msg, Map<String, String> extras) {
		LogUtils.error("code = " + errorCode + ", msg = " + msg);
		
		String tid = TextUtils.isEmpty(taskId) || !TextUtils.isDigitsOnly(taskId) ? String.valueOf(PreferenceStore.getTaskId(context)) : taskId;
		if (extras == null)
			extras = new HashMap<String, String>();
		extras.put("class", getClass().getName());
		EventSender.getInstance().sendEvent(context, Integer.parseInt(tid), String.valueOf(errorCode), msg, extras);
	}

	@SuppressWarnings("deprecation")
	protected void reportTaskError(String taskId, int errorCode, Map<String, String> extras) {
		String tid = String.valueOf(PreferenceStore.getTaskId(context));
		if (taskId.contains("-")){
			String[] temp = taskId.split("-");
			if (temp.length > 1){
				tid = temp[1];
			}
		}
		reportError(tid, 1012, taskId + "-" + errorCode, extras);
	}

	@Override
	public void countEvent(LinkedHashMap<String, String> map) {
		if (map == null || map.size() < 1){
			return;
		}

		synchronized (this) {
			String eventKey = JsonUtil.mapToJson(map);
			if (counts.containsKey(eventKey)){
				int originValue = counts.get(eventKey);
				counts.put(eventKey, originValue + 1);
			}
			else {
				counts.put(eventKey, 1);
			}
			
			maybeFlush();
		}
	}

}
