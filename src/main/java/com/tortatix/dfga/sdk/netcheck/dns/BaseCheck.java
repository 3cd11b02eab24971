package com.tortatix.dfga.sdk.netcheck.dns;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Base of the network checks: they run on the executor and deliver on the main thread.
 */
abstract class BaseCheck {
    /**
     * One pool is shared by all checks. Idle threads are reused, and a new thread is made whenever
     * all are busy.
     */
    private static final Executor CHECK_EXECUTOR = Executors.newCachedThreadPool();

    protected Context context;
    protected String taskAppId;
    protected String taskId;
    protected String gameId;
    protected String name;
    /**
     * Posting to this handler runs the code on the main thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    protected Executor executor = CHECK_EXECUTOR;

    BaseCheck(Context context) {
        // The application context is kept so a check does not hold an Activity past its life.
        this.context = context.getApplicationContext();
    }
}
