/*
 * Decides, after a privacy-state request, whether to show the privacy dialog. A failed request, or
 * a reply that is already agreed or lacks either privacy text, calls the listener's onAgreed, so
 * the flow continues as if agreed. Only an unagreed reply with both texts is cached in
 * PwrdSessionState and opens ActivityPrivacyPolicy with FragmentPrivacyPolicy.
 */
package com.tortatix.pwrdsdk_lib.observer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;
import com.tortatix.pwrdsdk_lib.bean.PrivacyStateBean;
import com.tortatix.pwrdsdk_lib.observer.base.SilentObserver;
import com.tortatix.pwrdsdk_lib.record.DfgaRecorder;
import com.tortatix.pwrdsdk_lib.ui.ActivityPrivacyPolicy;
import com.tortatix.pwrdsdk_lib.ui.FragmentPrivacyPolicy;

/**
 * 隐私状态监听器
 */
public class PrivacyStateObserver extends SilentObserver{

    public PrivacyStateObserver(Context context) {
        super(context);
    }

    @Override
    protected void onError(int code, String message) {
        // The failure is recorded first; if no listener is set, the error path ends with only this
        // record and the log line.
        DfgaRecorder.recordOpenPPTipsView(mContext, "failed");
        FileLogger.error("---PrivacyStateObserver---onError : " + code + message);

        // 放行处理
        if (PwrdSessionState.getInstance().getPrivacyStateListener() != null){
            PwrdSessionState.getInstance().getPrivacyStateListener().onAgreed();
        }
    }

    @Override
    protected void onSuccess(Object data) {
        handlePrivacyState((PrivacyStateBean) data);
    }

    protected void handlePrivacyState(PrivacyStateBean bean){
        FileLogger.debug("---PrivacyStateObserver---onSuccess : " + bean.toString());

        // 判断后台是否是已同意状态，或者后台许可信息为空不进行弹窗提示 这两种情况不打开隐私弹窗
        if (bean.getAgree() == 1 || TextUtils.isEmpty(bean.getPrivacyContent()) || TextUtils.isEmpty(bean.getPrivacyContentDisagree())){
            if (PwrdSessionState.getInstance().getPrivacyStateListener() != null){
                PwrdSessionState.getInstance().getPrivacyStateListener().onAgreed();
            }
        } else {
            // 放入缓存
            PwrdSessionState.getInstance().setPrivacyState(bean);

            // 打开隐私弹窗
            Intent intent = ActivityPrivacyPolicy.getIntent(mContext, FragmentPrivacyPolicy.class);
            // Runs only after the bean was stored above, and only when agree is not 1 and both
            // texts are non-empty.
            mContext.startActivity(intent);
        }
    }

    @Override
    protected String getTag() {
        return mContext.toString();
    }
}
