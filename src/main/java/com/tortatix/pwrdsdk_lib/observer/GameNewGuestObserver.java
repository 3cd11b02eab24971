/*
 * Handles the response that creates a fresh guest account. On success the optional new-guest
 * callback gets the new uid and token first, and then LoginAssistPlatform.loginAsNewGuest carries
 * the login forward with the same response. On error, only the login error callback is told.
 */
package com.tortatix.pwrdsdk_lib.observer;

import android.content.Context;

import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.observer.base.SilentObserver;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.init.LoginAssistPlatform;

public class GameNewGuestObserver extends SilentObserver {
    private IPwrdSdkAPICallback.IPwrdNewGuestLoginCallback newGuestCallback;
    private IPwrdSdkAPICallback.ErrorCallback loginCallback;
    public GameNewGuestObserver(Context context, IPwrdSdkAPICallback.IPwrdNewGuestLoginCallback newGuestCallback, IPwrdSdkAPICallback.ErrorCallback loginCallback) {
        super(context);
        this.newGuestCallback = newGuestCallback;
        this.loginCallback = loginCallback;
    }

    protected void onNewGuestLogin(LoginBean response) {
        FileLogger.debug("---GameNewGuestObserver---onSuccess : " + response.toString());
        // The new-guest callback may be null and is then skipped; the login step below runs either
        // way.
        if (newGuestCallback != null) {
            newGuestCallback.onNewGuestSuccess(response.getUid(), response.getToken());
        }
        LoginAssistPlatform.loginAsNewGuest(mContext, response);
    }

    @Override
    protected String getTag() {
        return mContext.toString();
    }

    @Override
    protected void onError(int code, String errorMsg) {
        FileLogger.error("---GameNewGuestObserver---onError : " + code + errorMsg);
        // Errors do not reach newGuestCallback; only this callback hears of them.
        loginCallback.onError(code, errorMsg);
    }


    @Override
    protected void onSuccess(Object response) {
        onNewGuestLogin((LoginBean) response);
    }
}
