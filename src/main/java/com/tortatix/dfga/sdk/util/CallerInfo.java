package com.tortatix.dfga.sdk.util;

import android.app.Activity;
import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stack and context helpers for logs and reports.
 */
public final class CallerInfo {

    /**
     * @return " at Class.method(File:line)" of the code that called the method calling this one
     */
    public static String describeCaller() {
        // The frame indices in the comment below assume no extra runtime frames at the top.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // 0 getStackTrace, 1 describeCaller, 2 the method asking, 3 its caller
        return stack.length > 3 ? " at " + stack[3] : "";
    }

    /**
     * Full trace with causes, in the form printStackTrace writes it.
     */
    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * A context is usable when it is not null and, for an Activity, not finishing.
     */
    public static boolean isValid(Context context) {
        if (context == null) {
            return false;
        }
        // A non-null context that is not an Activity is always valid.
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }
}
