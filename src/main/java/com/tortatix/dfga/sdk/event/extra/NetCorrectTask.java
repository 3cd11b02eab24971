package com.tortatix.dfga.sdk.event.extra;

import android.content.Context;

import com.tortatix.dfga.sdk.event.task.HintEventTask;

import java.util.Map;

/**
 * A request that went well, for the monitor stream.
 */
public final class NetCorrectTask extends HintEventTask {

	public NetCorrectTask(Context context, int taskId, String url, String responseCode, int responseTime,
							Map<String, String> extras) {
		// extras go in first, so url, responseCode and netDelay overwrite any extras with the same
		// keys.
		super(context, taskId, "netCorrect", "2", extras);
		hints.put("url", url);
		hints.put("responseCode", responseCode);
		hints.put("netDelay", String.valueOf(responseTime));
	}
}
