/*
 * Works entirely through PwrdSessionState: the user, the logout callback and the reported logout
 * method are all read from the session singleton when the response arrives. It therefore expects
 * the session to hold a user and a logout callback at that time.
 */
package com.tortatix.pwrdsdk_lib.observer;

import android.content.Context;

import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;
import com.tortatix.pwrdsdk_lib.observer.base.SilentObserver;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.db.AccountDbManager;

/**
 * On server logout success, it removes the current account locally and notifies the logout
 * callback with the logout method.
 */
public class GameLogoutObserver extends SilentObserver<Object> {

    public GameLogoutObserver(Context context) {
        super(context);
    }


    @Override
    protected String getTag() {
        return mContext.toString();
    }

    @Override
    protected void onError(int code, String errorMsg) {
        FileLogger.error("---GameLogoutObserver---onError : " + code + errorMsg);
        // Failure goes to the same session logout callback, with the server's code and message.
        PwrdSessionState.getInstance().getLogoutCallback().onLogoutFail(code, errorMsg);
    }

    @Override
    protected void onSuccess(Object response) {
        //从db中删除当前账号并清除本地登录缓存
        UserInfo userInfo = PwrdSessionState.getInstance().getUserInfo();

        // The account is removed from the database before the session is cleared, because the uid
        // is read from the session user.
        AccountDbManager.getInstance().removeAccountByUid(userInfo.getUid());
        PwrdSessionState.getInstance().clearUserInfo();

        // The reported method is whatever the session recorded for this logout, not a value fixed
        // here.
        PwrdSessionState.getInstance().getLogoutCallback().onLogoutSuccess(PwrdSessionState.getInstance().getLogoutMethod());
    }


}
