/*
 * Logs to logcat and, where external writes are allowed, appends the same lines to a per-session
 * file in the external cache directory. Lines collect in pendingLogs. Every 20th line triggers an
 * asynchronous write of the whole batch, and flushPendingLogs writes whatever is left. All file
 * writes and batch drains synchronize on lock, so batches are written one at a time. init must run
 * first to set the tag and file. Nothing is logged until setEnabled(true).
 */
package com.tortatix.gateway.gwsdk_library.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 客户端日志，主要用于跟踪问题
 */
public class GwLogger {
    /**
     * Lines waiting to be written to the file; it is drained either in batches of 20 by enqueueLog
     * or fully by flushPendingLogs.
     */
    private final static LinkedBlockingQueue<String> pendingLogs = new LinkedBlockingQueue<>();
    private static boolean enabled = false;
    private static String tag;
    private static final Object lock = new Object();
    private static File logFile;

    /**
     * Set once by init from canWriteToExternal; when false, lines go only to logcat.
     */
    private static boolean fileLoggingEnabled;

    /**
     * Keeps three to five writer threads and up to 20 queued tasks. When all of these are in use,
     * CallerRunsPolicy runs the write on the logging thread instead of dropping it.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 5, 0L,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(20), new ThreadPoolExecutor.CallerRunsPolicy());

    private static String formatLine(String logLevel, String tag, String message) {
        return currentTimestamp() + " -- " + logLevel + " -- " + tag + " -- " + message;
    }

    /**
     * Writes out lines left below the 20-line batch threshold. It does nothing if the queue is
     * empty or file logging is off.
     */
    public static void flushPendingLogs() {
        if (!pendingLogs.isEmpty() && fileLoggingEnabled) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        FileOutputStream fileOutputStream = null;
                        try {
                            fileOutputStream = new FileOutputStream(logFile, true);
                            // The isEmpty check runs under lock, and enqueueLog also drains only
                            // while holding lock, so take() finds a line here instead of blocking.
                            while (!pendingLogs.isEmpty()) {
                                try {
                                    fileOutputStream.write((pendingLogs.take() + "\r\n").getBytes(Charset.forName("UTF-8")));
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (null != fileOutputStream) {
                                try {
                                    fileOutputStream.close();
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * The file name joins the tag and a yyyyMMdd_HHmmss stamp, giving one new file per init call.
     */
    public static void init(Context context, String tag) {
        GwLogger.tag = tag;
        fileLoggingEnabled = canWriteToExternal(context);
        logFile = new File(context.getExternalCacheDir(), tag + "_" + currentTimestamp() + "_log.txt");
    }

    public static void logDebug(String msg) {
        if (enabled) {
            Log.d(tag, msg);
            if (fileLoggingEnabled) {
                enqueueLog(formatLine("D", tag, msg));
            }
        }
    }

    public static void setEnabled(boolean enabled) {
        GwLogger.enabled = enabled;
    }

    /**
     * Above API 18 it returns true with no check. On older versions it returns true only if the
     * manifest requests WRITE_EXTERNAL_STORAGE, and false if the package lookup fails.
     */
    private static boolean canWriteToExternal(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return true;
        } else {
            try {
                String[] permissions = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS)
                        .requestedPermissions;
                return null != permissions && permissions.length != 0 && Arrays.asList(permissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    public static void logError(String msg) {
        if (enabled) {
            Log.e(tag, msg);
            if (fileLoggingEnabled) {
                enqueueLog(formatLine("E", tag, msg));
            }
        }
    }

    /**
     * Holds lock while adding and draining, so concurrent callers cannot split a batch or drain
     * the same lines twice.
     */
    private static void enqueueLog(String line) {
        synchronized (lock) {
            try {
                pendingLogs.put(line);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // When the 20th line arrives, all queued lines are joined, one per "\r\n", and handed
            // off as a single write.
            if (pendingLogs.size() >= 20) {
                StringBuffer buffer = new StringBuffer();
                while (!pendingLogs.isEmpty()) {
                    buffer.append(pendingLogs.poll() + "\r\n");
                }
                writeToFile(buffer.toString());
            }
        }
    }

    /**
     * Appends the text on a pool thread. Holding lock during the write keeps separate batches from
     * interleaving in the file.
     */
    private static void writeToFile(String log) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(logFile, true);
                        // An empty or null batch still opens and closes the file but writes
                        // nothing.
                        if (log != null && !("".equals(log))) {
                            fileOutputStream.write(log.getBytes(Charset.forName("UTF-8")));
                            fileOutputStream.flush();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (null != fileOutputStream) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * A new SimpleDateFormat is made on each call because instances of that class are not
     * thread-safe.
     */
    private static String currentTimestamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    }
}
