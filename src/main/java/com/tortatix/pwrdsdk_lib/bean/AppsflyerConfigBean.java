package com.tortatix.pwrdsdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped AppsFlyer part of the server config.
 */
public class AppsflyerConfigBean {

    @Expose
    @SerializedName("devKey")
    private String devKey;

    /**
     * Null when the config has no devKey.
     */
    public String getDevKey() {
        return devKey;
    }
}
