/*
 * Finishes account deletion after the server accepts it. It flags the account as deleted in local
 * storage, removes the current uid from the account database, clears the session user and reports
 * a logout with method DELETE_USER through the session's logout callback. Errors go only to the
 * delete callback, which is not called on success.
 */
package com.tortatix.pwrdsdk_lib.observer;

import android.content.Context;

import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.PwrdSDKPlatform;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;
import com.tortatix.pwrdsdk_lib.observer.base.SilentObserver;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.db.AccountDbManager;
import com.tortatix.pwrdsdk_lib.utils.AccountUtils;

public class GameAccountDeleteObserver extends SilentObserver<Object> {

    /**
     * Kept apart from the base class context and used for the tag and the deleted flag.
     */
    private Context context;
    private IPwrdSdkAPICallback.IPwrdDelAccountCallback callback;

    public GameAccountDeleteObserver(Context context, IPwrdSdkAPICallback.IPwrdDelAccountCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected String getTag() {
        return context.toString();
    }

    @Override
    protected void onError(int code, String errorMsg) {
        if (callback != null) {
            callback.onFail(code, errorMsg);
        }
        FileLogger.error("GameAccountDeleteObserveronError : " + code + " : " + errorMsg);
    }

    @Override
    protected void onSuccess(Object response) {
        FileLogger.debug("GameAccountDeleteObserveronSuccess");
        // The deleted flag is set before the uid lookup, so it is stored even when no user is in
        // the session.
        AccountUtils.setDeleted(context, true);
        UserInfo userInfo = PwrdSessionState.getInstance().getUserInfo();
        if (userInfo != null) {
            AccountDbManager.getInstance().removeAccountByUid(userInfo.getUid());
        }
        // The session is cleared whether or not a user was found, and the logout callback below is
        // optional.
        PwrdSessionState.getInstance().clearUserInfo();
        if (PwrdSessionState.getInstance().getLogoutCallback() != null) {
            PwrdSessionState.getInstance().getLogoutCallback().onLogoutSuccess(PwrdSDKPlatform.LOGOUT_METHOD.DELETE_USER);
        }
    }


}
