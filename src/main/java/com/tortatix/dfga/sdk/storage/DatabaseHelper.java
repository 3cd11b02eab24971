/*
 * Opens the SDK's SQLite file through OrmLite at schema version 4, creating each table in
 * StorageConfig.TABLES when the file is new and rebuilding the event and device tables when an
 * older schema is opened. Table failures are sent as error reports through DbUtil instead of being
 * thrown, and each table is created in its own try so one failure does not stop the rest.
 */
package com.tortatix.dfga.sdk.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

final class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private Context context;

    DatabaseHelper(Context context) {
        // The file name must match the one DbSizeMonitor watches; raising the version above 4
        // makes Android call onUpgrade for existing files.
        super(context, "dfga_sdk_db1.db", null, 4);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        for (Class table : StorageConfig.TABLES) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, table);
            } catch (Exception e) {
                Map<String, String> detailInfo = new HashMap<>();
                detailInfo.put("class", this.getClass().getName());
                detailInfo.put("method", "onCreate");
                detailInfo.put("table", table.getName());
                DbUtil.reportError(context, 2001, e.toString(), detailInfo);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion,
                          int newVersion) {

        // A file at version 3 gets both tables rebuilt; a file at version 1 is rebuilt the same
        // way and then has its NULL event types filled in after the event table copy.
        if (oldVersion < 4) {
            LogUtils.debug("DBHelper", "DfgaSDK onUpgrade database from:" + oldVersion + "to:" + newVersion);
            DbUtil.upgradeTable(context, sqLiteDatabase, connectionSource, Event.class, DbUtil.OperationType.ADD);
            DbUtil.upgradeTable(context, sqLiteDatabase, connectionSource, DeviceInfo.class, DbUtil.OperationType.ADD);
            if (oldVersion < 2) {
                DbUtil.fixNullEventTypes(context, sqLiteDatabase);
            }
        }
    }
}
