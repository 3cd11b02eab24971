/*
 * Checks whether a third-party identity already has an account by mapping the response's exist
 * value onto the check callback. A value of 1 reports the uid, username, avatar and login type, 0
 * reports that no account exists, and request errors go to onCheckFail.
 */
package com.tortatix.pwrdsdk_lib.observer;

import android.content.Context;

import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.observer.base.SilentObserver;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.utils.LoginTypeUtils;

public class GameThirdGetInfoObserver extends SilentObserver {
    private IPwrdSdkAPICallback.IPwrdCheckThirdUserCallback thirdCheckCallback;
    public GameThirdGetInfoObserver(Context context, IPwrdSdkAPICallback.IPwrdCheckThirdUserCallback thirdCheckCallback) {
        super(context);
        this.thirdCheckCallback = thirdCheckCallback;
    }

    protected void onThirdInfoReceived(LoginBean response) {
        // Values other than 0 and 1 call no callback method at all, so the caller gets no answer
        // for them.
        if (response.getExist() == 1) {
            // The server's numeric login type is converted to the callback's type by
            // LoginTypeUtils.fromLoginType.
            thirdCheckCallback.onCheckSuccess(response.getUid(), response.getUsername(), response.getAvatar(), LoginTypeUtils.fromLoginType(response.getLoginType()));
        } else if(response.getExist() == 0){
            thirdCheckCallback.onCheckIsNull();
        }
    }

    @Override
    protected String getTag() {
        return mContext.toString();
    }

    @Override
    protected void onError(int code, String errorMsg) {
        FileLogger.error("---GameThirdGetInfoObserver---onError：" + code + errorMsg);
        thirdCheckCallback.onCheckFail(code, errorMsg);
    }



    @Override
    protected void onSuccess(Object response) {
        onThirdInfoReceived((LoginBean) response);
    }

}
