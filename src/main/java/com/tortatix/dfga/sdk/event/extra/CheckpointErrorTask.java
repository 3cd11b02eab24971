package com.tortatix.dfga.sdk.event.extra;

import android.content.Context;

import com.tortatix.dfga.sdk.event.task.HintEventTask;

/**
 * A game login or update checkpoint failed, with its error code and message.
 */
public final class CheckpointErrorTask extends HintEventTask {

	public CheckpointErrorTask(Context context, String type, int taskId, String domain, String errorCode,
						   String errorMessage) {
		// Same event key rule as CheckpointCorrectTask. errorCode is a string and is stored
		// exactly as given.
		super(context, taskId, type, "3", null);
		hints.put("domain", domain);
		hints.put("errorCode", errorCode);
		hints.put("errorMessage", errorMessage);
	}
}
