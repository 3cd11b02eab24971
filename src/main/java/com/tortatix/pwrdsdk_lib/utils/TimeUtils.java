package com.tortatix.pwrdsdk_lib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times in the SDK's records are epoch seconds.
 */
public class TimeUtils {

    public static long currentTime() {
        // Integer division truncates: 12999 ms gives 12 s.
        return System.currentTimeMillis() / 1000L;
    }

    public static long now() {
        return currentTime();
    }

    /**
     * Formats epoch seconds in the default time zone, e.g. with "MM-dd".
     */
    public static String formatTime(long seconds, String pattern) {
        // Seconds are turned back into milliseconds for Date. A new formatter is built on each
        // call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000L));
    }
}
