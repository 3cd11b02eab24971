package com.tortatix.pwrdsdk_base.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK activities currently alive, registered in BaseActivity.onCreate and removed in onDestroy.
 */
public class ActivityRegistry {
    private static final ActivityRegistry instance = new ActivityRegistry();
    /**
     * Holds strong references, so every registered activity must be unregistered or it stays in
     * memory after destroy.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityRegistry getInstance() {
        return instance;
    }

    public synchronized void register(Activity activity) {
        // Duplicates are kept; unregister drops one occurrence.
        activities.add(activity);
    }

    public synchronized void unregister(Activity activity) {
        activities.remove(activity);
    }
}
