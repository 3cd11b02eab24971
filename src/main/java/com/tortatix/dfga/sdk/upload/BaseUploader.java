package com.tortatix.dfga.sdk.upload;

import android.content.Context;

import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.EventResult;
import com.tortatix.dfga.sdk.manager.DeviceInfoManager;
import com.tortatix.dfga.sdk.storage.DatabaseManager;

import java.util.List;

/**
 * A link of the upload chain: each uploader takes the stored events of its own type and hands any
 * other type to the next one.
 */
abstract class BaseUploader {
	private final BaseUploader next;
	protected Context context;

	BaseUploader(BaseUploader next) {
		this.next = next;
	}

	public void uploadByType(Context context, String type) {
		// A type that no link handles is dropped without an upload.
		if (next != null) {
			next.uploadByType(context, type);
		}
	}

	/**
	 * Uploads one batch of this uploader's events, as many as getBatchSize allows.
	 */
	protected void upload(Context context) {
		// Saved for the query, count and delete helpers, which read this field.
		this.context = context;
		DeviceInfo deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo(context);
		// Sends at most one batch per call. Leftover events wait for the next call.
		uploadEvents(deviceInfo, getBatchSize());
	}

	protected abstract long getEventCount();

	protected abstract void uploadEvents(DeviceInfo deviceInfo, long count);

	protected abstract void onUploadResult(EventResult result, List<Event> eventList);

	protected abstract int getBatchSize();

	protected List<Event> queryEvents(long count, String type) {
		return DatabaseManager.getInstance().getTopEventsByType(context, count, type);
	}

	protected long countEventsByType(String type) {
		return DatabaseManager.getInstance().getEventSizeByType(context, type);
	}

	protected void removeEvents(List<Event> eventList) {
		DatabaseManager.getInstance().deleteUploadedEvents(context, eventList);
	}
}
