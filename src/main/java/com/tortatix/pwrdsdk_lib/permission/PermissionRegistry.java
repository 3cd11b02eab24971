package com.tortatix.pwrdsdk_lib.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Queues permission requests and runs them one at a time, each in its own
 * PermissionSupportActivity. active is true while one is running; release starts the next.
 */
public class PermissionRegistry {

    public interface PermissionCallback {
        void onResult(List<String> granted, List<String> denied, List<String> deniedForever);
    }

    public static final Queue<PermissionRequest> requestQueue = new ConcurrentLinkedQueue<>();

    /**
     * Volatile so that a change made by release on one thread is seen by request on another.
     */
    public static volatile boolean active;

    private static Context appContext;

    /**
     * tips holds the three tip texts; descriptions maps each permission to its display name.
     */
    public static void request(Activity activity, boolean showSettings, String[] tips,
                               LinkedHashMap<String, String> descriptions, PermissionCallback callback) {
        // The application context is kept, so the queue does not hold on to the calling activity.
        appContext = activity.getApplicationContext();
        requestQueue.offer(new PermissionRequest(showSettings, tips, descriptions, callback));
        if (!active) {
            startNext();
        }
    }

    public static void release() {
        active = false;
        // With an empty queue, active stays false and the next request starts at once.
        if (!requestQueue.isEmpty()) {
            startNext();
        }
    }

    private static void startNext() {
        active = true;
        Intent intent = new Intent(appContext, PermissionSupportActivity.class);
        // NEW_TASK is needed because the start comes from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        appContext.startActivity(intent);
    }
}
