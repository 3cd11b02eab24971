package com.tortatix.dfga.sdk.manager;

import android.content.Context;

import com.tortatix.dfga.sdk.DfgaConfig;
import com.tortatix.dfga.sdk.bean.ReportParams;
import com.tortatix.dfga.sdk.util.LogUtils;

import java.util.HashMap;

/**
 * Keeps task parameters in memory, keyed by the task id as a string, with SharedPreferences as the
 * fallback.
 */
public class TaskInfoManager {
    private static class TaskInfoHolder {
        private static final TaskInfoManager instance = new TaskInfoManager();
    }

    private HashMap<String, ReportParams> taskInfoCache = new HashMap<>();

    private TaskInfoManager() {

    }

    public static TaskInfoManager getInstance() {
        return TaskInfoHolder.instance;
    }

    /**
     * A task id or app id of 0 or less is invalid. It is reported as a custom event, and throws
     * when logging is enabled.
     */
    private boolean isTaskInfoValid(Context context, ReportParams reportParams) {
        if (reportParams == null) {
            return false;
        }
        if (reportParams.getTaskId() <= 0) {
            LogUtils.error("taskInfo: tid = " + reportParams.getTaskId());
            CustomEventReporter.reportCustomEvent(context, "taskInfo: tid = " + reportParams.getTaskId());
            if (LogUtils.isEnabled()) {
                throw new RuntimeException("tid cannot < 0");
            }
            return false;
        }
        if (reportParams.getAppId() <= 0) {
            LogUtils.error("taskInfo: aid = " + reportParams.getAppId());
            CustomEventReporter.reportCustomEvent(context, "taskInfo: aid = " + reportParams.getAppId());
            if (LogUtils.isEnabled()) {
                throw new RuntimeException("please call initAppInfo first. taskId:" + reportParams.getTaskId());
            }
            return false;
        }
        return true;
    }

    /**
     * Synchronized because the cache is a plain HashMap shared across threads.
     */
    public synchronized ReportParams getTaskInfo(Context context, int taskId) {
        ReportParams reportParams;
        if (taskInfoCache.containsKey(String.valueOf(taskId))) {
            LogUtils.verbose("get TaskInfo from memory");
            reportParams = taskInfoCache.get(String.valueOf(taskId));
        } else {
            LogUtils.verbose("get TaskInfo from disk");
            reportParams = PreferenceStore.loadTaskInfo(context, taskId);
        }
        // On invalid params the values are reread from disk, so a cached entry with bad values is
        // replaced by stored values for this call only.
        if (!isTaskInfoValid(context, reportParams)) {
            reportParams = new ReportParams()
                    .setAppId(PreferenceStore.getTaskAppId(context, taskId))
                    .setChannelId(PreferenceStore.getTaskChannelId(context, taskId))
                    .setTaskVersion(PreferenceStore.getTaskVersion(context, taskId))
                    .setTaskId(taskId);
        } else {
            LogUtils.verbose(reportParams.toString());
        }
        return reportParams;
    }

    /**
     * Writes the params to memory and disk, and makes this the stored default task id.
     */
    public synchronized void initTask(Context context, DfgaConfig config) {
        int taskId = config.taskId;
        ReportParams reportParams = new ReportParams(taskId, config.appId, config.channelId, config.taskVersion);
        taskInfoCache.put(String.valueOf(taskId), reportParams);
        PreferenceStore.saveTaskInfo(context, reportParams);
        ReportParams savedParams = PreferenceStore.loadTaskInfo(context, taskId);
        LogUtils.error(savedParams.toString());
    }
}
