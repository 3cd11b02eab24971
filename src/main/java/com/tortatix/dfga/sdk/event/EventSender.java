package com.tortatix.dfga.sdk.event;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.dfga.sdk.bean.EventRecord;
import com.tortatix.dfga.sdk.bean.LoginCheckResult;
import com.tortatix.dfga.sdk.event.basic.LoginCheckTask;
import com.tortatix.dfga.sdk.event.basic.UpdateCheckTask;
import com.tortatix.dfga.sdk.event.extra.CheckpointCorrectTask;
import com.tortatix.dfga.sdk.event.extra.CheckpointErrorTask;
import com.tortatix.dfga.sdk.event.extra.NetCorrectTask;
import com.tortatix.dfga.sdk.event.extra.NetErrorTask;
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

	public void sendUpdateCheckResult(Context context, int taskId, String name, int result, List<EventRecord> eventRecordList) {

		UpdateCheckTask updateCheckTask = new UpdateCheckTask(context, taskId, name, result, eventRecordList);
		updateCheckTask.start();
	}

	public void sendLoginCheckResult(Context context, int taskId, String url, String userName, int result, LoginCheckResult loginCheckResult) {

		LoginCheckTask loginCheckTask = new LoginCheckTask(context, taskId, url, userName, result, loginCheckResult);
		loginCheckTask.start();
	}

	public void sendNetCorrect(Context context, int taskId, String url, String responseCode, int responseTime, Map<String, String> customInfo) {

		NetCorrectTask netCorrectTask = new NetCorrectTask(context, taskId, url, responseCode, responseTime, customInfo);
		netCorrectTask.start();
	}

	public void sendNetError(Context context, int taskId, String url, String status, String code, String netLib, String netLibVersion, Map<String, String> customInfo) {

		NetErrorTask netErrorTask = new NetErrorTask(context, taskId, url, status, code, netLib, netLibVersion, customInfo);
		netErrorTask.start();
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

	public void sendCheckpointCorrect(Context context, String type, int taskId, String domain) {

		CheckpointCorrectTask checkpointTask = new CheckpointCorrectTask(context, type, taskId, domain);

		checkpointTask.start();
	}

	public void sendCheckpointError(Context context, String type , int taskId, String domain, String errorCode, String errorMessage) {

		CheckpointErrorTask checkpointTask = new CheckpointErrorTask(context, type, taskId, domain, errorCode, errorMessage);

		checkpointTask.start();
	}

	/**
	 * Reports a caught exception as a generic event, with the exception text as msg and the
	 * calling method in hints.
	 */
	public void reportException(Context context, String method, String tid, int code, Exception e, Map<String, String> hints) {

		if (context == null) {
			return;
		}

		// tid falls back to the stored task id. A non-empty tid must be numeric, or
		// Integer.parseInt throws NumberFormatException.
		if (TextUtils.isEmpty(tid)) {
			int taskId = PreferenceStore.getTaskId(context);
			tid = taskId + "";
		}

		// A caller's hints map is modified in place by adding "method".
		if (hints == null) hints = new HashMap<>();

		hints.put("method", method);

		// A code of 0 is sent as the code "0". e must not be null.
		sendEvent(context, Integer.parseInt(tid), String.valueOf(code), e.toString(), hints);
	}
}
