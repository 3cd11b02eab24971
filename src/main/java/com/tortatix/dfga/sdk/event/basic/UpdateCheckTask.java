package com.tortatix.dfga.sdk.event.basic;

import android.content.Context;

import com.tortatix.dfga.sdk.bean.EventRecord;
import com.tortatix.dfga.sdk.event.task.HintEventTask;
import com.tortatix.dfga.sdk.net.JsonUtil;

import java.util.List;

/**
 * Result of an update-domain check, with one record per URL checked.
 */
public final class UpdateCheckTask extends HintEventTask {

	public UpdateCheckTask(Context context, int taskId, String name, int result, List<EventRecord> records) {
		// Type "4" is sent at once. The records are JSON-encoded into one string hint, so the
		// server gets nested JSON as text.
		super(context, taskId, "checkUpdate", "4", null);
		hints.put("name", name);
		hints.put("result", String.valueOf(result));
		hints.put("records", JsonUtil.toJson(records));
	}
}
