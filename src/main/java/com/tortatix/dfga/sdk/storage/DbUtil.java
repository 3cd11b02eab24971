/*
 * Holds the storage package's static helpers for schema upgrades and error reporting. upgradeTable
 * rebuilds a table inside one transaction by renaming it, creating the current OrmLite definition,
 * copying the columns chosen by OperationType and dropping the renamed copy, while
 * fixNullEventTypes repairs one column of data. Their failure paths, like the other classes'
 * reports, end in reportErrorWithId, which sends the error through EventSender under a task id.
 */
package com.tortatix.dfga.sdk.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.misc.JavaxPersistence;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;
import com.tortatix.dfga.sdk.event.EventSender;
import com.tortatix.dfga.sdk.manager.PreferenceStore;
import com.tortatix.dfga.sdk.util.LogUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class DbUtil {

    public enum OperationType {
        ADD, DELETE
    }

    private static <T> String getTableName(Class<T> table) {
        String tableName;
        DatabaseTable databaseTable = table.getAnnotation(DatabaseTable.class);
        if (databaseTable == null || databaseTable.tableName() == null || databaseTable.tableName().length() <= 0) {
            tableName = JavaxPersistence.getEntityName(table);
            if (tableName == null) {
                tableName = table.getSimpleName().toLowerCase();
            }
        } else {
            tableName = databaseTable.tableName();
        }

        return tableName;
    }

    static void reportError(Context context, int errorCode, String errorMsg, Map<String, String> detailInfo) {
        reportErrorWithId(context, "", errorCode, errorMsg, detailInfo);
    }

    static void fixNullEventTypes(Context context, SQLiteDatabase db) {
        // Runs as one transaction: endTransaction commits only if setTransactionSuccessful was
        // reached, so a failure leaves every row as it was.
        db.beginTransaction();
        try {
            // Only rows whose type is NULL change; rows with a type are left alone.
            db.execSQL("update event set type = '1' where type is NULL;");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, String> detailInfo = new HashMap();
            detailInfo.put("class", DbUtil.class.getName());
            detailInfo.put("method", "upgradeFromV1_2_0");
            reportError(context, 2002,  e.toString(), detailInfo);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Recreate a table from its current definition and copy the existing rows into it
     * @param db SQLiteDatabase
     * @param connectionSource ConnectionSource
     * @param table Table<T>
     */
    static <T> void upgradeTable(
            Context context, SQLiteDatabase db, ConnectionSource connectionSource, Class<T> table,
                    OperationType operationType) {
        String tableName = getTableName(table);
        // One transaction covers rename, create, copy and drop; any exception skips
        // setTransactionSuccessful, so endTransaction rolls back and the original table keeps its
        // name and rows.
        db.beginTransaction();
        // 1. Rename old table
        try {
            String oldTable =  tableName + "_temp";
            db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + oldTable);
            // 2. Create new table
            try {
                List<String> sql = TableUtils.getCreateTableStatements(connectionSource, table);
                // Only the first generated statement is executed; if that throws, OrmLite's
                // createTable is tried instead.
                db.execSQL(sql.get(0));
            } catch (Exception e1) {
                e1.printStackTrace();
                TableUtils.createTable(connectionSource, table);
            }

            // 3. Transfer all data to new table
            String fields;
            // ADD reads the old table's columns, so each of them must still exist in the new table
            // and added columns take their defaults; DELETE reads the new table's columns, which
            // must all exist in the old one.
            if (operationType == OperationType.ADD) {
                fields = Arrays.toString(getColumnNames(db, oldTable)).replace("[", "");
            } else if (operationType == OperationType.DELETE) {
                fields = Arrays.toString(getColumnNames(db, tableName)).replace("[", "");
            } else {
                // A null operationType ends up here; the exception is caught below and the upgrade
                // rolls back.
                throw new IllegalArgumentException("OPERATION_TYPE error");
            }
            // Arrays.toString yields "[id, name]", and stripping both brackets leaves "id, name",
            // giving INSERT INTO t (id, name)  SELECT id, name FROM t_temp.
            fields = fields.replace("]", "");
            String sql = "INSERT INTO " + tableName + " (" + fields + ")  SELECT " + fields
                    + " FROM " + oldTable;

            db.execSQL(sql);

            // 4. Delete old table
            db.execSQL("DROP TABLE IF EXISTS " + oldTable);
            db.setTransactionSuccessful();
        }  catch (Exception e) {
            e.printStackTrace();
            Map<String, String> detailInfo = new HashMap<>();
            detailInfo.put("class", DbUtil.class.getName());
            detailInfo.put("method", "upgradeTable");
            reportError(context, 2002,  e.toString(), detailInfo);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Report error situation
     *
     * @param context     Context
     * @param taskId      the task id, or empty to use the stored one
     * @param code        error code
     * @param errorMsg    the message of error
     * @param detailInfo  the error info
     */
    static void reportErrorWithId(Context context, String taskId, int code, String errorMsg,
                                          Map<String, String> detailInfo) {
        LogUtils.info("DatabaseUtil", "code = " + code + ", errorMsg = " + errorMsg);
        String tid;
        // An empty or null taskId is replaced by the stored task id; either value must parse as an
        // int, or Integer.parseInt throws out of this method.
        if (TextUtils.isEmpty(taskId)) {
            tid = "" + PreferenceStore.getTaskId(context);
        } else {
            tid = taskId;
        }
        EventSender.getInstance().sendEvent(
                context, Integer.parseInt(tid),  String.valueOf(code), errorMsg, detailInfo);
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private static String[] getColumnNames(SQLiteDatabase db, String tableName) {
        String[] columnNames = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex("name");
                // Returns null when the name field is missing or the query throws.
                if (columnIndex == -1)
                    return null;

                int index = 0;
                columnNames = new String[cursor.getCount()];
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
                    columnNames[index++] = cursor.getString(columnIndex);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return columnNames;
    }
}
