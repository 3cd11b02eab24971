package com.tortatix.gateway.gwsdk_library.bean;

import com.google.gson.Gson;

/**
 * 提交回执时附带的用户参数
 */
public class SubmitParams {
    private String appUserId;

    /**
     * The fuzzyId goes out under the JSON key "appUserId", the field's name.
     */
    public SubmitParams(String fuzzyId) {
        this.appUserId = fuzzyId;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
