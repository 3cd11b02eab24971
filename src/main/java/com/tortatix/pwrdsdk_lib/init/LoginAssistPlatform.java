/*
 * Drives the SDK login flow and the bookkeeping that follows it. loginByPwrdView loads stored
 * accounts and then resumes the newest one through a token login, opens the token page, or asks
 * the server for tokens tied to the device id. getDeviceTokens turns the same account data into
 * DeviceToken lists for the caller. A successful login goes through handleLoginSuccess, which
 * updates PwrdSessionState and the account database, records analytics, notifies the login
 * callback and then syncs logged events. Those events are kept as a JSON list of event names in
 * the cache file LoggedEvents, and screens are opened as ActivityLogin intents that name the
 * fragment to show.
 */
package com.tortatix.pwrdsdk_lib.init;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortatix.gateway.gwsdk_library.GWSdkPlatform;
import com.tortatix.pwrdsdk_base.AppContextHolder;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.PwrdSDKPlatform;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;
import com.tortatix.pwrdsdk_lib.api.ApiServiceManager;
import com.tortatix.pwrdsdk_lib.observer.PrivacyStateObserver;
import com.tortatix.pwrdsdk_lib.observer.base.SilentObserver;
import com.tortatix.pwrdsdk_lib.observer.base.DataObserver;
import com.tortatix.pwrdsdk_lib.bean.DeviceToken;
import com.tortatix.pwrdsdk_lib.bean.EventLogGetBean;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.bean.TokenList;
import com.tortatix.pwrdsdk_lib.db.AccountDbManager;
import com.tortatix.pwrdsdk_lib.db.AccountInfo;
import com.tortatix.pwrdsdk_lib.record.DfgaRecorder;
import com.tortatix.pwrdsdk_lib.ui.ActivityLogin;
import com.tortatix.pwrdsdk_lib.ui.FragmentAccountRecovery;
import com.tortatix.pwrdsdk_lib.ui.FragmentBindHint;
import com.tortatix.pwrdsdk_lib.ui.FragmentLogin;
import com.tortatix.pwrdsdk_lib.ui.FragmentPrivacyPolicy;
import com.tortatix.pwrdsdk_lib.ui.FragmentTokenErrorUI;
import com.tortatix.pwrdsdk_lib.ui.FragmentTokenLogin;
import com.tortatix.pwrdsdk_lib.utils.AccountUtils;
import com.tortatix.pwrdsdk_lib.utils.DeviceInfoUtils;
import com.tortatix.pwrdsdk_lib.utils.FileUtils;
import com.tortatix.pwrdsdk_lib.utils.LoginTypeUtils;
import com.tortatix.pwrdsdk_lib.utils.TimeUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录功能
 */
public class LoginAssistPlatform {

    /**
     * Entry point of the login view flow: the list of stored accounts decides which screen or
     * request follows. A database error is reported to the session's login callback as code 201
     * "db_error" with the current login method.
     */
    public static void loginByPwrdView(Context context) {
        AccountDbManager.getInstance().loadAccounts(new Observer<List<AccountInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<AccountInfo> accountDbList) {
                FileLogger.debug("DB Info：" + accountDbList.toString());
                // loginWithLocalAccounts chooses between a token login, the token page and a
                // server token lookup, depending on the list and the account lock.
                loginWithLocalAccounts(accountDbList, context);
            }

            @Override
            public void onError(Throwable e) {
                FileLogger.error("loginByPwrdViewInternal:" + e.getMessage());
                // The login callback is optional session state, so it is null-checked before each
                // use here and in handleLoginSuccess.
                if (PwrdSessionState.getInstance().getLoginCallback() != null) {
                    PwrdSessionState.getInstance().getLoginCallback().onLoginFail(201, "db_error",
                            PwrdSessionState.getInstance().getLoginMethod());
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Lists the device's accounts for the caller: local rows when the database has any, otherwise
     * the server's tokens for this device id. onGetFail is reached only when the database load
     * fails; a server error still ends in onGetSuccess.
     */
    public static void getDeviceTokens(Context context, IPwrdSdkAPICallback.IPwrdGetDeviceTokenCallback callback) {
        AccountDbManager.getInstance().loadAllAccounts(new Observer<List<AccountInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<AccountInfo> accountDbList) {
                FileLogger.debug("数据库数据：" + accountDbList.toString());
                fetchDeviceTokens(accountDbList, callback, context);
            }

            @Override
            public void onError(Throwable e) {
                FileLogger.debug("---LoginAssistPlatform---getDeviceTokens:" + e.getMessage());
                callback.onGetFail();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Order matters here. The latest stored account is read before saveLogin writes the new login,
     * so the token deleted on the server is the one stored before this login. After storing, the
     * method switches off the bind hint and records analytics, with new-account events only when
     * getIsNewCreate() is 1. It then passes the uid to the gateway SDK, gives the login callback
     * the uid, token and login method, and finally syncs the cached logged events with the new
     * credentials.
     */
    public static void handleLoginSuccess(Context context, LoginBean loginBean) {
        PwrdSessionState.getInstance().saveUserInfo(loginBean);

        // Null when no account has been stored yet; in that case no server token is deleted.
        AccountInfo accountInfo = AccountDbManager.getInstance().getLatestAccount();
        if (accountInfo != null) {
            deleteToken(context.getApplicationContext(), accountInfo);
        }

        AccountDbManager.getInstance().saveLogin(loginBean);
        AccountUtils.setBindHintEnabled(context, false);
        if (loginBean.getIsNewCreate() == 1) {
            DfgaRecorder.recordNewLogin(loginBean.getUid());
            DfgaRecorder.recordNewLogin(context, loginBean.getUid());
        }
        DfgaRecorder.recordLogin(loginBean.getUid());
        DfgaRecorder.recordLoginSdk(context, loginBean.getUid());

        GWSdkPlatform.getInstance().loginSuccessConsume(context, loginBean.getUid());

        if (PwrdSessionState.getInstance().getLoginCallback() != null) {
            PwrdSessionState.getInstance().getLoginCallback().onLoginSuccess(loginBean.getUid(), loginBean.getToken(),
                    PwrdSessionState.getInstance().getLoginMethod());
        }
        // The file read and the upload run asynchronously, so they are given the application
        // context rather than the caller's.
        reportLoggedEvents(context.getApplicationContext(), loginBean.getUid(), loginBean.getToken());
    }

    /**
     * Asks the server to delete a stored token without waiting for the answer; the SilentObserver
     * only logs the outcome, so a failure does not stop the login that called it.
     */
    private static void deleteToken(Context context, AccountInfo accountDb) {
        ApiServiceManager.deleteTokenAsync(context, accountDb.getToken(), accountDb.getUid(), new SilentObserver<Object>(context) {
            @Override
            protected void onSuccess(Object data) {
                FileLogger.debug("---LoginAssistPlatform---tokenDeleteNoLoading onSuccess");
            }

            @Override
            protected void onError(int code, String msg) {
                FileLogger.error("---LoginAssistPlatform---tokenDeleteNoLoading error: code:" + code + "errorMsg:" + msg);
            }

            @Override
            protected String getTag() {
                return context.toString();
            }
        });
    }

    /**
     * The observer is given only the context, so the listener travels through PwrdSessionState and
     * must be set before the request is sent.
     */
    public static void showPrivacyPolicy(final Context context, final FragmentPrivacyPolicy.OnPrivacyStateListener privacyStateListener) {
        PwrdSessionState.getInstance().setPrivacyStateListener(privacyStateListener);
        ApiServiceManager.getPrivacyState(context, new PrivacyStateObserver(context));
    }

    /**
     * Reads the cached list of already-logged event names and uploads it with the new credentials.
     * The existence check runs on the calling thread, the read runs on an io thread, and the
     * result comes back on the main thread. A missing file, empty text or read error all lead to
     * an upload with an empty string, which uploadLoggedEvents sends as "[]".
     */
    private static void reportLoggedEvents(final Context context, final String uid, final String token) {
        File file = new File(context.getCacheDir(), "LoggedEvents");
        if (file.exists()) {
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    File file = new File(context.getCacheDir(), "LoggedEvents");
                    String loggedJson = FileUtils.readText(file);
                    FileLogger.debug("---LoginAssistPlatform---loggedJson = " + loggedJson);
                    emitter.onNext(loggedJson);
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(String loggedEvents) {
                    FileLogger.debug("---LoginAssistPlatform---onNext : " + loggedEvents);
                    // TextUtils.isEmpty also treats null as empty, so a null read result becomes
                    // the same empty upload as an empty file.
                    if (!TextUtils.isEmpty(loggedEvents)) {
                        uploadLoggedEvents(context, uid, token, loggedEvents);
                    } else {
                        uploadLoggedEvents(context, uid, token, "");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    FileLogger.error("---LoginAssistPlatform---onError : " + e.getMessage());
                    uploadLoggedEvents(context, uid, token, "");
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            uploadLoggedEvents(context, uid, token, "");
        }
    }

    /**
     * Resumes a stored account with its token. On error, code 20001 opens FragmentTokenErrorUI
     * with the account's login type under "login_type", and any other code opens the token login
     * page. Both error cases record a login failure labelled "token" with "code:message". On
     * success the returned LoginBean goes to handleLoginBean.
     */
    private static void tokenLogin(final Context context, String token, String uid, final int platformType) {
        ApiServiceManager.tokenLogin(context, token, uid, new DataObserver(context) {
            @Override
            protected String getTag() {
                return mContext.toString();
            }

            @Override
            protected void onSuccess(Object data) {
                handleLoginBean((LoginBean) data);
            }

            @Override
            protected void onError(int code, String errorMsg) {
                FileLogger.error("---DataObserver---auth tokenLogin fail: code:" + code + "  errorMsg" + errorMsg);
                Intent intent;
                if (code == 20001) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("login_type", platformType);
                    intent = ActivityLogin.getIntent(mContext, FragmentTokenErrorUI.class, bundle);
                } else {
                    intent = ActivityLogin.getIntent(mContext, FragmentTokenLogin.class, null);
                }
                mContext.startActivity(intent);
                String loginTypeName = LoginTypeUtils.getLoginTypeName(platformType);
                DfgaRecorder.recordLoginFail(mContext, loginTypeName, "token", code + ":" + errorMsg);
            }

            // There are three outcomes. A bean with getClientDeleted() equal to 1 goes to account
            // recovery and returns early, so no success is recorded. A guest (login type 0) under
            // the open bind logic, with the hint still enabled and an account older than the
            // threshold, gets the bind hint page. Every other bean completes through
            // handleLoginSuccess.
            protected void handleLoginBean(final LoginBean bean) {
                if (bean.getClientDeleted() == 1) {
                    startAccountRecovery(mContext, bean);
                    return;
                }
                // Guest accounts older than three days are offered the bind hint page
                if (bean.getUseOpenBindLogic() == 1 && bean.getLoginType() == 0
                        && AccountUtils.isBindHintEnabled(mContext)
                        && TimeUtils.now() - bean.getCreateTime() > 3 * 24 * 60 * 60L) {
                    // The threshold is 3*24*60*60 = 259200, compared against now minus creation
                    // time, so both values must share a unit. In seconds, an account created
                    // 259201 earlier qualifies and one created exactly 259200 earlier does not.
                    // This path stores the account with updateLogin rather than saveLogin and does
                    // not invoke the login callback. It turns the hint off, so later token logins
                    // skip this branch while the hint stays off.
                    PwrdSessionState.getInstance().saveUserInfo(bean);
                    AccountDbManager.getInstance().updateLogin(bean);
                    AccountUtils.setBindHintEnabled(mContext, false);

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("bind_hint_loginbean", bean);
                    Intent intent = ActivityLogin.getIntent(mContext, FragmentBindHint.class, bundle);
                    mContext.startActivity(intent);
                } else {
                    handleLoginSuccess(mContext, bean);
                }

                // Recorded on both the bind hint path and the handleLoginSuccess path, after that
                // screen or callback has been triggered.
                String loginTypeName = LoginTypeUtils.getLoginTypeName(platformType);
                DfgaRecorder.recordLoginSuccess(mContext, loginTypeName, bean.getUid(), "token");
            }
        }, false);
    }

    /**
     * Replaces every stored account with the new guest login and clears the in-memory user info.
     * The game is told through the logout callback with NEW_GUEST, not through the login callback.
     * New-account analytics are recorded unconditionally here, whereas handleLoginSuccess checks
     * getIsNewCreate().
     */
    public static void loginAsNewGuest(Context context, LoginBean loginBean) {
        AccountDbManager.getInstance().clearAccounts();
        AccountDbManager.getInstance().saveLogin(loginBean);
        AccountUtils.setBindHintEnabled(context, false);
        PwrdSessionState.getInstance().clearUserInfo();

        DfgaRecorder.recordNewLogin(loginBean.getUid());
        DfgaRecorder.recordNewLogin(context, loginBean.getUid());

        if (PwrdSessionState.getInstance().getLogoutCallback() != null) {
            PwrdSessionState.getInstance().getLogoutCallback().onLogoutSuccess(PwrdSDKPlatform.LOGOUT_METHOD.NEW_GUEST);
        }
    }

    /**
     * Overwrites the LoggedEvents cache file with the given JSON (the append flag is false) on a
     * new plain thread, so the caller is not held up; nothing reports when the write finishes.
     */
    private static void updateLoggedEvents(final Context context, final String loggedEvents) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileLogger.debug("---LoginAssistPlatform---updateLoggedEvents loggedEvents " + loggedEvents);
                File file = new File(context.getCacheDir(), "LoggedEvents");
                FileUtils.writeTextToFile(file, loggedEvents, false);
            }
        }).start();
    }

    /**
     * Sends the known event names and receives the events the server reports as not yet logged.
     * Each such event with a non-empty name is recorded to both analytics recorders, and its name
     * is appended to the previous list. The merged JSON then replaces the file. Example: with
     * ["a"] in the file and the server returning unlogged "b" and "c", b and c are recorded and
     * ["a","b","c"] is written. When the server returns no unlogged events, the file is left as it
     * was.
     */
    private static void uploadLoggedEvents(final Context context, final String uid, final String token, final String loggedEvents) {
        // An empty input is sent as the JSON empty array "[]", while the original string, possibly
        // empty, is kept for the merge in handleEventLog.
        ApiServiceManager.getEventLog(context, uid, token, TextUtils.isEmpty(loggedEvents) ? "[]" : loggedEvents, new SilentObserver(context) {
            @Override
            protected String getTag() {
                return context.toString();
            }

            @Override
            protected void onSuccess(Object data) {
                handleEventLog((EventLogGetBean) data);
            }

            @Override
            protected void onError(int code, String errorMsg) {
                FileLogger.error("---GameObserver---onError " + code + " : " + errorMsg);
            }

            protected void handleEventLog(final EventLogGetBean eventLogGetBean) {
                if (eventLogGetBean != null) {
                    FileLogger.debug("---GameObserver---onSuccess : " + eventLogGetBean);
                    if (eventLogGetBean.getEventsUnLogged() != null && eventLogGetBean.getEventsUnLogged().size() > 0) {
                        List<String> loggedList = new ArrayList<>();

                        if (!TextUtils.isEmpty(loggedEvents)) {
                            // Parses the previously uploaded string as a JSON array of strings; a
                            // null or empty result adds nothing to the merged list.
                            List<String> list = new Gson().fromJson(loggedEvents, new TypeToken<List<String>>() {
                            }.getType());
                            if (list != null && list.size() > 0) {
                                loggedList.addAll(list);
                            }
                        }

                        List<EventLogGetBean.UnLoggedEvent> eventsUnLogged = eventLogGetBean.getEventsUnLogged();
                        for (EventLogGetBean.UnLoggedEvent unLoggedEvent : eventsUnLogged) {
                            if (unLoggedEvent != null && !TextUtils.isEmpty(unLoggedEvent.getEventName())) {
                                DfgaRecorder.recordEvent(context, unLoggedEvent.getEventName(), unLoggedEvent.getEventValue());
                                DfgaRecorder.recordGameEvent(unLoggedEvent.getEventName(), unLoggedEvent.getEventValueForRecord());
                                loggedList.add(unLoggedEvent.getEventName());
                            }
                        }

                        String jsonList = new Gson().toJson(loggedList);
                        updateLoggedEvents(context, jsonList);
                    }
                }
            }
        });
    }

    /**
     * With stored accounts, an account lock reported by AccountUtils opens the token page;
     * otherwise the newest account is picked and logged in by token. With no stored accounts, the
     * server is asked for this device id's tokens. If tokens come back, they are imported and then
     * the token page opens. If none come back, or the request fails, the full login page opens.
     */
    private static void loginWithLocalAccounts(List<AccountInfo> accountDbList, Context context) {
        if (accountDbList.size() > 0) {
            if (AccountUtils.isAccountLocked(AppContextHolder.getContext())) {
                context.startActivity(ActivityLogin.getIntent(context, FragmentTokenLogin.class, null));
            } else {
                AccountInfo accountDb = AccountDbManager.getInstance().pickLatestAccount(accountDbList);
                tokenLogin(context, accountDb.getToken(), accountDb.getUid(), accountDb.getType());
            }
        } else {
            ApiServiceManager.getTokenList(context, DeviceInfoUtils.getDeviceId(context), new DataObserver(context) {
                @Override
                protected String getTag() {
                    return context.toString();
                }

                @Override
                protected void onSuccess(Object data) {
                    handleTokenList((TokenList) data);
                }

                @Override
                protected void onError(int code, String errorMsg) {
                    FileLogger.error("pull token list form server:" + errorMsg);
                    Intent intent = ActivityLogin.getIntent(context, FragmentLogin.class, null);
                    context.startActivity(intent);
                }

                protected void handleTokenList(TokenList tokenList) {
                    if (tokenList.getTokens() != null && tokenList.getTokens().size() > 0) {
                        // The token page reads the imported rows, so it opens once they are stored.
                        AccountDbManager.getInstance().importTokens(tokenList, new Runnable() {
                            @Override
                            public void run() {
                                context.startActivity(ActivityLogin.getIntent(context, FragmentTokenLogin.class, null));
                            }
                        });
                    } else {
                        context.startActivity(ActivityLogin.getIntent(context, FragmentLogin.class, null));
                    }
                }
            });
        }
    }

    /**
     * Maps each account to a DeviceToken. Type 0 becomes "ge" with an empty third type; any other
     * type becomes "third" with the name from LoginTypeUtils.getThirdTypeName. Null names and
     * avatars become "". Example: an account of type 0 with a null name yields type "ge",
     * thirdType "" and username "".
     */
    private static void fetchDeviceTokens(final List<AccountInfo> accountDbList, final IPwrdSdkAPICallback.IPwrdGetDeviceTokenCallback callback,
                                          final Context context) {
        final List<DeviceToken> deviceTokenList = new ArrayList<>();
        if (accountDbList.size() > 0) {
            for (AccountInfo accountInfo : accountDbList) {
                DeviceToken deviceToken = new DeviceToken();
                deviceToken.setUid(accountInfo.getUid());
                deviceToken.setToken(accountInfo.getToken());
                deviceToken.setLastLoginTime(accountInfo.getLastLoginTime());
                deviceToken.setLoginCount(accountInfo.getLoginCount());
                deviceToken.setUsername(accountInfo.getName() == null ? "" : accountInfo.getName());
                deviceToken.setAvatar(accountInfo.getAvatar() == null ? "" : accountInfo.getAvatar());
                String thirdType = "";
                if (accountInfo.getType() == 0) {
                    deviceToken.setType("ge");
                } else {
                    deviceToken.setType("third");
                    thirdType = LoginTypeUtils.getThirdTypeName(accountInfo.getType());
                }
                deviceToken.setThirdType(thirdType);
                deviceTokenList.add(deviceToken);
            }
            // Local rows are returned within the database callback, with no server call.
            callback.onGetSuccess(deviceTokenList);
        } else {
            ApiServiceManager.getTokenList(context, DeviceInfoUtils.getDeviceId(context), new DataObserver(context) {
                @Override
                protected String getTag() {
                    return context.toString();
                }

                @Override
                protected void onSuccess(Object data) {
                    handleTokenList((TokenList) data);
                }

                @Override
                protected void onError(int code, String errorMsg) {
                    FileLogger.error("pull token list form server:" + errorMsg);
                    // A failed server request still reports success, with the list that is empty
                    // at this point.
                    callback.onGetSuccess(deviceTokenList);
                }

                protected void handleTokenList(TokenList tokenList) {
                    FileLogger.error(tokenList.toString());
                    String thirdType;
                    if (tokenList.getTokens() != null && tokenList.getTokens().size() > 0) {
                        // No completion Runnable is passed, so the callback below can fire before
                        // the rows are stored; the returned list is built from the server response
                        // itself, not read back from the database.
                        AccountDbManager.getInstance().importTokens(tokenList, null);

                        for (TokenList.Token token : tokenList.getTokens()) {
                            DeviceToken deviceToken = new DeviceToken();
                            // The server token's int uid is converted to the String form that
                            // DeviceToken uid takes from local accounts.
                            deviceToken.setUid(Integer.toString(token.getUid()));
                            deviceToken.setToken(token.getToken());
                            deviceToken.setLastLoginTime(token.getLastLoginTime());
                            deviceToken.setLoginCount(token.getLoginCount());
                            deviceToken.setUsername(token.getUsername() == null ? "" : token.getUsername());
                            deviceToken.setAvatar(token.getAvatar() == null ? "" : token.getAvatar());
                            thirdType = "";
                            if (token.getLoginType() == 0) {
                                deviceToken.setType("ge");
                            } else {
                                deviceToken.setType("third");
                                thirdType = LoginTypeUtils.getThirdTypeName(token.getLoginType());
                            }
                            deviceToken.setThirdType(thirdType);
                            deviceTokenList.add(deviceToken);
                        }
                    }
                    callback.onGetSuccess(deviceTokenList);
                }
            });
        }
    }

    /**
     * Opens the recovery page with the expiry hint text, uid and token under the
     * "recovery_account_*" keys. tokenLogin reaches it when the returned bean is marked as
     * client-deleted.
     */
    public static void startAccountRecovery(Context context, LoginBean loginBean) {
        Bundle b = new Bundle();
        b.putString("recovery_account_hint_text", loginBean.getRecoverExpireMessage());
        b.putString("recovery_account_uid", loginBean.getUid());
        b.putString("recovery_account_token", loginBean.getToken());
        Intent intent = ActivityLogin.getIntent(context, FragmentAccountRecovery.class, b);
        context.startActivity(intent);
    }
}
