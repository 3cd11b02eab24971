/*
 * Acts as the single entry point for reading and writing stored events and device records. Each
 * data method first calls initDaos, delegates to EventDao or DeviceInfoDao, and turns an
 * SQLException into an error report plus a fallback return of false, null or -1. The DAO methods
 * are synchronized on the singleton, so DAO creation and queries from callers and from the size
 * monitor's worker run one at a time. startDbMonitor separately attaches a DbSizeMonitor, which
 * calls back into getEventSize and deleteTopEvent when the file grows too large.
 */
package com.tortatix.dfga.sdk.storage;

import android.annotation.SuppressLint;
import android.content.Context;

import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.util.CallerInfo;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @apiNote: Storage information Manager
 */

public class DatabaseManager {

    private EventDao eventDao;
    private DeviceInfoDao deviceDao;
    /**
     * Set once by the first initDaos call; the WeakReference lets the helper be collected, after
     * which initDaos keeps the DAOs it built last.
     */
    private WeakReference<DatabaseHelper> helperRef;
    /**
     * Volatile so the unlocked first check in startDbMonitor sees a monitor fully built by another
     * thread.
     */
    private volatile DbSizeMonitor monitor;

    private DatabaseManager() {
    }

    /**
     * The holder class is loaded on the first call, and the JVM runs its initializer once, so the
     * instance is created lazily without locking.
     */
    public static DatabaseManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Report error info
     */
    private void reportError(Context context, String method, int errorCode, String errorMsg,
                             Map<String, String> detailInfo) {
        // An empty task id makes reportErrorWithId fall back to the task id kept in
        // PreferenceStore.
        reportErrorWithTask(context, method, "", errorCode, errorMsg, detailInfo);
    }

    private void reportErrorWithTask(Context context, String method, String taskId, int errorCode,
                                     String errorMsg, Map<String, String> detailInfo) {
        // A caller's map is written into directly, so any class or method keys it holds are
        // overwritten; a null map is replaced with a new one.
        if (detailInfo == null) {
            detailInfo = new HashMap<>();
        }
        detailInfo.put("class", DatabaseManager.class.getName());
        detailInfo.put("method", method);
        DbUtil.reportErrorWithId(context, taskId, errorCode, errorMsg, detailInfo);
    }

    /**
     * Each call wraps the same helper in new DeviceInfoDao and EventDao objects; synchronized so
     * two threads cannot both create a helper.
     */
    private synchronized void initDaos(Context context) throws SQLException {
        if (helperRef == null) {
            DatabaseHelper helper = new DatabaseHelper(context);
            helperRef = new WeakReference<>(helper);
        }
        DatabaseHelper helper = helperRef.get();
        if (helper != null) {
            deviceDao = new DeviceInfoDao(helper);
            eventDao = new EventDao(helper);
        }
    }

    /**
     * Not synchronized itself because its only caller, getDeviceInfo, already holds the lock;
     * returns null when the query throws.
     */
    private List<DeviceInfo> queryDeviceInfos(Context context) {
        List<DeviceInfo> deviceInfos = null;
        try {
            initDaos(context);
            deviceInfos = deviceDao.queryLatestDeviceInfo();
        } catch (SQLException e) {
            Map<String, String> detailInfo = new HashMap<>();
            detailInfo.put("device", "device is null!!!");
            detailInfo.put("stackTrace", CallerInfo.getStackTrace(e));
            reportError(context, "getDeviceInfo", 1009, e.toString(), detailInfo);
        }
        return deviceInfos;
    }

    public synchronized long getEventSizeByType(Context context, String eventType) {
        long result;
        try {
            this.initDaos(context);
            result = eventDao.getEventSizeByType(eventType);

        } catch (SQLException e) {
            Map<String, String> detailInfo = new HashMap<>();
            detailInfo.put("type", eventType);
            detailInfo.put("stackTrace", CallerInfo.getStackTrace(e));
            reportError(context, "getEventSizeByType", 1009, e.toString(), detailInfo);
            // -1 marks failure so it cannot be confused with a real count of 0.
            result = -1L;
        }
        return result;
    }

    /**
     * @return The latest DeviceInfo, ordered by id DESC, limit 1
     */
    public synchronized DeviceInfo getDeviceInfo(Context context) {

        // Stays null both for an empty table and for a failed query, so callers cannot tell the
        // two apart.
        DeviceInfo deviceInfo = null;
        List<DeviceInfo> deviceInfos = queryDeviceInfos(context);
        if (deviceInfos != null && !deviceInfos.isEmpty()) {
            deviceInfo = deviceInfos.get(0);
        }
        return deviceInfo;
    }

    /**
     * Get Events
     *
     * @param eventSize The size of Events
     * @param type      event type
     * @return List of events, or null on failure
     */
    public synchronized List<Event> getTopEventsByType(Context context, Long eventSize, String type) {
        List<Event> events = null;
        try {
            this.initDaos(context);
            events = eventDao.getTopEventsByType(eventSize, type);
        } catch (SQLException e) {
            Map<String, String> detailInfo = new HashMap<>();
            detailInfo.put("piece", String.valueOf(eventSize));
            detailInfo.put("type", type);
            reportError(context, "getTopEventsByType", 1009, e.toString(), detailInfo);
        }
        return events;
    }

    /**
     * Start db size monitor
     */
    public void startDbMonitor(Context context, int size) {

        // Double-checked locking: only the first call creates the monitor, and the context and
        // size of later calls are ignored. A size of 0 or less keeps StorageConfig.MAX_DB_SIZE.
        if (monitor == null) {
            // Locks the manager itself, so creating the monitor waits for any synchronized DAO
            // call in progress.
            synchronized (this) {
                if (monitor == null) {
                    monitor = new DbSizeMonitor(context, size > 0 ? size : StorageConfig.MAX_DB_SIZE);
                }
            }
        }
    }

    /**
     * Delete top few events
     *
     * @param topEventSize The size of Events
     */
    public synchronized void deleteTopEvent(Context context, long topEventSize) {
        try {
            this.initDaos(context);
            eventDao.deleteTopEvent(topEventSize);
        } catch (SQLException e) {
            Map<String, String> detailInfo = new HashMap<>();
            detailInfo.put("stackTrace", CallerInfo.getStackTrace(e));
            // Error codes follow one pattern across this class: 1008 for failed writes, 1009 for
            // failed reads and 1010 for failed deletes.
            reportError(context, "deleteTopEvent", 1010, e.toString(), detailInfo);
        }
    }

    public synchronized boolean saveDevice(Context context, DeviceInfo deviceInfo) {
        boolean result = false;
        try {
            initDaos(context);
            DeviceInfo info = deviceDao.createDeviceInfo(deviceInfo);
            // Given how DeviceInfoDao.createDeviceInfo works, a device whose id is already stored
            // also counts as success.
            if (info != null) {
                result = true;
            }
        } catch (SQLException e) {
            Map<String, String> detailInfo = new HashMap<>();
            detailInfo.put("device", deviceInfo.toString());
            detailInfo.put("exception", e.toString());
            detailInfo.put("stackTrace", CallerInfo.getStackTrace(e));
            reportError(context, "saveDevice", 1008, e.toString(),
                             detailInfo);
        }
        return result;
    }

    public synchronized boolean updateDevice(Context context, DeviceInfo deviceInfo, long id) {
        boolean result = false;
        try {
            initDaos(context);
            int updateResult = deviceDao.updateDeviceInfo(deviceInfo, id);
            // An id with no matching row updates 0 rows and returns false without any report.
            if (updateResult > 0) {
                result = true;
            }
        } catch (SQLException e) {
            Map<String, String> detailInfo = new HashMap<>();
            detailInfo.put("device", deviceInfo.toString());
            detailInfo.put("exception", e.toString());
            detailInfo.put("stackTrace", CallerInfo.getStackTrace(e));
            reportError(context, "updateDevice", 1008, e.toString(), detailInfo);
        }
        return result;
    }

    public synchronized boolean saveEvent(Context context, Event event) {
        boolean result = false;
        try {
            initDaos(context);
            Event e = eventDao.saveEvent(event);
            if (e != null) {
                result = true;
            }
        } catch (SQLException e) {
            Map<String, String> detailInfo = new HashMap<>();
            detailInfo.put("event", event.toString());
            detailInfo.put("exception", e.toString());
            detailInfo.put("stackTrace", CallerInfo.getStackTrace(e));
            // The event's own task id tags the report, with the stored id used when it is empty.
            reportErrorWithTask(context, "saveEvent", event.getTaskId(), 1008,
                                e.toString(), detailInfo);
        }
        return result;
    }

    /**
     * @param events Uploaded events
     * @return true for delete success
     */
    public synchronized boolean deleteUploadedEvents(Context context, List<Event> events) {
        boolean result = false;
        try {
            initDaos(context);
            int size = eventDao.deleteUploadedEvents(events);
            // True only when at least one row was removed; a count of 0 returns false with no
            // report.
            if (size > 0) {
                result = true;
            }
        } catch (SQLException e) {
            Map<String, String> detailInfo = new HashMap<>();
            detailInfo.put("events", Arrays.toString(events.toArray()));
            detailInfo.put("stackTrace", CallerInfo.getStackTrace(e));
            reportError(context, "deleteUploadedEvents", 1010, e.toString(),
                             detailInfo);
        }
        return result;
    }

    public synchronized long getEventSize(Context context) {
        // Starts at -1 so a failed count returns -1, which DbSizeMonitor's arithmetic turns into
        // no deletion.
        long eventSize = -1;
        try {
            initDaos(context);
            eventSize = eventDao.getEventSize();
        } catch (SQLException e) {
            Map<String, String> detailInfo = new HashMap<>();
            detailInfo.put("stackTrace", CallerInfo.getStackTrace(e));
            reportError(context, "getEventSize", 1009, e.toString(), detailInfo);
        }
        return eventSize;
    }

    public synchronized boolean deleteEvent(Context context, Event event) {
        boolean result = false;
        try {
            initDaos(context);
            int size = eventDao.deleteEvent(event);
            if (size > 0) {
                result = true;
            }
        } catch (SQLException e) {
            Map<String, String> detailInfo = new HashMap<>();
            detailInfo.put("event", event.toString());
            detailInfo.put("stackTrace", CallerInfo.getStackTrace(e));
            reportError(context, "deleteUploadedEvents", 1010, e.toString(),
                             detailInfo);
        }
        return result;
    }

    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        private static final DatabaseManager instance = new DatabaseManager();
    }
}
