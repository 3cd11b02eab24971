/*
 * Re-reports the current role's login, marked as automatic, each time the broadcast arrives, using
 * the values saved in PwrdSessionState. After reporting it requests the login interval from the
 * API and schedules the next alarm with it, so repetition depends on that request succeeding.
 * Without a user or role only an error is logged.
 */
package com.tortatix.pwrdsdk_lib.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_lib.api.ApiServiceManager;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;
import com.tortatix.pwrdsdk_lib.bean.RoleLoginIntervalBean;
import com.tortatix.pwrdsdk_lib.init.SdkInitHelper;
import com.tortatix.pwrdsdk_lib.observer.base.SilentObserver;

public class RoleLoginRecordReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Needs a logged-in user plus the role id and server id in the session; these are
        // filled by saveRoleInfo on role login and cleared on role logout.
        if (PwrdSessionState.getInstance().getUserInfo() != null
                && PwrdSessionState.getInstance().getRoleId() != null
                && PwrdSessionState.getInstance().getServerId() != null) {
            // isAuto true adds auto=1 to both events; this call also writes the same session
            // values back through saveRoleInfo.
            GameRecord.reportRoleLoginCorrect(context, PwrdSessionState.getInstance().getUserInfo().getUid(),
                    PwrdSessionState.getInstance().getRoleId(), PwrdSessionState.getInstance().getServerId(),
                    PwrdSessionState.getInstance().getRoleVip(), PwrdSessionState.getInstance().getRoleLevel(),
                    PwrdSessionState.getInstance().getServerIp(), PwrdSessionState.getInstance().getServerPort(), true);
            // handleRoleLoginInterval is a plain helper of this anonymous observer, reached only
            // from onSuccess.
            ApiServiceManager.getRoleLoginInterval(context, new SilentObserver(context) {
                protected void handleRoleLoginInterval(RoleLoginIntervalBean roleLoginInterval) {
                    SdkInitHelper.scheduleAlarm(context, roleLoginInterval.getRoleLoginLogInterval());
                }

                @Override
                protected String getTag() {
                    return context.toString();
                }

                @Override
                protected void onSuccess(Object roleLoginInterval) {
                    // The result is cast, so a payload of another type throws ClassCastException
                    // here.
                    handleRoleLoginInterval((RoleLoginIntervalBean) roleLoginInterval);
                }

                @Override
                protected void onError(int errorCode, String errorMsg) {
                    // On failure no alarm is scheduled in this method.
                    FileLogger.error("RoleLoginRecordReceiver getRoleLoginLogInterval error:code:" + errorCode + "  errorMsg:" + errorMsg);
                }
            });
            FileLogger.debug("RoleLogin auto success");
        } else {
            FileLogger.error("RoleLogin auto error，sdk is not login or role is not login");
        }
    }

}
