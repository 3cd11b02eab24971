package com.tortatix.pwrdsdk_ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告归因事件记录: hands every event on to AppsFlyer and, once a Facebook app id is set through
 * the builder, to the Facebook app-events logger as well.
 */
public class AdvertiseRecorder {

    /**
     * volatile makes double-checked locking hand other threads a fully built instance.
     */
    private static volatile AdvertiseRecorder instance;
    /**
     * Prefix of every Log line here; setTag changes it.
     */
    private String tag = "AdvertiseRecorder";
    private boolean debugEnabled;
    private Context context;
    private AppEventsLogger facebookLogger;

    public static AdvertiseRecorder getInstance() {
        if (instance == null) {
            synchronized (AdvertiseRecorder.class) {
                if (instance == null) {
                    instance = new AdvertiseRecorder();
                }
            }
        }
        return instance;
    }

    /**
     * Application级初始化AppsFlyer; it starts reporting only once the builder is built.
     */
    public static void initAppsFlyer(Application application, String devKey) {
        // Storing the application context lets trackEvent report before the builder runs.
        AppsFlyerLib.getInstance().init(devKey, null, application);
        getInstance().context = application;
    }

    public Builder getBuilder() {
        return new Builder();
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
        // Also switches AppsFlyer's own debug log.
        AppsFlyerLib.getInstance().setDebugLog(debugEnabled);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Events sent before any init have no context to go with them, so they are only logged.
     */
    public void trackEvent(String eventName, HashMap<String, Object> params) {
        if (context == null) {
            Log.e(tag, "trackEvent before init: " + eventName);
            return;
        }
        if (debugEnabled) {
            Log.d(tag, "trackEvent: " + eventName + " " + params);
        }
        // AppsFlyer gets the params map as is.
        AppsFlyerLib.getInstance().logEvent(context, eventName, params);
        if (facebookLogger != null) {
            facebookLogger.logEvent(eventName, toBundle(params));
        }
    }

    /**
     * The purchase goes to AppsFlyer under afToken and to Facebook under eventToken.
     */
    public void trackPurchase(String eventToken, String afToken, HashMap<String, Object> params) {
        // Skipped for AppsFlyer before init, yet still sent to Facebook when its logger exists.
        trackAfPurchase(eventToken, afToken, params);
        if (facebookLogger != null) {
            facebookLogger.logEvent(eventToken, toBundle(params));
        }
    }

    /**
     * The purchase goes to AppsFlyer only, under afToken.
     */
    public void trackAfPurchase(String eventToken, String afToken, HashMap<String, Object> params) {
        if (context == null) {
            Log.e(tag, "trackAfPurchase before init: " + afToken);
            return;
        }
        if (debugEnabled) {
            Log.d(tag, "trackPurchase: " + eventToken + "/" + afToken + " " + params);
        }
        // AppsFlyer sees afToken as the event name; eventToken only appears in the debug log.
        AppsFlyerLib.getInstance().logEvent(context, afToken, params);
    }

    /**
     * Every value becomes String.valueOf, so numbers arrive as text and null values as "null"; a
     * null map gives an empty Bundle.
     */
    private static Bundle toBundle(Map<String, Object> params) {
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return bundle;
    }

    /**
     * 初始化参数: initBuilder → afKey → facebookId → initComplete (registers the AppsFlyer key)
     * → build (starts AppsFlyer and the Facebook logger).
     */
    public class Builder {
        /**
         * An inner class, so the builder sets the recorder's own context and facebookLogger.
         */
        private Activity activity;
        private String afKey;
        private String facebookId;

        public Builder initBuilder(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder afKey(String afKey) {
            this.afKey = afKey;
            return this;
        }

        public Builder facebookId(String facebookId) {
            this.facebookId = facebookId;
            return this;
        }

        public Builder initComplete() {
            // initBuilder must have run first, or activity is null and this throws
            // NullPointerException. Overwrites any context from initAppsFlyer.
            context = activity.getApplicationContext();
            AppsFlyerLib.getInstance().init(afKey, null, context);
            return this;
        }

        public void build() {
            // start needs the Activity. Without a facebookId no Facebook logger is made, and
            // events go to AppsFlyer alone.
            AppsFlyerLib.getInstance().start(activity);
            if (!TextUtils.isEmpty(facebookId)) {
                facebookLogger = AppEventsLogger.newLogger(context, facebookId);
            }
        }
    }
}
