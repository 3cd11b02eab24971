/*
 * Runs as a FileObserver on the SDK database file and reacts to each MODIFY event by comparing the
 * file length with maxSize. When over, it derives how many events to drop from the current event
 * count and queues the deletion on a background thread from its cached pool. The deleteFinished
 * flag is shared between the observer callback and that worker. After each trim the outcome is
 * logged and reported with code 1011 through DbUtil.
 */
package com.tortatix.dfga.sdk.storage;

import android.content.Context;
import android.os.FileObserver;

import com.tortatix.dfga.sdk.util.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Watches the database file for writes and, once it grows past its size limit, deletes the oldest
 * events in proportion to the overflow.
 */
final class DbSizeMonitor extends FileObserver {

    private ExecutorService executor;
    private String dbPath;
    private volatile boolean deleteFinished = true;
    private Context context;
    private long maxSize;

    DbSizeMonitor(Context context, long maxSize) {
        // FileObserver needs the path in the super call, so it is computed twice; it must match
        // DatabaseHelper's file name, and the MODIFY mask limits delivery to writes.
        super(context.getDatabasePath("dfga_sdk_db1.db").getAbsolutePath(), FileObserver.MODIFY);
        this.context = context;
        this.maxSize = maxSize;
        dbPath = context.getDatabasePath("dfga_sdk_db1.db").getAbsolutePath();
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        // Watching starts in the constructor, so no separate start call is needed.
        startWatching();
        LogUtils.info("db monitor path = " + dbPath);
    }

    private void checkSize() {
        final File file = new File(dbPath);
        // File.length() returns 0 for a missing file, so a database not yet created never triggers
        // a trim.
        if (file.length() > maxSize) {
            trimOldEvents(file);
        }
    }

    private void reportStorageLimit(long lengthBeforeDelete, File file, long totalEventSize, long deletedEventSize,
                                    boolean deleteResult) {
        Map<String, String> detailInfo = new HashMap<>();
        detailInfo.put("class", this.getClass().getName());
        detailInfo.put("method", "monitorWriteData");
        detailInfo.put("lengthBeforeDelete", String.valueOf(lengthBeforeDelete));
        detailInfo.put("lengthAfterDelete", String.valueOf(file.length()));
        detailInfo.put("totalEventSize", String.valueOf(totalEventSize));
        detailInfo.put("deleteEventSize", String.valueOf(deletedEventSize));
        detailInfo.put("deleteResult", deleteResult ? "success" : "fail");
        detailInfo.put("totalSpace", String.valueOf(file.getTotalSpace()));
        detailInfo.put("usableSpace", String.valueOf(file.getUsableSpace()));
        detailInfo.put("lastModified", String.valueOf(file.lastModified()));
        DbUtil.reportError(context, 1011,
                        "本地日志到达最大存储限制", detailInfo);
    }

    private void trimOldEvents(final File file) {
        final long totalSize = DatabaseManager.getInstance().getEventSize(context);
        final long fileLength = file.length();
        // Keeps the share of events that maxSize is of the current length: with 1000 events, a 12
        // MB file and a 10 MB limit, 1000 - 10*1000/12 = 1000 - 833 = 167 are deleted. If
        // getEventSize returned -1, the quotient truncates to 0 and deleteSize is -1.
        final long deleteSize = totalSize - (maxSize * totalSize / fileLength);
        LogUtils.info("dbmax, deleteEventSize = " + deleteSize + ", mDeleteFinish = " + deleteFinished);
        // While deleteFinished is false, MODIFY events cause no new trim; a computed size below 1
        // deletes nothing. The flag is cleared before the task is queued, so only one trim runs.
        if (deleteFinished && deleteSize >= 1) {
            deleteFinished = false;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    DatabaseManager.getInstance().deleteTopEvent(context, deleteSize);
                    long eventSize = DatabaseManager.getInstance().getEventSize(context);
                    boolean deleteResult = false;
                    // Success only means the count fell below the count taken before queuing, not
                    // that exactly deleteSize rows went.
                    if (eventSize < totalSize) {
                        deleteResult = true;
                    }
                    LogUtils.error("dbmax, result = " + deleteResult + ", eventSize = " + eventSize);
                    reportStorageLimit(fileLength, file, totalSize, deleteSize, deleteResult);
                    // Reset last, so MODIFY events caused by the delete itself do not start
                    // another trim.
                    deleteFinished = true;
                }
            });
        }
    }

    @Override
    public void onEvent(int event, String path) {
        switch (event) {
            case FileObserver.MODIFY:
                checkSize();
                break;
            default:
                break;
        }
    }
}
