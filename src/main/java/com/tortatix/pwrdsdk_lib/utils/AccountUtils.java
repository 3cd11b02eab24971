package com.tortatix.pwrdsdk_lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tortatix.pwrdsdk_base.resource.ResourceUtils;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The SDK's saved values, in one preferences file. Where callers use several names for one value,
 * all of them read and write the same key.
 */
public class AccountUtils {

    /**
     * Every value lives in this one file. Renaming the file or any key below loses what users have
     * already saved.
     */
    private static final String PREF = "PWRD_SDK_ACCOUNT";
    private static final String KEY_ADVERTISING_ID = "advertising_id";
    private static final String KEY_APPSFLYER_ID = "appsflyer_id";
    private static final String KEY_PUSH_TOKEN = "push_token";
    private static final String KEY_AD_VIDEO = "ad_video_json";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_DEVICE_UUID = "device_uuid";
    private static final String KEY_ROLE_CREATE_SET = "role_create_set";
    private static final String KEY_TIME_OFFSET = "server_time_offset";
    private static final String KEY_ACCOUNT_LOCKED = "account_locked";
    private static final String KEY_BIND_HINT = "bind_hint";
    // The token login screen's bind hint: kept apart from KEY_BIND_HINT, which every login clears.
    private static final String KEY_OPEN_BIND_LOGIC = "open_bind_logic";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE means only this app can read the file.
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key) {
        // Null, not empty, for a key that was never saved.
        return prefs(context).getString(key, null);
    }

    private static void putString(Context context, String key, String value) {
        // apply writes to disk in the background. A read right after it still sees the new value
        // in memory.
        prefs(context).edit().putString(key, value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void saveAdvertisingId(Context context, String advertisingId) {
        putString(context, KEY_ADVERTISING_ID, advertisingId);
    }

    public static String getAdvertisingId(Context context) {
        return getString(context, KEY_ADVERTISING_ID);
    }

    public static String getAdId(Context context) {
        return getAdvertisingId(context);
    }

    public static void setAppsFlyerId(Context context, String appsFlyerId) {
        putString(context, KEY_APPSFLYER_ID, appsFlyerId);
    }

    public static String getAppsFlyerId(Context context) {
        return getString(context, KEY_APPSFLYER_ID);
    }

    public static String getAfId(Context context) {
        return getAppsFlyerId(context);
    }

    public static void setPushToken(Context context, String pushToken) {
        putString(context, KEY_PUSH_TOKEN, pushToken);
    }

    public static void saveFcmToken(Context context, String pushToken) {
        setPushToken(context, pushToken);
    }

    public static String getPushToken(Context context) {
        return getString(context, KEY_PUSH_TOKEN);
    }

    public static void saveAdVideoJson(Context context, String adVideoJson) {
        putString(context, KEY_AD_VIDEO, adVideoJson);
    }

    public static String getAdVideoJson(Context context) {
        return getString(context, KEY_AD_VIDEO);
    }

    public static String getAdVideoDetail(Context context) {
        return getAdVideoJson(context);
    }

    public static String getAdVideoData(Context context) {
        return getAdVideoJson(context);
    }

    public static void saveLanguage(Context context, String language) {
        putString(context, KEY_LANGUAGE, language);
    }

    public static String getLanguage(Context context) {
        return getString(context, KEY_LANGUAGE);
    }

    /**
     * The language the game set, as a Locale; null while none is set.
     */
    public static Locale getSavedLocale(Context context) {
        String language = getLanguage(context);
        // An empty string counts as unset, the same as null.
        return TextUtils.isEmpty(language) ? null : LanguageUtil.parseLocale(language);
    }

    public static void saveDeviceUuid(Context context, String uuid) {
        putString(context, KEY_DEVICE_UUID, uuid);
    }

    public static String getDeviceUuid(Context context) {
        return getString(context, KEY_DEVICE_UUID);
    }

    public static void saveRoleCreateSet(Context context, Set<String> roleCreateSet) {
        // The set is stored as given.
        prefs(context).edit().putStringSet(KEY_ROLE_CREATE_SET, roleCreateSet).apply();
    }

    /**
     * A copy the caller may change; null while nothing is saved.
     */
    public static Set<String> getRoleCreateSet(Context context) {
        Set<String> roleCreateSet = prefs(context).getStringSet(KEY_ROLE_CREATE_SET, null);
        // A copy, because the set SharedPreferences returns must not be changed.
        return roleCreateSet == null ? null : new HashSet<>(roleCreateSet);
    }

    /**
     * Server time minus local time, in seconds.
     */
    public static void saveTimeOffset(Context context, long offsetSeconds) {
        // Add this to local epoch seconds to get server time: local 1000 and server 1030 give 30.
        prefs(context).edit().putLong(KEY_TIME_OFFSET, offsetSeconds).apply();
    }

    public static long getServerTimeOffset(Context context) {
        // 0 until an offset is saved, so local time is used unchanged.
        return prefs(context).getLong(KEY_TIME_OFFSET, 0L);
    }

    /**
     * A switched or deleted account locks the automatic login: the next login shows the account
     * list instead.
     */
    public static void setAccountSwitched(Context context, boolean switched) {
        putBoolean(context, KEY_ACCOUNT_LOCKED, switched);
    }

    public static void setAccountDeleted(Context context, boolean deleted) {
        // Same key as setAccountSwitched: a delete locks the automatic login just as a switch
        // does.
        setAccountSwitched(context, deleted);
    }

    public static void setDeleted(Context context, boolean deleted) {
        setAccountSwitched(context, deleted);
    }

    public static boolean isAccountLocked(Context context) {
        // False while unset, so the automatic login stays on until a switch or delete.
        return prefs(context).getBoolean(KEY_ACCOUNT_LOCKED, false);
    }

    public static void setBindHintEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_BIND_HINT, enabled);
    }

    public static void setShowBindHint(Context context, boolean show) {
        // Writes KEY_OPEN_BIND_LOGIC, not KEY_BIND_HINT.
        setOpenBindLogic(context, show);
    }

    public static void setOpenBindLogic(Context context, boolean open) {
        putBoolean(context, KEY_OPEN_BIND_LOGIC, open);
    }

    public static boolean isBindHintEnabled(Context context) {
        // True while unset, so the hint shows until it is turned off.
        return prefs(context).getBoolean(KEY_BIND_HINT, true);
    }

    public static boolean isOpenBindLogic(Context context) {
        // Also true while unset, independent of KEY_BIND_HINT.
        return prefs(context).getBoolean(KEY_OPEN_BIND_LOGIC, true);
    }

    public static String getAppId(Context context) {
        // Read by name from the app's resources, not from the preferences file.
        return ResourceUtils.getString(context, "appId");
    }

    public static String getAppKey(Context context) {
        return ResourceUtils.getString(context, "game_key");
    }

    public static String getDfgaAppId(Context context) {
        // The DFGA values are the game's own appId and game_key resources.
        return getAppId(context);
    }

    public static String getDfgaAppKey(Context context) {
        return getAppKey(context);
    }
}
