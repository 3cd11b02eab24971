/*
 * Collects app and device facts from the Android Build constants, the package manager and the
 * device id held by GateWaySdkCore. It packs them into an AndroidDeviceInfo, which the payment
 * request builders serialize to JSON.
 */
package com.tortatix.gateway.gwsdk_library.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tortatix.gateway.gwsdk_library.GateWaySdkCore;
import com.tortatix.gateway.gwsdk_library.bean.AndroidDeviceInfo;

public class DeviceInfoUtil {
    /**
     * The device brand is stored as the device type and the model as the device name.
     */
    public static AndroidDeviceInfo buildDeviceInfo(Context context) {
        AndroidDeviceInfo info = new AndroidDeviceInfo();
        info.setApplicationVersion(getAppVersion(context));
        info.setDeviceId(GateWaySdkCore.getInstance().getDeviceId());
        info.setDeviceName(getModel());
        info.setDeviceType(getBrand());
        info.setOsVersion(getOsVersion());
        info.setSdkVersion(getSdkVersion());
        info.setPackageName(context.getPackageName());
        return info;
    }

    /**
     * Returns a fixed string, the same value DfgaEventReporter sends as its task version.
     */
    public static String getSdkVersion() {
        return "2.2.1";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns null when the package cannot be found, so applicationVersion may be null in the
     * built info.
     */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo versionInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return versionInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
