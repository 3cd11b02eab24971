package com.tortatix.dfga.sdk.upload;

import android.content.Context;

import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.EventResult;
import com.tortatix.dfga.sdk.config.ConfigManager;
import com.tortatix.dfga.sdk.net.ApiClient;
import com.tortatix.dfga.sdk.net.UrlConfig;
import com.tortatix.dfga.sdk.util.LogUtils;

import java.util.List;

/**
 * Uploads the monitor stream's events of type "2" (network results); TailUploader does type "3".
 * Batches follow the monitor config and go to the backup server when the primary fails.
 */
class MiddleUploader extends BaseUploader {
	private final String type;

	MiddleUploader(BaseUploader uploader) {
		// The default type is "2". TailUploader passes "3".
		this(uploader, "2");
	}

	MiddleUploader(BaseUploader uploader, String type) {
		super(uploader);
		this.type = type;
	}

	@Override
	protected long getEventCount() {
		return countEventsByType(type);
	}

	@Override
	public void uploadByType(Context context, String type) {
		// Matches on this.type, so one class serves both the "2" and "3" links.
		if (this.type.equals(type)) {
			upload(context);
		} else {
			super.uploadByType(context, type);
		}
	}

	@Override
	protected void uploadEvents(DeviceInfo deviceInfo, long count) {
		List<Event> eventList = queryEvents(count, type);
		// Nothing is sent when there are no events or the monitor config is invalid, and the
		// events stay stored.
		if (eventList == null || eventList.isEmpty() || ConfigManager.getInstance().isMonitorConfigInvalid(context)) {
			return;
		}
		String baseUrl = UrlConfig.getBaseUrl();
		EventResult result = ApiClient.uploadEventsTo(context, UrlConfig.getEventUrl(baseUrl), deviceInfo, eventList, true);
		// A null result or a non-zero code leads to one retry on the backup. With no distinct
		// backup domain, the same base is tried again.
		if (result == null || result.getCode() != 0) {
			result = ApiClient.uploadEventsTo(context,
					UrlConfig.getEventUrl(UrlConfig.getBackupBaseUrl(baseUrl)), deviceInfo, eventList, true);
		}
		// After a retry, only the backup's result decides.
		onUploadResult(result, eventList);
	}

	@Override
	protected void onUploadResult(EventResult result, List<Event> eventList) {
		if (result != null && result.getCode() == 0) {
			// Events are removed only after a code 0 from either server.
			removeEvents(eventList);
		} else {
			LogUtils.error("upload type " + type + " events failed.");
		}
	}

	@Override
	protected int getBatchSize() {
		return ConfigManager.getInstance().getMonitorBatchSize(context);
	}
}
