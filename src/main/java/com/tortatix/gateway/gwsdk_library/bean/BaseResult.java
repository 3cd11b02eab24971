package com.tortatix.gateway.gwsdk_library.bean;

/**
 * 网关接口返回结构
 */
public class BaseResult<T> {
    /**
     * Filled by Gson; field names must match the gateway's JSON keys.
     */
    private int code;
    private String message;
    private T result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
