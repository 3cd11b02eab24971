package com.tortatix.dfga.sdk.manager;

import android.content.Context;

import com.tortatix.dfga.sdk.event.EventSender;
import com.tortatix.dfga.sdk.util.LogUtils;

import java.util.Map;

/**
 * Sends free-text diagnostics as event code "2005" under the stored task id.
 */
public class CustomEventReporter {

    public static void reportCustomEvent(Context context, String msg) {
    	reportCustomEventWithParams(context, msg, null);
    }

    /**
     * A null params value is passed on as hints. A null context is only logged.
     */
    public static void reportCustomEventWithParams(Context context, String msg, Map<String, String> params) {
        if (context == null) {
            LogUtils.error("Context is null");
            return;
        }
        int taskId = PreferenceStore.getTaskId(context);
        EventSender.getInstance().sendEvent(context, taskId, "2005", msg, params);
    }

}
