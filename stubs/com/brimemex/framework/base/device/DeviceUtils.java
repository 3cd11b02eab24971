// Stand-in for the vendor's device-id library (framework-base DeviceUtils), which no registry
// serves. Only the members this program calls. Ids are made once and kept on the device in the
// "CORE_DEVICE" preferences.
package com.brimemex.framework.base.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class DeviceUtils {
    private static final String PREF = "CORE_DEVICE";
    private static final String KEY_OLD_UUID = "CORE_DEVICE_UUID";
    private static final String KEY_UUID = "CORE_DEVICE_UUID_NEW";

    /** The legacy device uuid. */
    public static String getOldDeviceUUID(Context context) {
        return getOrCreate(context, KEY_OLD_UUID);
    }

    /** The device uuid. */
    public static String getDeviceUUID(Context context) {
        return getOrCreate(context, KEY_UUID);
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The device's udid: a name-based (MD5) uuid of the Android id and the device uuid. It is one
     * per device, the same whatever app or user ids are passed.
     */
    public static String getDfgaUdid(Context context, String appId, String userId) {
        String source = getAndroidId(context) + ":" + getDeviceUUID(context);
        return UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static synchronized String getOrCreate(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        String value = preferences.getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            preferences.edit().putString(key, value).commit();
        }
        return value;
    }
}
