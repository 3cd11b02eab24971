// Stand-in for the AppsFlyer attribution SDK (af-android-sdk). The real 6.12.2 AAR is served, but
// it does not load under Robolectric: the JVM's bytecode verifier needs the optional Xiaomi
// GetApps referrer library (com.miui.referrer, not served) that Android's verifier lets it skip,
// and once loaded it reports to AppsFlyer's own servers. This one keeps the install's AppsFlyer
// id on the device and writes each event to the Android log; events before init/start are
// refused with a log line, as no dev key is known yet.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private boolean started;
    private boolean debugLog;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * The listener is accepted for the real signature; this stand-in has no attribution data.
     */
    public synchronized AppsFlyerLib init(String key, Object conversionListener, Context context) {
        devKey = key;
        return this;
    }

    public synchronized void start(Context context) {
        if (TextUtils.isEmpty(devKey)) {
            Log.e(TAG, "start: no dev key, call init first");
            return;
        }
        started = true;
        Log.i(TAG, "start: " + devKey + " uid " + getAppsFlyerUID(context));
    }

    public synchronized void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public synchronized void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (!started) {
            Log.e(TAG, "logEvent before start: " + eventName);
            return;
        }
        // Debug logging here only adds the event values to this line. The real SDK's debug flag
        // turns on its own verbose log.
        Log.i(TAG, "event " + eventName + (debugLog ? " " + eventValues : ""));
    }

    /**
     * Made once per install: the first-use time and a random number.
     */
    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("appsflyer_data", Context.MODE_PRIVATE);
        String uid = preferences.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            preferences.edit().putString("uid", uid).apply();
        }
        return uid;
    }
}
