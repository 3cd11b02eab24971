package com.tortatix.dfga.sdk.upload;

import android.content.Context;

import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.EventResult;
import com.tortatix.dfga.sdk.manager.DeviceInfoManager;
import com.tortatix.dfga.sdk.net.ApiClient;
import com.tortatix.dfga.sdk.net.UrlConfig;
import com.tortatix.dfga.sdk.util.LogUtils;

import java.util.Collections;
import java.util.List;

/**
 * 上传管理器。
 */
public class UploadManager {
	/**
	 * Chain order is ClientLogUploader, then MiddleUploader, then TailUploader. The null ends the chain.
	 */
	private BaseUploader uploader = new ClientLogUploader(new MiddleUploader(new TailUploader(null)));

	private UploadManager() {
	}

    /**
     * Get an instance of this class.
     *
     * @return an instance of UploadManager
     */
    public static UploadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

	/**
	 * Each call starts again at the head of the chain, and each uploader takes only its own type.
	 */
	public void uploadAll(Context context) {
		uploader.uploadByType(context, "1");
		uploader.uploadByType(context, "2");
		uploader.uploadByType(context, "3");
	}

	/**
	 * Sends one event straight away rather than through the stored queue. The outcome is only
	 * logged, and the event is not kept if both attempts fail.
	 */
	public void uploadEvent(Context context, Event event) {
		DeviceInfo info = DeviceInfoManager.getInstance().getDeviceInfo(context);
		boolean success = false;
		String baseUrl = UrlConfig.getBaseUrl();
		// The base URL is tried first. The backup base URL is tried once, and only after a
		// failure.
		success = uploadSingleEvent(context, info, event, UrlConfig.getEventUrl(baseUrl));
		if (!success) {
			// failed, switch to the backup base URL
			success = uploadSingleEvent(context,
					info, event,
					UrlConfig.getEventUrl(UrlConfig.getBackupBaseUrl(baseUrl)));
		}
		LogUtils.debug("result = " + success);
	}

	public void uploadReport(Context context, String report) {
		String baseUrl = UrlConfig.getBaseUrl();
		// Uses the same base-then-backup fallback as uploadEvent.
		boolean success = postReport(context, UrlConfig.getRequestUrl(baseUrl), report);
		if (!success) {
			// failed, switch to the backup base URL
			success = postReport(context, UrlConfig.getRequestUrl(UrlConfig.getBackupBaseUrl(baseUrl)), report);
		}
		LogUtils.debug("result = " + success);
	}

	/**
	 * @param context 上下文
	 * @param clientLog 为true时上传类型 "1" 的事件，否则依次上传类型 "2" 和 "3" 的事件
	 */
	public void uploadWithFlag(Context context, boolean clientLog) {
		// true selects type "1" only. false selects "2" and then "3", in that order.
		if (clientLog) {
			uploader.uploadByType(context, "1");
		} else {
			uploader.uploadByType(context, "2");
			uploader.uploadByType(context, "3");
		}
	}

    private boolean uploadSingleEvent(Context context, DeviceInfo deviceInfo, Event event,
                                      String url) {
        List<Event> events = Collections.singletonList(event);
        EventResult result = ApiClient.uploadEventsTo(context, url, deviceInfo, events, false);
        // Only a non-null result with code 0 counts as success.
        return result != null && result.getCode() == 0;
    }

	private boolean postReport(Context context, String url, String report) {
		EventResult result = ApiClient.requestSimple(context, url, report);
		return result != null && result.getCode() == 0;
	}

    /**
     * The holder class gives lazy, thread-safe creation through class initialisation.
     */
    private static class InstanceHolder {
        private static final UploadManager INSTANCE = new UploadManager();
    }
}
