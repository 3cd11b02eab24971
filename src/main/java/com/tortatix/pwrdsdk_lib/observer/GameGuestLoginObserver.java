/*
 * Handles the guest login response. A response marked client-deleted (value 1) starts account
 * recovery instead of a normal login and records no success event. Any other value completes the
 * login and records success under type "ge". Errors are passed to the caller's error callback and
 * recorded as a login failure, with the code and message joined by a colon.
 */
package com.tortatix.pwrdsdk_lib.observer;

import android.content.Context;

import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.observer.base.SilentObserver;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.init.LoginAssistPlatform;
import com.tortatix.pwrdsdk_lib.record.DfgaRecorder;

public class GameGuestLoginObserver extends SilentObserver {
    private IPwrdSdkAPICallback.ErrorCallback callback;

    public GameGuestLoginObserver(Context context, IPwrdSdkAPICallback.ErrorCallback callback) {
        super(context);
        this.callback = callback;
    }

    protected void onLoginSuccess(LoginBean response) {
        FileLogger.debug("---GameGuestLoginObserver---onSuccess : " + response.toString());
        //客户端已删除的账号进入账号恢复流程
        if (response.getClientDeleted() == 1) {
            LoginAssistPlatform.startAccountRecovery(mContext, response);
        } else {
            LoginAssistPlatform.handleLoginSuccess(mContext, response);
            // Success is recorded only after handleLoginSuccess has run for this response.
            DfgaRecorder.recordLoginSuccess(mContext, "ge", response.getUid(), "user");
        }

    }

    @Override
    protected String getTag() {
        return mContext.toString();
    }

    @Override
    protected void onError(int code, String errorMsg) {
        FileLogger.error("---GameGuestLoginObserver---onError : " + code + errorMsg);
        callback.onError(code, errorMsg);
        // For code 500 and message "timeout", the recorded reason is "500:timeout".
        DfgaRecorder.recordLoginFail(mContext, "ge", "user", code + ":" + errorMsg);

    }


    @Override
    protected void onSuccess(Object response) {
        onLoginSuccess((LoginBean) response);
    }


}
