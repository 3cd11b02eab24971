package com.tortatix.dfga.sdk.event;

import android.content.Context;

import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.event.task.BaseEventTask;
import com.tortatix.dfga.sdk.manager.PreferenceStore;
import com.tortatix.dfga.sdk.net.JsonUtil;
import com.tortatix.dfga.sdk.upload.UploadManager;
import com.tortatix.dfga.sdk.util.DeviceInfoUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Report task that sends one event together with a small device block as a single JSON object to
 * the upload manager.
 */
public final class EventReportTask extends BaseEventTask {

	private String message;
	private Map<String, String> hints;

	/**
	 * hints may be null; msg is sent as the "msg" field.
	 */
	public EventReportTask(Context context, int taskId, String code, String msg, Map<String, String> hints) {
		super(context, taskId, code);
		this.message = msg;
		this.hints = hints;
	}

	/**
	 * The entity is null when the event key is empty, because the base task then skips building
	 * it; nothing is sent then.
	 */
	@Override
	protected void report(Event event) {
		if (event == null) {
			return;
		}
		// 拼装数据
		StringBuilder data = new StringBuilder();
		// The payload has the shape {"device":{...},"event":{...}} and is assembled by hand around
		// two JSON strings.
		data.append("{");
		data.append("\"device\":").append(buildDeviceJson()).append(",");
		data.append("\"event\":").append(buildEventJson(event));
		data.append("}");

		// 发数据
		UploadManager.getInstance().uploadReport(context, data.toString());
	}

	@Deprecated
	private String buildDeviceJson() {
		HashMap<String, String> device = new HashMap<String, String>();
		device.put("dmd", DeviceInfoUtils.getModel());
		device.put("dss", DeviceInfoUtils.getOsVersion());
		device.put("dtp", DeviceInfoUtils.getManufacturer());
		device.put("jb", "NULL");
		device.put("os", DeviceInfoUtils.getPlatformCode());
		device.put("pn", context.getPackageName());
		device.put("sdk", "2.3.0");
		device.put("udid", DeviceInfoUtils.getDfgaUdid(context, PreferenceStore.getAdId(context), PreferenceStore.getAfId(context)));
		return JsonUtil.mapToJson(device);
	}

	@Deprecated
	private String buildEventJson(Event entity) {
		Map<String, String> event = new HashMap<String, String>();
		event.put("aid", entity.getAppId());
		event.put("chn", entity.getChannel());
		event.put("code", entity.getEventKey());
		// Hints are nested as a JSON string inside the "hint" field rather than as a JSON object.
		String json = JsonUtil.mapToJson(hints);
		event.put("hint", json);
		event.put("msg", message);
		event.put("snid", entity.getSessionId());
		event.put("tid", entity.getTaskId());
		event.put("ts", entity.getTimestamp());
		event.put("tvn", entity.getTaskVersion());
		return JsonUtil.mapToJson(event);
	}

	/**
	 * A null type means the channel is kept in buildEvent, because only types "3" and "4" drop it.
	 */
	@Override
	protected String getType() {

		return null;

	}

	@Override
	protected String getNetwork(int appId) {
		return null;
	}

	@Override
	protected String getHint() {
		return null;
	}
}
