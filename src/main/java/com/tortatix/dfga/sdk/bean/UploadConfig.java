package com.tortatix.dfga.sdk.bean;

/**
 * Upload config from the server: interval in seconds (-1 or -2 turn the stream off) and piece,
 * one fifth of the batch size.
 */
public class UploadConfig {
    private int taskId;
    private String appId;
    /**
     * In seconds. Check for -1 and -2 before using this as a delay.
     */
    private int interval;
    /**
     * The batch size is five times piece; a piece of 20 gives batches of 100.
     */
    private int piece;

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setPiece(int piece) {
        this.piece = piece;
    }

    public int getInterval() {
        return interval;
    }

    public int getPiece() {
        return piece;
    }

    @Override
    public String toString() {
        return "UploadConfig{taskId=" + taskId + ", appId=" + appId + ", interval=" + interval + ", piece=" + piece + "}";
    }
}
