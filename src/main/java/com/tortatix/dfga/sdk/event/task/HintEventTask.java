package com.tortatix.dfga.sdk.event.task;

import android.content.Context;

import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.net.JsonUtil;
import com.tortatix.dfga.sdk.upload.UploadManager;
import com.tortatix.dfga.sdk.util.DeviceInfoUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * An event whose hint is a map of strings. Types "1" to "3" are stored for the scheduled uploads;
 * type "4" (check results) is sent at once.
 */
public abstract class HintEventTask extends BaseEventTask {
	private final String type;
	/**
	 * A HashMap does not keep insertion order, so do not rely on the key order of the hint.
	 */
	protected final Map<String, String> hints = new HashMap<>();

	/**
	 * extras are copied, so the caller's map is left as it is; null means none.
	 */
	protected HintEventTask(Context context, int taskId, String code, String type, Map<String, String> extras) {
		super(context, taskId, code);
		this.type = type;
		if (extras != null) {
			hints.putAll(extras);
		}
	}

	@Override
	protected String getHint() {
		return JsonUtil.mapToJson(hints);
	}

	@Override
	protected String getType() {
		return type;
	}

	/**
	 * appId is ignored; the network type comes from the device.
	 */
	@Override
	protected String getNetwork(int appId) {
		return DeviceInfoUtils.getNetworkType(context);
	}

	@Override
	protected void report(Event entity) {
		// A null entity is dropped, with nothing sent or stored.
		if (entity == null) {
			return;
		}
		if ("4".equals(type)) {
			UploadManager.getInstance().uploadEvent(context, entity);
		} else {
			saveEvent(entity);
		}
	}
}
