/*
 * Static logger that writes each message to logcat and, when storage writing is allowed, appends
 * timestamped lines to a file in the external cache directory. Nothing is logged until
 * setDebugEnabled or setReleaseEnabled turns a switch on, and init must run first to set the tag
 * and the file. File lines wait in a shared queue; once 20 build up they are drained into one
 * string and appended by a new background thread, and flush writes whatever is left. Both writers
 * hold the same lock while appending, so their writes to the file do not interleave.
 */
package com.tortatix.pwrdsdk_base.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

public class FileLogger {
    /**
     * Null until init runs, so logcat calls made before then pass a null tag.
     */
    private static String tag;
    /**
     * Set in init from StoragePermissionChecker; when false, messages reach only logcat and the
     * queue stays empty.
     */
    private static boolean fileEnabled;
    private static File logFile;
    private static final Object lock = new Object();
    /**
     * Filled by enqueue and drained either there or by the flush thread, in both cases while
     * holding lock.
     */
    private static LinkedBlockingQueue<String> pending = new LinkedBlockingQueue<>();
    private static boolean debugEnabled = false;
    private static boolean releaseEnabled = false;

    public static void init(Context context, String tag){
        FileLogger.tag = tag;
        fileEnabled = StoragePermissionChecker.hasStoragePermission(context);
        // The file name joins the tag and the init-time stamp (yyyyMMdd_HHmmss), so each init
        // starts a new file.
        logFile = new File(context.getExternalCacheDir(), tag + "_" +timestamp() +"_log.txt");
    }

    private static String timestamp(){
        // A new SimpleDateFormat per call keeps concurrent loggers from sharing one instance,
        // since that class is not thread-safe.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return df.format(new Date());
    }

    public static void debug(String message){
        if(debugEnabled || releaseEnabled) {
            Log.d(tag, message);
            if (fileEnabled){
                String entry = formatLine("D", tag, message);
                enqueue(entry);
            }
        }
    }

    public static void debugJson(String json){
        if(debugEnabled || releaseEnabled) {
            // Formatting runs before logcat, so a body that is not a JSON object logs the error
            // placeholder to both logcat and the file.
            String formatString = formatJson(json);
            Log.d(tag, formatString);
            if (fileEnabled){
                String line = formatLine("D", tag, formatString);
                enqueue(line);
            }
        }
    }

    public static void error(String message){
        if(debugEnabled || releaseEnabled) {
            Log.e(tag, message);
            if (fileEnabled) {
                String entry = formatLine("E", tag, message);
                enqueue(entry);
            }
        }
    }

    public static boolean isEnabled(){
        return debugEnabled || releaseEnabled;
    }

    /**
     * debug日志开关
     * @param debugEnabled
     */
    public static void setDebugEnabled(boolean debugEnabled) {
        FileLogger.debugEnabled = debugEnabled;
    }

    /**
     * release日志开关
     * @param releaseEnabled
     */
    public static void setReleaseEnabled(boolean releaseEnabled){
        FileLogger.releaseEnabled = releaseEnabled;
    }

    public static void flush(){
        // Does nothing when the queue is empty or file output is off; otherwise the drain runs on
        // a new thread, so the lines may not be on disk yet when flush returns.
        if (!pending.isEmpty() && fileEnabled){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        FileOutputStream f = null;
                        try {
                            f = new FileOutputStream(logFile, true);
                            // take does not block here because the loop only calls it while the
                            // queue is non-empty, and every other removal also happens under lock;
                            // each record gets its own "\r\n".
                            while(!pending.isEmpty()){
                                try {
                                    String record = pending.take();
                                    f.write((record + "\r\n").getBytes());
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (f != null){
                                try {
                                    f.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }).start();
        }
    }

    private static void enqueue(String entry){
        synchronized (lock){
            try {
                pending.put(entry);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The twentieth entry triggers a batch: everything queued is joined with "\r\n" and
            // handed to one background write, so the queue is empty again when enqueue returns.
            if (pending.size() >= 20){
                StringBuffer sb = new StringBuffer();
                while (!pending.isEmpty()){
                    sb.append(pending.poll() + "\r\n");
                }
                writeToFile(sb.toString());
            }
        }
    }

    /*
    1、异步写入磁盘
    2、批量写入
     */
    private static void writeToFile(final String content){
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    FileOutputStream f = null;
                    try {
                        f = new FileOutputStream(logFile, true);
                        // An empty batch still opens the file in append mode but writes nothing.
                        if(content!= null && !"".equals(content)) {
                            f.write(content.getBytes());
                            f.flush();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (f != null){
                            try {
                                f.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }).start();
    }

    private static String formatJson(String json){
        try {
            // getAsJsonObject throws for arrays or plain values, so only JSON objects are
            // pretty-printed.
            JsonObject element = new JsonParser().parse(json).getAsJsonObject();
            final Gson gson = new GsonBuilder().setPrettyPrinting().create();
            return gson.toJson(element);
        } catch (Exception e) {
            // On any parse failure the raw text goes to logcat here and the caller receives a
            // short placeholder carrying the exception message.
            Log.d(tag, json + "");
            return "{json异常:" + e.getMessage()+"}";
        }
    }

    private static String formatLine(String level, String tag, String text){
        // Parts are joined with " -- " in the order stamp, level, tag, text; callers pass "D" or
        // "E" as the level.
        return timestamp() + " -- " + level + " -- " + tag + " -- "+ text;
    }
}
