package com.tortatix.pwrdsdk_base;

import android.app.Application;
import android.content.Context;

/**
 * Holds the Application context set by PwrdSdk.init, for code that has no Context of its own.
 */
public class AppContextHolder {
    private static Context sContext;

    public static void init(Application application) {
        sContext = application;
    }

    /**
     * get and getContext return the same value, null until init runs.
     */
    public static Context get() {
        return sContext;
    }

    public static Context getContext() {
        return sContext;
    }
}
