package com.tortatix.dfga.sdk.service;

import android.app.IntentService;
import android.content.Intent;

import com.tortatix.dfga.sdk.manager.UploadScheduler;
import com.tortatix.dfga.sdk.upload.UploadManager;
import com.tortatix.dfga.sdk.util.LogUtils;

/**
 * Uploads the stored events of the streams its action names, on its worker thread, then arms the
 * next upload: all alarms after the first start, else the alarm of this action.
 */
public class UploadEventService extends IntentService {

    public UploadEventService() {
        super("UploadEventService");
    }

    /**
     * IntentService runs this on its worker thread, one intent at a time.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored and arms no alarm.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        LogUtils.debug("upload service action = " + action + ", type = " + intent.getType());
        // An unknown action uploads nothing but still reaches the alarm step below.
        if ("ClientLogUploadEventAction".equals(action)) {
            UploadManager.getInstance().uploadWithFlag(this, true);
        } else if ("MonitorLogUploadEventAction".equals(action)) {
            UploadManager.getInstance().uploadWithFlag(this, false);
        } else if ("ClientAndMonitorLogUploadEventAction".equals(action)) {
            UploadManager.getInstance().uploadAll(this);
        }
        // The first start arms every alarm. Later runs re-arm only the one for their own action.
        if ("firstStart".equals(intent.getType())) {
            UploadScheduler.getInstance().setupAlarms(this);
        } else {
            UploadScheduler.getInstance().scheduleUploadAction(this, action);
        }
    }
}
