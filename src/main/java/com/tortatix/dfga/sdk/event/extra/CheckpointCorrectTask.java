package com.tortatix.dfga.sdk.event.extra;

import android.content.Context;

import com.tortatix.dfga.sdk.event.task.HintEventTask;

/**
 * A game login or update checkpoint passed; the event key is the checkpoint ("login",
 * "mxsupdate").
 */
public final class CheckpointCorrectTask extends HintEventTask {

	public CheckpointCorrectTask(Context context, String type, int taskId, String domain) {
		// type becomes the event key, and the stream type is fixed at "3".
		super(context, taskId, type, "3", null);
		hints.put("domain", domain);
	}
}
