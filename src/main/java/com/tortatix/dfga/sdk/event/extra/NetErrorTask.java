package com.tortatix.dfga.sdk.event.extra;

import android.content.Context;

import com.tortatix.dfga.sdk.event.task.HintEventTask;

import java.util.Map;

/**
 * A request that failed, for the monitor stream.
 */
public final class NetErrorTask extends HintEventTask {

	public NetErrorTask(Context context, int taskId, String url, String status, String code, String netLib,
					   String netLibVersion, Map<String, String> extras) {
		// extras go in first, and the fixed keys overwrite same-named extras. status is stored as
		// responseCode and code as netErrorCode.
		super(context, taskId, "netError", "2", extras);
		hints.put("url", url);
		hints.put("responseCode", status);
		hints.put("netErrorCode", code);
		hints.put("netLib", netLib);
		hints.put("netLibVersion", netLibVersion);
	}
}
