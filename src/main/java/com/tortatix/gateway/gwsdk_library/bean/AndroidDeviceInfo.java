package com.tortatix.gateway.gwsdk_library.bean;

import com.google.gson.Gson;

/**
 * 设备信息，随支付请求提交
 */
public class AndroidDeviceInfo {
    private String applicationVersion;
    private String deviceId;
    private String deviceName;
    private String deviceType;
    private String osVersion;
    private String sdkVersion;
    private String packageName;

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Gson uses the Java field names as JSON keys, so renaming a field changes what the gateway
     * receives; fields left unset (null) are omitted.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
