package com.tortatix.dfga.sdk.event.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.ReportParams;
import com.tortatix.dfga.sdk.storage.DatabaseManager;
import com.tortatix.dfga.sdk.event.EventReportTask;
import com.tortatix.dfga.sdk.manager.PreferenceStore;
import com.tortatix.dfga.sdk.manager.TaskInfoManager;
import com.tortatix.dfga.sdk.net.JsonUtil;
import com.tortatix.dfga.sdk.util.DeviceInfoUtils;
import com.tortatix.dfga.sdk.util.DigestUtil;
import com.tortatix.dfga.sdk.util.LogUtils;

/**
 * Base for all report tasks. It builds the common Event off the main thread and then hands it to
 * report().
 */
public abstract class BaseEventTask extends AsyncTask<Void, Void, Void> {
	@SuppressLint("StaticFieldLeak")
	protected Context context;
	private String eventKey;			//事件key
	private int taskId;


	public BaseEventTask(Context context, int taskId, String code) {
		// Only the application context is kept, so a task that outlives an Activity does not hold
		// it.
		this.context = context.getApplicationContext();
		this.taskId = taskId;
		this.eventKey = code;
	}

	// 类型3和4不带渠道
	private boolean isSpecialType(String type) {

		return "3".equals(type) || "4".equals(type);
	}

	protected abstract String getHint();

	/**
	 * 构建上报对象,含所有上报公共参数
	 */
	private Event buildEvent() {
		ReportParams reportParams = loadTaskInfo();
		// 1. 获取AppId, 渠道, 任务版本
		int appId = reportParams.getAppId();
		int channelId = reportParams.getChannelId();
		String taskVersion = reportParams.getTaskVersion();
		// 2. 获取session Id
		String sessionId = DeviceInfoUtils.generateId(context);
		String timestamp = String.valueOf(System.currentTimeMillis());
		// 3. 生成token (tid + appId + eventKey + timestamp + secret)
		String token = DigestUtil.digest("" + taskId + appId + eventKey + timestamp + "DFGA_SECRET_PLACEHOLDER");
		// 4. 构建事件对象
		String type = getType();
		String channel = isSpecialType(type) ? null : String.valueOf(channelId);
		String network = getNetwork(appId);
		return new Event()
				.setAppId(String.valueOf(appId))
				.setBattery("NULL")
				.setChannel(channel)
				.setEventKey(eventKey)
				.setHint(getHint())
				.setLocation("NULL")
				.setNetw(network)
				.setSessionId(sessionId)
				.setTaskId(String.valueOf(taskId))
				.setTaskVersion(taskVersion)
				.setTimestamp(timestamp)
				.setToken(token)
				.setType(type);
	}

	// EventReportTask 直接从本地存储读取任务信息
	private ReportParams loadTaskInfo() {
		if (this instanceof EventReportTask) {
			return PreferenceStore.loadTaskInfo(context, taskId);
		} else {
			return TaskInfoManager.getInstance().getTaskInfo(context, taskId);
		}
	}

	protected abstract String getType();

	protected abstract String getNetwork(int appId);

	/**
	 * With an empty event key, report() receives null, and each subclass must handle that.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		// 获取参数
		Event entity = null;
		if (!TextUtils.isEmpty(eventKey)) {
			entity = buildEvent();
		}
		// 上报
		report(entity);
		return null;
	}

	protected abstract void report(Event entity);

	/**
	 * 保存数据
	 */
	protected void saveEvent(Event entity) {
		// 入库
		boolean result = DatabaseManager.getInstance().saveEvent(context, entity);
		if (!result) {
			LogUtils.error("DfgaSDK save event error!----------" + entity);
			DatabaseManager.getInstance().saveEvent(context, entity);
		} else {
			LogUtils.debug("DfgaSDK save event success----------" + JsonUtil.toJson(entity));
		}
	}

	/**
	 * 开启线程
	 */
	public void start() {
		execute();
	}

	/**
	 * 删除数据
	 */
	protected void deleteEvent(Event entity) {
		DatabaseManager.getInstance().deleteEvent(context, entity);
		boolean result = DatabaseManager.getInstance().deleteEvent(context, entity);
		LogUtils.debug("delete result: " + result);
		if(!result) DatabaseManager.getInstance().deleteEvent(context, entity);
	}
}
