package com.tortatix.pwrdsdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson-mapped list of the devices the account has logged in on.
 */
public class DeviceList {

    @Expose
    @SerializedName("devices")
    private List<DeviceBean> devices;

    /**
     * Null when the reply has no devices key. Collections.sort is stable and puts this device
     * first.
     */
    public List<DeviceBean> getDevices() {
        return devices;
    }
}
