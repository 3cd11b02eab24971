/*
 * Handles the reply to a token-based login request. Error code 20001 opens the token-error screen
 * inside ActivityLogin with the login type in the bundle, while any other code goes to the
 * ErrorCallback; either way a login failure is recorded. On success the LoginBean either starts
 * account recovery or completes the login and records it.
 */
package com.tortatix.pwrdsdk_lib.observer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.init.LoginAssistPlatform;
import com.tortatix.pwrdsdk_lib.observer.base.SilentObserver;
import com.tortatix.pwrdsdk_lib.record.DfgaRecorder;
import com.tortatix.pwrdsdk_lib.ui.ActivityLogin;
import com.tortatix.pwrdsdk_lib.ui.FragmentTokenErrorGame;
import com.tortatix.pwrdsdk_lib.utils.LoginTypeUtils;

public class GameTokenLoginObserver extends SilentObserver {

    private int loginType;
    private IPwrdSdkAPICallback.ErrorCallback callback;

    public GameTokenLoginObserver(Context context, int type, IPwrdSdkAPICallback.ErrorCallback callback) {
        super(context);
        this.loginType = type;
        this.callback = callback;
    }

    @Override
    protected void onError(int code, String message) {
        FileLogger.error("---GameTokenLoginObserver---onError：" + code + message);
        // For 20001 the caller's callback is not invoked; the user is sent to
        // FragmentTokenErrorGame instead.
        if (code == 20001) {
            Bundle bundle = new Bundle();
            bundle.putInt("login_type", this.loginType);
            Intent intent = ActivityLogin.getIntent(mContext, FragmentTokenErrorGame.class, bundle);
            mContext.startActivity(intent);
        } else {
            // callback must be non-null for any code other than 20001.
            this.callback.onError(code, message);
        }
        DfgaRecorder.recordLoginFail(
                mContext,
                LoginTypeUtils.getLoginTypeName(loginType),
                "token",
                code + ":" + message
        );
    }

    @Override
    protected void onSuccess(Object data) {
        // The response payload must be a LoginBean; any other type throws ClassCastException here.
        handleLoginSuccess((LoginBean) data);
    }

    /**
     * 成功处理
     */
    protected void handleLoginSuccess(LoginBean loginBean){
        FileLogger.debug("---GameTokenLoginObserver---onSuccess : " + loginBean.toString());
        // clientDeleted == 1 takes the recovery path, which records no login success.
        if (loginBean.getClientDeleted() == 1) {
            LoginAssistPlatform.startAccountRecovery(mContext, loginBean);
        } else {
            LoginAssistPlatform.handleLoginSuccess(mContext, loginBean);
            DfgaRecorder.recordLoginSuccess(
                    mContext,
                    LoginTypeUtils.getLoginTypeName(loginBean.getLoginType()),
                    loginBean.getUid(),
                    "token"
            );
        }
    }

    @Override
    protected String getTag() {
        // The tag is the context's string form, so it differs per Context instance.
        return mContext.toString();
    }
}
