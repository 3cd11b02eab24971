/*
 * Handles the result of a third-party login. A client-deleted account (value 1) is sent to account
 * recovery, and any other non-null response completes the login and records success under the name
 * of the login type the server returned. Errors go to the session's login callback with the
 * session's login method, and the failure is recorded under the login type given at construction.
 */
package com.tortatix.pwrdsdk_lib.observer;

import android.content.Context;

import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;
import com.tortatix.pwrdsdk_lib.observer.base.SilentObserver;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.init.LoginAssistPlatform;
import com.tortatix.pwrdsdk_lib.record.DfgaRecorder;
import com.tortatix.pwrdsdk_lib.utils.LoginTypeUtils;

public class GameThirdLoginObserver extends SilentObserver {
    /**
     * Used only to name the failure event, because an error brings no response from which to read
     * a type.
     */
    private int loginType;

    public GameThirdLoginObserver(Context context,int loginType) {
        super(context);
        this.loginType = loginType;
    }

    protected void onThirdLogin(LoginBean response) {
        // A null response does nothing: no login, no recovery and no callback.
        if (response != null) {
            //客户端已删除的账号进入账号恢复流程
            if (response.getClientDeleted() == 1) {
                LoginAssistPlatform.startAccountRecovery(mContext, response);
            } else {
                LoginAssistPlatform.handleLoginSuccess(mContext, response);
                DfgaRecorder.recordLoginSuccess(mContext, LoginTypeUtils.toLoginTypeName(response.getLoginType()), response.getUid(), "user");
            }
        }
    }

    @Override
    protected String getTag() {
        return mContext.toString();
    }

    @Override
    protected void onError(int code, String errorMsg) {
        FileLogger.error("--GameThirdLoginObserver--:onError:" + code + errorMsg);
        PwrdSessionState.getInstance().getLoginCallback().onLoginFail(code, errorMsg, PwrdSessionState.getInstance().getLoginMethod());
        DfgaRecorder.recordLoginFail(mContext, LoginTypeUtils.toLoginTypeName(loginType), "user", code + ":" + errorMsg);

    }



    @Override
    protected void onSuccess(Object response) {
        onThirdLogin((LoginBean) response);
    }


}
