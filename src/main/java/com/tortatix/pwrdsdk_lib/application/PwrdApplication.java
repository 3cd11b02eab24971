package com.tortatix.pwrdsdk_lib.application;

import android.app.Application;

/**
 * The app's Application: starts the SDK's app-wide parts before any activity runs.
 */
public class PwrdApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // This runs once per process, before that process creates any activity.
        PwrdSdk.init(this);
    }
}
