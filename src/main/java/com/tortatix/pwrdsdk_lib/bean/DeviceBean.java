package com.tortatix.pwrdsdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tortatix.pwrdsdk_base.AppContextHolder;
import com.tortatix.pwrdsdk_lib.utils.DeviceInfoUtils;

/**
 * Gson-mapped device of the account. The natural order puts this device first; the others keep
 * their order.
 */
public class DeviceBean implements Comparable<DeviceBean> {

    @Expose
    @SerializedName("ndid")
    private String ndid;

    @Expose
    @SerializedName("deviceName")
    private String deviceName;

    @Expose
    @SerializedName("osType")
    private int osType;

    @Expose
    @SerializedName("lastLoginTime")
    private int lastLoginTime;

    public String getNdid() {
        return ndid;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getOsType() {
        return osType;
    }

    public int getLastLoginTime() {
        return lastLoginTime;
    }

    @Override
    public int compareTo(DeviceBean other) {
        // The current device id is looked up on every compare, so a sort of n devices reads it
        // about n log n times.
        String currentNdid = DeviceInfoUtils.getDeviceId(AppContextHolder.getContext());
        // With a null current id every pair compares equal, and a stable sort leaves the list as
        // it came.
        boolean isCurrent = currentNdid != null && currentNdid.equals(ndid);
        boolean isOtherCurrent = currentNdid != null && currentNdid.equals(other.ndid);
        // The arguments are swapped so that true sorts first. This device against any other gives
        // -1.
        return Boolean.compare(isOtherCurrent, isCurrent);
    }
}
