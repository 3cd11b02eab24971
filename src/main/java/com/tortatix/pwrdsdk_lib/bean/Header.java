/*
 * Collects device, app and account identifiers into one Header and turns it into a JSON string.
 * getHeaderJson reads the app Context from AppContextHolder, so that holder must already have a
 * context. It then pulls each value from AccountUtils, DeviceInfoUtils, LanguageUtil,
 * ResourceUtils and the system time zone before serializing with a new Gson instance. Nothing is
 * kept between calls, so each call reads every value afresh.
 */
package com.tortatix.pwrdsdk_lib.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.tortatix.pwrdsdk_base.AppContextHolder;
import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_lib.utils.AccountUtils;
import com.tortatix.pwrdsdk_lib.utils.DeviceInfoUtils;
import com.tortatix.pwrdsdk_lib.utils.LanguageUtil;

import java.util.TimeZone;

public class Header {

    private String afId;
    private String androidAdId;
    private long appId;
    private String appLanguage;
    private String appVersion;
    private String deviceLanguage;
    private String deviceName;
    private String deviceTimeZone;
    private String ndid;
    private int osType;
    private String packageName;
    private String phoneSystemVersion;
    private String sdkVersion;
    private String udid;

    public static String getHeaderJson() {
        Context context = AppContextHolder.getContext();
        Header header = new Header();
        header.setAfId(AccountUtils.getAppsFlyerId(context));
        header.setAndroidAdId(AccountUtils.getAdvertisingId(context));
        // The "appId" string resource must hold a decimal number; for an empty or non-numeric
        // value Long.parseLong throws NumberFormatException, and getHeaderJson fails with it.
        header.setAppId(Long.parseLong(ResourceUtils.getString(context, "appId")));
        String appLanguage = LanguageUtil.localeToString(LanguageUtil.getAppLocale(context));
        header.setAppLanguage(appLanguage);
        header.setPackageName(context.getPackageName());
        header.setAppVersion(DeviceInfoUtils.getAppVersionName(context));
        String deviceLanguage = LanguageUtil.localeToString(LanguageUtil.getSystemLocale());
        header.setDeviceLanguage(deviceLanguage);
        header.setDeviceName(DeviceInfoUtils.getDeviceModel());
        // Stored as a signed hour string such as "+8", not as a zone id.
        header.setDeviceTimeZone(getTimeZoneShort());
        header.setUdid(DeviceInfoUtils.getDfgaDeviceId(context));
        header.setNdid(DeviceInfoUtils.getDeviceId(context));
        header.setOsType(DeviceInfoUtils.getPlatformType());
        header.setPhoneSystemVersion(DeviceInfoUtils.getOsVersion());
        // The SDK version is a fixed literal in this method, not read from build settings.
        header.setSdkVersion("1.4.0");

        String json = new Gson().toJson(header);

        // The whole JSON, identifiers included, goes to the debug log on every call.
        FileLogger.debug("Request Header Info : " + json);
        return json;
    }

    // UTC offset now (daylight saving included) in whole hours, e.g. "+8" or "-5"
    private static String getTimeZoneShort() {
        // Integer division truncates toward zero, so 28,800,000 ms gives 8, a +5:30 offset of
        // 19,800,000 ms gives 5, and -3:30 gives -3; the minutes are lost.
        Long timezone = (long) TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (3600000);
        FileLogger.debug(String.valueOf(timezone.intValue()));
        // Zero counts as non-negative, so UTC yields "+0"; negative values already carry their
        // minus sign from String.valueOf.
        return (timezone.intValue()>=0)?("+" + timezone.intValue()):(String.valueOf(timezone.intValue()));
    }

    public String getAfId() {
        return afId;
    }

    public String getAndroidAdId() {
        return androidAdId;
    }

    public long getAppId() {
        return appId;
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceLanguage() {
        return deviceLanguage;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceTimeZone() {
        return deviceTimeZone;
    }

    public String getNdid() {
        return ndid;
    }

    public int getOsType() {
        return osType;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPhoneSystemVersion() {
        return phoneSystemVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getUdid() {
        return udid;
    }

    public void setAfId(String afId) {
        this.afId = afId;
    }

    public void setAndroidAdId(String androidAdId) {
        this.androidAdId = androidAdId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceLanguage(String deviceLanguage) {
        this.deviceLanguage = deviceLanguage;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceTimeZone(String deviceTimeZone) {
        this.deviceTimeZone = deviceTimeZone;
    }

    public void setNdid(String ndid) {
        this.ndid = ndid;
    }

    public void setOsType(int osType) {
        this.osType = osType;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPhoneSystemVersion(String phoneSystemVersion) {
        this.phoneSystemVersion = phoneSystemVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }
}
