/*
 * Observes a push-registration request and only writes the outcome to the file logger, with no
 * retry or callback: a success line, or the error code and message separated by a tab.
 */
package com.tortatix.pwrdsdk_lib.observer;

import android.content.Context;

import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_lib.observer.base.SilentObserver;

public class RegisterPwrdPushObserver extends SilentObserver<Object> {

    public RegisterPwrdPushObserver(Context context){super(context);}

    @Override
    protected void onSuccess(Object data) {
        FileLogger.debug("--RegisterPwrdPushObserver--" + "success");
    }

    @Override
    protected void onError(int code, String message) {
        FileLogger.error("--RegisterPwrdPushObserver--" + "code:" + code + "\t" + "message:" + message);
    }

    @Override
    protected String getTag() {
        return mContext.toString();
    }
}
