package com.tortatix.pwrdsdk_lib.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Synchronous queries; AccountDbManager runs them off the main thread. listAccountsForLoad (and
 * listAllAccounts) gives the five newest by last login, newest first; listAccounts (and
 * listClearableAccounts) gives every row in no set order.
 */
@Dao
public interface AccountDao {

    /**
     * Null when no row has this uid.
     */
    @Query("SELECT * FROM account_info WHERE uid = :uid LIMIT 1")
    AccountInfo findByUid(String uid);

    /**
     * Leave id at 0 so that Room assigns the next generated id.
     */
    @Insert
    void insert(AccountInfo accountInfo);

    @Insert
    void insertAll(List<AccountInfo> accountInfos);

    @Update
    void update(AccountInfo accountInfo);

    @Delete
    void delete(AccountInfo accountInfo);

    /**
     * There is no ORDER BY, so the row order is whatever SQLite returns.
     */
    @Query("SELECT * FROM account_info")
    List<AccountInfo> listAccounts();

    /**
     * Null on an empty table. When times are equal, any one of those rows may come back.
     */
    @Query("SELECT * FROM account_info ORDER BY lastLoginTime ASC LIMIT 1")
    AccountInfo findOldestAccount();

    /**
     * Returns fewer than five rows on a small table. Ties on lastLoginTime have no set order.
     */
    @Query("SELECT * FROM account_info ORDER BY lastLoginTime DESC LIMIT 5")
    List<AccountInfo> listAccountsForLoad();

    default List<AccountInfo> listAllAccounts() {
        return listAccountsForLoad();
    }

    default List<AccountInfo> listClearableAccounts() {
        return listAccounts();
    }
}
