// Stand-in for the Facebook SDK app events (facebook-core): logs each app event of the given
// Facebook app to the Android log instead of sending it.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger(applicationId);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i("AppEventsLogger", "app " + applicationId + " event " + eventName + " " + parameters);
    }
}
