/*
 * Handles the result of binding a third-party login to the current account. A non-null response is
 * reported to the bind callback with its uid and token, then saved as the session user and written
 * to the account database as a login. Errors go to onBindFail.
 */
package com.tortatix.pwrdsdk_lib.observer;

import android.content.Context;

import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;
import com.tortatix.pwrdsdk_lib.observer.base.SilentObserver;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.db.AccountDbManager;

public class GameThirdBindObserver extends SilentObserver {
    private IPwrdSdkAPICallback.IPwrdThirdBindCallback thirdBindCallback;
    public GameThirdBindObserver(Context context, IPwrdSdkAPICallback.IPwrdThirdBindCallback thirdBindCallback) {
        super(context);
        this.thirdBindCallback = thirdBindCallback;
    }

    protected void onThirdBindSuccess(LoginBean response) {
        // A null response is ignored, and neither bind callback method is called.
        if (response != null) {
            thirdBindCallback.onBindSuccess(response.getUid(),response.getToken());
            // The callback has already run at this point, before the session and database updates
            // here.
            PwrdSessionState.getInstance().saveUserInfo(response);
            AccountDbManager.getInstance().updateLogin(response);

        }
    }

    @Override
    protected String getTag() {
        return mContext.toString();
    }

    @Override
    protected void onError(int code, String errorMsg) {
        FileLogger.error("---GameThirdBindObserver---onError：" + code + errorMsg);
        thirdBindCallback.onBindFail(code,errorMsg);
    }



    @Override
    protected void onSuccess(Object response) {
        onThirdBindSuccess((LoginBean) response);
    }
}
