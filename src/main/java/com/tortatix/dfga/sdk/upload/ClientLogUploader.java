/*
 * Uploads stored events of type "1" as one batch with a JSON parameter string, and heads an
 * uploader chain in which any other type is passed on through BaseUploader.uploadByType.
 * uploadEvents queries the events, skips the request when there are none or the client config is
 * invalid, and posts them with ApiClient.uploadClientEvents. onUploadResult removes the batch only
 * when the server answers with code 0. The static uploadCount is shared by all instances and is
 * sent as the sequence number.
 */
package com.tortatix.dfga.sdk.upload;

import android.content.Context;

import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.EventResult;
import com.tortatix.dfga.sdk.config.ConfigManager;
import com.tortatix.dfga.sdk.manager.PreferenceStore;
import com.tortatix.dfga.sdk.net.ApiClient;
import com.tortatix.dfga.sdk.net.JsonUtil;
import com.tortatix.dfga.sdk.util.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传类型为 "1" 的事件，其他类型交给下一个上传器处理
 */
final class ClientLogUploader extends BaseUploader {
	/**
	 * Starts at 0 and grows by one per successful upload, so the first request carries seq 0 and
	 * each later one the number of earlier successes.
	 */
	private static int uploadCount;

	ClientLogUploader(BaseUploader uploader) {
		super(uploader);
	}

	@Override
	protected long getEventCount() {
		return countEventsByType("1");
	}

	@Override
	public void uploadByType(Context context, String type) {
		LogUtils.debug("type = " + type);
		if ("1".equals(type)) {
			upload(context);
		} else {
			super.uploadByType(context, type);
		}
	}

	@Override
	protected void uploadEvents(DeviceInfo deviceInfo, long count) {
		List<Event> eventList = queryEvents(count, "1");
		boolean clientConfigInvalid = ConfigManager.getInstance().isClientConfigInvalid(context);
		LogUtils.debug("ZRL->eventSize = " + (eventList == null ? "null" : eventList.size()));
		// A null or empty query, or an invalid client config, sends nothing and never reaches
		// onUploadResult, so removeEvents is not called.
		if (eventList != null && eventList.size() > 0 && !clientConfigInvalid) {
			String params = buildParams(context, deviceInfo);
			EventResult result = ApiClient.uploadClientEvents(context, deviceInfo, eventList, params);
			onUploadResult(result, eventList);
		}
	}

	@Override
	protected void onUploadResult(EventResult result, List<Event> eventList) {
		// A null result and any non-zero code both count as failure, and the batch is not removed.
		boolean success = result != null && result.getCode() == 0;
		if (success) {
			uploadCount++;
			removeEvents(eventList);
			LogUtils.debug("upload rc event succeed.");
		} else {
			LogUtils.error("upload rc event failed.");
		}
	}

	@Override
	protected int getBatchSize() {
		return ConfigManager.getInstance().getClientBatchSize(context);
	}

	private String buildParams(Context context, DeviceInfo deviceInfo) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("aid", String.valueOf(PreferenceStore.getTaskAppId(context, PreferenceStore.getTaskId(context))));
		String deviceSys = deviceInfo.getDeviceSys();
		String deviceType = deviceInfo.getDeviceType();
		long eventCount = getEventCount();
		long recount = 0;
		int batchSize = getBatchSize();
		// With 250 pending events and a batch size of 100, ecount is 100 and recount 150; with 40
		// pending, ecount becomes 40 and recount stays 0.
		if (eventCount > batchSize) {
			recount = eventCount - batchSize;
		} else {
			batchSize = (int) eventCount;
		}
		params.put("dss", deviceSys);
		params.put("dtp", deviceType);
		params.put("ecount", String.valueOf(batchSize));
		params.put("recount", String.valueOf(recount));
		params.put("sdk", "2.3.0");
		params.put("seq", String.valueOf(uploadCount));
		params.put("os", String.valueOf(2));
		params.put("udid", deviceInfo.getUniqueDeviceId());
		return JsonUtil.mapToJson(params);
	}
}
