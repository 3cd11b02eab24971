package com.tortatix.dfga.sdk.manager;

import android.content.Context;

import com.tortatix.dfga.sdk.event.EventSender;
import com.tortatix.dfga.sdk.util.DeviceInfoUtils;
import com.tortatix.dfga.sdk.util.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * @描述: 异常监控
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Holds whatever context init received, and uses it later from the crashing thread.
     */
    private Context context;

    private static class CrashHandlerHolder {
        private static final CrashHandler instance = new CrashHandler();
    }

    private CrashHandler() {

    }

    public static CrashHandler getInstance() {
        return CrashHandlerHolder.instance;
    }

    private void sendCrashReport(String crashInfo, Map<String, String> hints) {
    	int taskId = PreferenceStore.getTaskId(context);
        EventSender.getInstance().sendEvent(context, taskId, "2004", crashInfo, hints);
    }

    /**
     * Returns true only for a non-null throwable. That result decides whether the process is
     * killed here.
     */
    private boolean handleCrash(Throwable ex) {
        Map<String, String> hints = new HashMap<>();
        hints.put("crashTime", DeviceInfoUtils.getCurrentTime());

        String traces;

        if (ex != null) {
            traces = stackTraceToString(ex);
        } else {
            traces = "throwable is null!!!";
        }

        LogUtils.error(traces);
        hints.put("stackTrace", traces);

        sendCrashReport(ex != null ? ex.toString() : traces, hints);
        return ex != null;
    }

    private String stackTraceToString(Throwable throwable) {
        StringWriter result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        throwable.printStackTrace(printWriter);
        return result.toString();
    }

    /**
     * Replaces the default uncaught exception handler with this instance.
     */
    public void init(Context context) {
        this.context = context;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (!handleCrash(throwable)) {
            Thread.UncaughtExceptionHandler def = Thread.getDefaultUncaughtExceptionHandler();
            def.uncaughtException(thread, throwable);
        } else {
            // The sleep gives the asynchronous crash report time to upload before the process is
            // killed.
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
}
