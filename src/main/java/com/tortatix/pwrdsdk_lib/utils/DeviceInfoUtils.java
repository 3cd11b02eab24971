/*
 * Gathers device and app facts for the SDK: OS release, device model, app version name and code, a
 * fixed platform number and a device id. The device id is resolved in layers. An id set on
 * PwrdSessionState wins first, then the UUID saved through AccountUtils, then a value from the
 * CORE_DEVICE preferences, then an id from DeviceUtils built with the app's Dfga id and key.
 * Whichever of the last two is used is saved back through AccountUtils.
 */
package com.tortatix.pwrdsdk_lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.brimemex.framework.base.device.DeviceUtils;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;

public class DeviceInfoUtils {
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppVersionName(Context context) {
        // Returns null if the app's own package cannot be looked up.
        String versionName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static long getAppVersionCode(Context context) {
        // Stays 0 if the package lookup fails.
        long appVersionCode = 0;
        try {
            PackageManager packageManager = context.getPackageManager();

            PackageInfo packageInfo = null;
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // From API 28 the long version code is read; earlier releases only expose the int
            // versionCode field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                appVersionCode = packageInfo.getLongVersionCode();
            } else {
                appVersionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }

        return appVersionCode;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static int getPlatformType() {
        return 2;
    }

    /**
     * A non-empty device id set by the game takes precedence over the stored device UUID.
     */
    public static String getDeviceId(Context context) {
        String gameDeviceId = PwrdSessionState.getInstance().getGameDeviceId();
        if (!TextUtils.isEmpty(gameDeviceId)) {
            return gameDeviceId;
        }
        return getStoredDeviceUuid(context);
    }

    public static String getDfgaDeviceId(Context context) {
        return DeviceUtils.getDfgaUdid(context, AccountUtils.getDfgaAppId(context), AccountUtils.getDfgaAppKey(context));
    }

    public static String getStoredDeviceUuid(Context context) {
        // A non-empty saved UUID returns at once, skipping the preferences and DeviceUtils lookups
        // below.
        String deviceId = AccountUtils.getDeviceUuid(context);

        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        } else {
            final String PREF = "CORE_DEVICE";
            final String KEY_ANDROID_UUID = "CORE_DEVICE_UUID_NEW";

            SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
            String uuid = pref.getString(KEY_ANDROID_UUID, null);
            if (uuid == null) {
                uuid = getDfgaDeviceId(context);
            }


            // Saving here lets later calls return from the AccountUtils branch above, once the
            // saved value is non-empty.
            AccountUtils.saveDeviceUuid(context, uuid);
            return uuid;
        }
    }


}
