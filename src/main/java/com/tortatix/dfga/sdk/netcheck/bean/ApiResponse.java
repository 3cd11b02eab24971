package com.tortatix.dfga.sdk.netcheck.bean;

import com.google.gson.annotations.Expose;

/**
 * Reply envelope of the game check calls: {"code":0,"data":{...}}.
 */
public class ApiResponse<T> {
    @Expose
    private int code;
    @Expose
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ApiResponse{code=" + code + ", data=" + data + "}";
    }
}
