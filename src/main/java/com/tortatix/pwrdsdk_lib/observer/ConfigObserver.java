/*
 * Receives the result of the config request and checks it against the app's bundled resources
 * before accepting it. On success the response is cast to GetConfigBean; if the server's Facebook
 * app id or dev key differs from the local string resource, a non-cancelable dialog names the key
 * and handling stops. Otherwise it may schedule the role-login alarm, stores the server-to-device
 * time offset, hands the bean to the callback and marks the session as config-loaded. Request
 * errors are logged and forwarded to onFailure.
 */
package com.tortatix.pwrdsdk_lib.observer;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;
import com.tortatix.pwrdsdk_lib.observer.base.DataObserver;
import com.tortatix.pwrdsdk_lib.bean.GetConfigBean;
import com.tortatix.pwrdsdk_lib.init.SdkInitHelper;
import com.tortatix.pwrdsdk_lib.utils.AccountUtils;
import com.tortatix.pwrdsdk_lib.utils.DialogUtil;

public class ConfigObserver extends DataObserver {

    /**
     * Gets the bean once the checks pass, or the code and message when the request fails; a key
     * mismatch reaches neither method.
     */
    private ConfigCallback callback;
    public ConfigObserver(Context context, ConfigCallback callback) {
        super(context);
        this.callback = callback;
    }

    public interface ConfigCallback{
        void onConfigLoaded(GetConfigBean bean);
        void onFailure(int errorCode, String errorMsg);
    }
    
    private void showConfigError(String errorKey) {
        DialogUtil.show(new AlertDialog.Builder(mContext)
                .setMessage("配置文件pwrdsdk_config.xml中" + errorKey + "配置错误，请联系sdk产品")
                .setCancelable(false)
                .setPositiveButton(ResourceUtils.getString(mContext, "global_lib_alert_ok"), null)
                .create()
        );
    }

    protected void handleConfig(GetConfigBean response) {
        // A mismatch shows a blocking dialog and returns early, so the callback is never called
        // and the config-loaded flag stays unset.
        if (!ResourceUtils.getString(mContext, "facebook_app_id").equals(response.getAdidFacebook())) {
            showConfigError("facebook_app_id");
            return;
        }
        if (!ResourceUtils.getString(mContext, "af_dev_key").equals(response.getAppsFlyerConfig().getDevKey())) {
            showConfigError("af_dev_key");
            return;
        }
        // The alarm is scheduled only when role-login logging is on (value 1) and an interval is
        // given; an interval of 0 skips it.
        if (response.getKgRoleLoginLog() == 1 && response.getRoleLoginLogInterval() != 0) {
            SdkInitHelper.scheduleAlarm(mContext, response.getRoleLoginLogInterval());
        }

        if (!TextUtils.isEmpty(String.valueOf(response.getTimestamp()))) {
            // Device time is cut to whole seconds by integer division, so a server value of 1000
            // and a device clock of 990500 ms store an offset of 1000 - 990 = 10.
            AccountUtils.saveTimeOffset(mContext, response.getTimestamp() - System.currentTimeMillis() / 1000);
        }

        // The callback runs before the config-loaded flag is set, so code inside onConfigLoaded
        // still sees it unset.
        callback.onConfigLoaded(response);

        PwrdSessionState.getInstance().setConfigLoaded(true);

    }

    @Override
    protected String getTag() {
        return mContext.toString();
    }

    @Override
    protected void onError(int code, String errorMsg) {
        FileLogger.error("---DataObserver---" + code + " : " + errorMsg);
        callback.onFailure(code, errorMsg);
    }


    @Override
    protected void onSuccess(Object response) {
        GetConfigBean getConfigBean = (GetConfigBean) response;
        handleConfig(getConfigBean);
    }




}
