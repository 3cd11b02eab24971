package com.tortatix.dfga.sdk.bean;

/**
 * Reply of the config requests: {"code":0,"message":"","config":{...}}.
 */
public class ServerResponse {
    private int code;
    private String message;
    /**
     * Null when the reply has no config object, so check it before use.
     */
    private UploadConfig config;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public UploadConfig getConfig() {
        return config;
    }
}
