package com.tortatix.pwrdsdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped AIHelp part of the server config. showVip is passed to AIHelp as its conversation
 * flag ("0" or "1").
 */
public class AIHelpConfigBean {

    @Expose
    @SerializedName("appId")
    private String appId;

    @Expose
    @SerializedName("appSecret")
    private String appSecret;

    @Expose
    @SerializedName("domain")
    private String domain;

    /**
     * Kept as the string the server sends. Nothing here checks that it is "0" or "1".
     */
    @Expose
    @SerializedName("showVip")
    private String showVip;

    /**
     * Each getter returns null when the server left out its key.
     */
    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getDomain() {
        return domain;
    }

    public String getShowVip() {
        return showVip;
    }
}
