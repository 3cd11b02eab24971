package com.tortatix.dfga.sdk.event;

import android.content.Context;

import com.tortatix.dfga.sdk.event.task.HintEventTask;

import java.util.Map;

/**
 * A custom event of the client log stream.
 */
final class SimpleEventTask extends HintEventTask {

	/**
	 * Type "1" is stored for the scheduled client log upload. The hints are copied.
	 */
	SimpleEventTask(Context context, int taskId, String code, Map<String, String> hints) {
		super(context, taskId, code, "1", hints);
	}
}
