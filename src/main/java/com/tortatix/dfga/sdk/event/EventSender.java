package com.tortatix.dfga.sdk.event;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.dfga.sdk.bean.EventRecord;
import com.tortatix.dfga.sdk.bean.LoginCheckResult;
import com.tortatix.dfga.sdk.event.basic.EventListTask;
import com.tortatix.dfga.sdk.event.basic.SingleEventTask;
import com.tortatix.dfga.sdk.event.extra.AdEventTask;
import com.tortatix.dfga.sdk.event.extra.ErrorEventTask;
import com.tortatix.dfga.sdk.event.extra.MonitorEventTask;
import com.tortatix.dfga.sdk.event.extra.StatusEventTask;
import com.tortatix.dfga.sdk.manager.PreferenceStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide entry point that wraps each kind of report in its own task and starts it.
 */
public class EventSender {

	/**
	 * Holder idiom, so the singleton is created lazily and thread-safely on the first getInstance
	 * call.
	 */
	private static class DispatcherHolder {
		private static final EventSender instance = new EventSender();
	}

	private EventSender() {

	}

	public static EventSender getInstance() {
		return EventSender.DispatcherHolder.instance;
	}

	public void sendTaskList(Context context, int taskId, String code, int timeNumber, List<EventRecord> eventRecordList) {

		EventListTask eventListTask = new EventListTask(context, taskId, code, timeNumber, eventRecordList);
		eventListTask.start();
	}

	public void sendEventBean(Context context, int taskId, String code, String msg, int timestamp, LoginCheckResult loginCheckResult) {

		SingleEventTask singleEventTask = new SingleEventTask(context, taskId, code, msg, timestamp, loginCheckResult);
		singleEventTask.start();
	}

	public void sendMonitorEvent(Context context, int taskId, String msg, String customObj, int timestamp, Map<String, String> customInfo) {

		MonitorEventTask monitorEventTask = new MonitorEventTask(context, taskId, msg, customObj, timestamp, customInfo);
		monitorEventTask.start();
	}

	public void sendAdEvent(Context context, int taskId, String adUniqueId, String lcBanner, String lcType, String lcName, String lcValue, Map<String, String> customInfo) {

		AdEventTask adEventTask = new AdEventTask(context, taskId, adUniqueId, lcBanner, lcType, lcName, lcValue, customInfo);
		adEventTask.start();
	}

	/**
	 * An empty or null code is rejected before a task is created, so callers get the exception on
	 * their own thread.
	 */
	public void sendEvent(Context context, int taskId, String code, String msg, Map<String, String> hints) {

		if(TextUtils.isEmpty(code)) throw new NullPointerException("code can't be null!!!");

		EventReportTask eventReportTask = new EventReportTask(context, taskId, code, msg, hints);

		eventReportTask.start();
	}

	public void sendSimpleEvent(Context context, int taskId, String code, Map<String, String> hints) {

		SimpleEventTask simpleEventTask = new SimpleEventTask(context, taskId, code, hints);

		simpleEventTask.start();
	}

	public void sendErrorEvent(Context context, String type, int code, String errorStackInfo) {

		ErrorEventTask errorEventTask = new ErrorEventTask(context, type, code, errorStackInfo);

		errorEventTask.start();
	}

	public void sendStatusEvent(Context context, String type , int code, String msg, String errorStackInfo, String category) {

		StatusEventTask statusEventTask = new StatusEventTask(context, type, code, msg, errorStackInfo, category);

		statusEventTask.start();
	}

	/**
	 * Reports a caught exception as a generic event, with the exception text as msg and the
	 * calling method in hints.
	 */
	public void reportException(Context context, String method, String sub, int obj, Exception e, Map<String, String> hints) {

		if (context == null) {
			return;
		}

		// sub falls back to the stored task id. A non-empty sub must be numeric, or
		// Integer.parseInt throws NumberFormatException.
		if (TextUtils.isEmpty(sub)) {
			int taskId = PreferenceStore.getTaskId(context);
			sub = taskId + "";
		}

		// A caller's hints map is modified in place by adding "method".
		if (hints == null) hints = new HashMap<>();

		hints.put("method", method);

		// obj becomes the event code, so a value of 0 is sent as the code "0". e must not be null.
		sendEvent(context, Integer.parseInt(sub), String.valueOf(obj), e.toString(), hints);
	}
}
