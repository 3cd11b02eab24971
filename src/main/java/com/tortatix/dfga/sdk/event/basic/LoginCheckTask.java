package com.tortatix.dfga.sdk.event.basic;

import android.content.Context;

import com.tortatix.dfga.sdk.bean.LoginCheckResult;
import com.tortatix.dfga.sdk.event.task.HintEventTask;
import com.tortatix.dfga.sdk.net.JsonUtil;

/**
 * Result of a game server login check.
 */
public final class LoginCheckTask extends HintEventTask {

	public LoginCheckTask(Context context, int taskId, String url, String userName, int result,
						   LoginCheckResult checkResult) {
		// Type "4" goes out at once instead of being stored. result and the check object are
		// turned into string hints.
		super(context, taskId, "checkLogin", "4", null);
		hints.put("url", url);
		hints.put("userName", userName);
		hints.put("result", String.valueOf(result));
		hints.put("check", JsonUtil.toJson(checkResult));
	}
}
