package com.tortatix.pwrdsdk_base.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Guards against repeated calls: the same API called again within MIN_INTERVAL is blocked, and
 * taps are counted within a time window.
 */
public class ApiCallGuard {
    /**
     * 同一接口两次调用的最小间隔 (ms)
     */
    private static final long MIN_INTERVAL = 500L;
    private static final Map<String, Long> lastCallTimes = new HashMap<>();
    private static long[] clickTimes = new long[0];

    /**
     * True when apiName was last let through less than MIN_INTERVAL ago. A blocked call does not
     * restart the interval.
     */
    public static synchronized boolean isBlocked(String apiName) {
        long now = System.currentTimeMillis();
        Long last = lastCallTimes.get(apiName);
        if (last != null && now - last < MIN_INTERVAL) {
            FileLogger.debug("--ApiCallGuard--" + apiName + " is called too often");
            return true;
        }
        lastCallTimes.put(apiName, now);
        return false;
    }

    /**
     * Records one tap and tells whether the last `times` taps all fell within windowMs, e.g. 5
     * taps within 2000 ms. A hit starts the count again.
     */
    public static synchronized boolean isClickedTimesWithin(int times, long windowMs) {
        // times must be at least 1. Changing times discards the earlier taps.
        if (clickTimes.length != times) {
            clickTimes = new long[times];
        }
        // Drops the oldest tap, e.g. with times 3, [a, b, c] becomes [b, c, now].
        System.arraycopy(clickTimes, 1, clickTimes, 0, times - 1);
        long now = System.currentTimeMillis();
        clickTimes[times - 1] = now;
        // clickTimes[0] stays 0 until `times` taps are recorded, so fewer taps never hit.
        if (now - clickTimes[0] <= windowMs) {
            // Cleared so the next hit needs a full new run of taps.
            clickTimes = new long[times];
            return true;
        }
        return false;
    }
}
