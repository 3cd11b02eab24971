/*
 * Stores login accounts in a Room database, with tokens encrypted by TokenCipher before every
 * insert or update and decrypted after each load. initDatabase builds the database and its DAO,
 * and every other database method goes through that DAO, so it must run first. Logins arrive
 * through saveLogin, updateLogin or a bulk importTokens. Loads are RxJava observables that query
 * on the io scheduler and deliver to the observer on the main thread. The singleton shares one DAO
 * across all the background threads its writes start.
 */
package com.tortatix.pwrdsdk_lib.db;

import android.content.Context;
import android.text.TextUtils;

import androidx.room.Room;

import com.tortatix.pwrdsdk_base.AppContextHolder;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_base.util.TokenCipher;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.bean.TokenList;
import com.tortatix.pwrdsdk_lib.utils.TimeUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the saved accounts in a Room database. Writes run on new threads and return at once, with
 * no ordering between calls; only importTokens signals completion (its onImported runs on the main
 * thread once the rows are readable).
 */
public class AccountDbManager {

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile AccountDbManager instance;

    /**
     * Room opens this file name in the app's database directory; a different name would open a
     * separate, empty database.
     */
    private final String dbName = "pwrd_account.db";

    /**
     * Written only by the background thread in getLatestAccount, holding the oldest row with its
     * token decrypted; stays null until that thread has found five or more rows.
     */
    AccountInfo latestAccount;

    private SdkDataBase database;

    /**
     * Null until initDatabase runs; every background thread and observable in this class
     * dereferences it.
     */
    private AccountDao accountDao;

    /**
     * The second null check inside the lock stops two threads that both saw null from building two
     * managers.
     */
    public static AccountDbManager getInstance() {
        if (instance == null) {
            synchronized (AccountDbManager.class) {
                if (instance == null) {
                    instance = new AccountDbManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sorts the caller's list in place, newest lastLoginTime first, and returns its first element;
     * an empty list throws IndexOutOfBoundsException.
     */
    public AccountInfo pickLatestAccount(List<AccountInfo> accounts) {
        // 排一下序
        sortByLastLogin(accounts);
        return accounts.get(0);
    }

    /**
     * Builds the row on the calling thread, then on a new thread updates the stored row with the
     * same uid or inserts a new one; a null or empty uid is only logged.
     */
    public void saveLogin(LoginBean data) {

        if (data == null || TextUtils.isEmpty(data.getUid())) {
            FileLogger.error("DBManager loginInsert data null or uid is empty");
            return;
        }

        // 封装对象准备入库
        final AccountInfo account = new AccountInfo();
        account.setUid(data.getUid());
        account.setToken(data.getToken());
        account.setName(data.getUsername() == null ? "" : data.getUsername());
        account.setAvatar(data.getAvatar() == null ? "" : data.getAvatar());
        account.setType(data.getLoginType());
        account.setLastLoginTime(TimeUtils.currentTime());
        account.setCreateTime(data.getCreateTime());

        new Thread(new Runnable() {
            @Override
            public void run() {
                // 根据uid查一下用户
                AccountInfo accountInfo = accountDao.findByUid(account.getUid());
                if (accountInfo != null) {
                    // 本地数据库已经有用户账号, 直接更新
                    account.setId(accountInfo.getId());
                    account.setLoginCount(accountInfo.getLoginCount() + 1);
                    // The token is encrypted only here, just before the write, so account holds
                    // the plain token until this point.
                    account.setToken(TokenCipher.encrypt(account.getToken()));
                    accountDao.update(account);
                } else {
                    // 先查当前列表是否超过4个, 超过4个,则最久未登录的账号剔除
                    if (accountDao.listAccounts().size() >= 5){
                        // 说明现在已经满数量了, 先把其中登录最久的账户删除, 再添加
                        accountDao.delete(accountDao.findOldestAccount());
                    }

                    // 根据uid查不到, 直接插入
                    account.setLoginCount(1);
                    account.setToken(TokenCipher.encrypt(account.getToken()));
                    accountDao.insert(account);
                }
            }
        }).start();
    }

    /**
     * Inserts every token as a new row in one insertAll call on a new thread, without the five-row
     * eviction saveLogin applies. A uid of 1024 is stored as the string "1024"; lastLoginTime and
     * loginCount come from the list rather than being reset, and createTime is not set.
     */
    public void importTokens(TokenList tokenList, Runnable onImported) {
        final List<AccountInfo> accounts = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (TokenList.Token tokenTmp : tokenList.getTokens()) {
                    AccountInfo account = new AccountInfo();
                    account.setUid(Integer.toString(tokenTmp.getUid()));
                    account.setToken(TokenCipher.encrypt(tokenTmp.getToken()));
                    account.setName(tokenTmp.getUsername() == null ? "" : tokenTmp.getUsername());
                    account.setAvatar(tokenTmp.getAvatar() == null ? "" : tokenTmp.getAvatar());
                    account.setLastLoginTime(tokenTmp.getLastLoginTime());
                    account.setLoginCount(tokenTmp.getLoginCount());
                    account.setType(tokenTmp.getLoginType());
                    accounts.add(account);
                }

                // If insertAll throws, the thread ends and onImported is never posted.
                accountDao.insertAll(accounts);
                // Runs on the main thread once the rows are readable.
                if (onImported != null) {
                    AndroidSchedulers.mainThread().scheduleDirect(onImported);
                }
            }
        }).start();
    }

    /**
     * Deletes the given row on a new thread; the call returns before the delete runs.
     */
    public void removeAccount(final AccountInfo account) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                accountDao.delete(account);
            }
        }).start();
    }

    /**
     * Queries listAccountsForLoad on the io scheduler, decrypts the token in each returned object,
     * then emits the list once and completes. The observer receives it on the main thread, holding
     * plain tokens.
     */
    public void loadAccounts(Observer<List<AccountInfo>> observer) {
        Observable.create(new ObservableOnSubscribe<List<AccountInfo>>() {

            @Override
            public void subscribe(ObservableEmitter<List<AccountInfo>> emitter) throws Exception {
                List<AccountInfo> accountList = accountDao.listAccountsForLoad();
                // 将每个账号中的token解密
                for (int i = 0; i < accountList.size(); i++){
                    AccountInfo account = accountList.get(i);
                    account.setToken(TokenCipher.decrypt(account.getToken()));
                }
                emitter.onNext(accountList);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }


    public void removeAccountByUid(final String uid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A uid with no stored row has nothing to delete.
                AccountInfo accountInfo = accountDao.findByUid(uid);
                if (accountInfo != null) {
                    accountDao.delete(accountInfo);
                }
            }
        }).start();
    }

    /**
     * The application context keeps the database from holding on to an Activity.
     */
    public void initDatabase() {
        Context context = AppContextHolder.getContext().getApplicationContext();
        database = Room.databaseBuilder(context, SdkDataBase.class, dbName).build();
        accountDao = database.accountDao();
    }

    public void updateLogin(final LoginBean data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Overwrites the stored row for this uid but leaves loginCount unchanged, unlike
                // saveLogin. A uid with no stored row is left as it is.
                AccountInfo accountInfo = accountDao.findByUid(data.getUid());
                if (accountInfo == null) {
                    return;
                }
                accountInfo.setUid(data.getUid());
                // The stored id is kept, so update rewrites that row; the token is encrypted
                // afresh from the plain value in data, and createTime is replaced by data's.
                accountInfo.setToken(TokenCipher.encrypt(data.getToken()));
                accountInfo.setName(data.getUsername() == null ? "" : data.getUsername());
                accountInfo.setAvatar(data.getAvatar() == null ? "" : data.getAvatar());
                accountInfo.setType(data.getLoginType());
                accountInfo.setLastLoginTime(TimeUtils.currentTime());
                accountInfo.setCreateTime(data.getCreateTime());
                accountDao.update(accountInfo);
            }
        }).start();

    }

    /**
     * Works like loadAccounts except that it reads listAllAccounts.
     */
    public void loadAllAccounts(Observer<List<AccountInfo>> observer) {
        Observable.create(new ObservableOnSubscribe<List<AccountInfo>>() {

            @Override
            public void subscribe(ObservableEmitter<List<AccountInfo>> emitter) throws Exception {
                List<AccountInfo> accountList = accountDao.listAllAccounts();
                // 顺便将token解密
                for (int i = 0; i < accountList.size(); i++){
                    AccountInfo account = accountList.get(i);
                    account.setToken(TokenCipher.decrypt(account.getToken()));
                }

                emitter.onNext(accountList);
                emitter.onComplete();

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * Orders by lastLoginTime, newest first; Collections.sort is stable, so rows with equal times
     * keep their input order. Times 100, 300 and 200 sort to 300, 200, 100.
     */
    public void sortByLastLogin(List<AccountInfo> accounts) {
        Collections.sort(accounts, new Comparator<AccountInfo>() {
            @Override
            public int compare(AccountInfo o1, AccountInfo o2) {
                if (o1.getLastLoginTime() > o2.getLastLoginTime())
                    return -1;
                else if (o1.getLastLoginTime() < o2.getLastLoginTime())
                    return 1;
                else
                    return 0;
            }
        });
    }

    /**
     * Deletes the rows listClearableAccounts returns one at a time, on a single new thread.
     */
    public void clearAccounts() {
        new Thread(new Runnable() {
            public void run() {
                List<AccountInfo> accountList = accountDao.listClearableAccounts();

                for (int i = 0; i < accountList.size(); i++) {
                    accountDao.delete(accountList.get(i));
                }
            }
        }).start();
    }


    /**
     * Returns latestAccount as it stands at call time. The thread started here changes the field
     * only when five or more rows are listed, so its result is seen by a later call, not this one.
     */
    public AccountInfo getLatestAccount() {
        new Thread(new Runnable() {
            public void run() {
                // 账号数量已满时, 记下最久未登录的账号
                if (accountDao.listAccounts().size() >= 5){
                    AccountInfo oldestAccount = accountDao.findOldestAccount();
                    oldestAccount.setToken(TokenCipher.decrypt(oldestAccount.getToken()));
                    latestAccount = oldestAccount;
                }
            }
        }).start();
        return latestAccount;
    }
}
