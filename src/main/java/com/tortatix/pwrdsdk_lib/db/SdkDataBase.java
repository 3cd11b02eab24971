package com.tortatix.pwrdsdk_lib.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The SDK's account database (pwrd_account.db).
 */
@Database(entities = {AccountInfo.class}, version = 1, exportSchema = false)
public abstract class SdkDataBase extends RoomDatabase {

    // Room generates this. It is the one DAO for the single account_info table.
    public abstract AccountDao accountDao();
}
