package com.tortatix.dfga.sdk.bean;

/**
 * Identity of one task: task id, app id, channel and task version.
 */
public class ReportParams {
    private int taskId;
    private int appId;
    private int channelId;
    private String taskVersion;
    private String appKey;

    /**
     * Leaves the ids at 0 and taskVersion null until the chained setters fill them.
     */
    public ReportParams() {
    }

    public ReportParams(int taskId, int appId, int channelId, String taskVersion) {
        this.taskId = taskId;
        this.appId = appId;
        this.channelId = channelId;
        this.taskVersion = taskVersion;
    }

    public ReportParams setTaskId(int taskId) {
        this.taskId = taskId;
        return this;
    }

    public ReportParams setAppId(int appId) {
        this.appId = appId;
        return this;
    }

    public ReportParams setChannelId(int channelId) {
        this.channelId = channelId;
        return this;
    }

    public ReportParams setTaskVersion(String taskVersion) {
        this.taskVersion = taskVersion;
        return this;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getAppId() {
        return appId;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getTaskVersion() {
        return taskVersion;
    }

    /**
     * fetchConfig leaves appKey out of the URL when it is null or empty, so a missing key sends
     * only appId.
     */
    public String getAppKey() {
        return appKey;
    }

    @Override
    public String toString() {
        return "ReportParams{taskId=" + taskId + ", appId=" + appId + ", channelId=" + channelId
                + ", taskVersion=" + taskVersion + "}";
    }
}
