/*
 * Does the work behind DfgaPlatform's proxy. Each method first calls a BaseDfgaSdk method with the
 * raw arguments. It then checks its own preconditions and returns silently on a null context, a
 * task id below 1 or other missing input; otherwise it hands off to EventSender, PreferenceStore
 * or a manager. Nothing is caught here, so exceptions reach DfgaPlatform's handlers when called
 * through it. initAppInfo starts the crash handler, database monitor, stored config, task info,
 * device access type and config manager one after another.
 */
package com.tortatix.dfga.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tortatix.dfga.sdk.bean.EventRecord;
import com.tortatix.dfga.sdk.bean.LoginCheckResult;
import com.tortatix.dfga.sdk.config.ConfigManager;
import com.tortatix.dfga.sdk.storage.DatabaseManager;
import com.tortatix.dfga.sdk.event.EventSender;
import com.tortatix.dfga.sdk.manager.CrashHandler;
import com.tortatix.dfga.sdk.manager.DeviceInfoManager;
import com.tortatix.dfga.sdk.manager.PreferenceStore;
import com.tortatix.dfga.sdk.manager.TaskInfoManager;
import com.tortatix.dfga.sdk.netcheck.dns.DomainCheckTask;
import com.tortatix.dfga.sdk.netcheck.dns.LoginChecker;
import com.tortatix.dfga.sdk.util.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK 主入口实现
 *
 */
final class DfgaPlatformImpl extends BaseDfgaSdk {

    private void logWarning(String s) {
        // Writes at info level under the DfgaPlatform tag with a fixed marker prefix, bypassing
        // LogUtils.
        Log.i("DfgaPlatform", "====wmwarning====>" + s);
    }

    @Override
    @Deprecated
    public void checkLogin(Context context, int taskId, String sn, String userName, int code) {
        // The super call comes before validation, so it receives the arguments even when this
        // method then returns early.
        super.checkLogin(context, taskId, sn, userName, code);
        // 如果上下文是空或者任务id不合法直接返回不检测
        if (context == null || taskId < 1 || TextUtils.isEmpty(sn)) {
            return;
        }
        // LoginChecker returns the task id as a String, and Integer.parseInt turns it back into an
        // int for EventSender.
        new LoginChecker(context).check(taskId, sn, userName, new LoginChecker.LoginCheckCallback() {
            @Override
            public void onResult(Context appContext, String taskId, String url, String userName, int result, LoginCheckResult checkResult) {
                EventSender.getInstance().sendLoginCheckResult(appContext, Integer.parseInt(taskId), url, userName, result, checkResult);
            }
        });
    }

    @Override
    @Deprecated
    public void checkUpdate(Context context, int taskId, String extra, int code) {
        super.checkUpdate(context, taskId, extra, code);
        if (context == null || taskId < 1) {
            return;
        }
        // The result and record list from DomainCheckTask go to EventSender unchanged.
        new DomainCheckTask(context).startCheck(taskId, extra, new DomainCheckTask.ResultCallback() {
            @Override
            public void onResult(Context appContext, int taskId, String name, int result, List<EventRecord> recordList) {
                EventSender.getInstance().sendUpdateCheckResult(appContext, taskId, name, result, recordList);
            }
        });
    }

    @Override
    public void dispose(Context context) {
        super.dispose(context);
    }

    @Override
    public void gameLoginCorrect(Context context, int taskId, String url) {
        // reportDomain gets the method name and 1004, the same code DfgaPlatform uses when this
        // method throws.
        super.reportDomain(context, taskId, url, "gameLoginCorrect", 1004);
        if (context == null || taskId < 1) {
            return;
        }
        // The checkpoint name "login" separates these events from the "mxsupdate" checkpoint used
        // by the update methods.
        EventSender.getInstance().sendCheckpointCorrect(context, "login", taskId, url);
        logWarning("game login success");
    }

    @Override
    public void gameLoginError(Context context, int taskId, String url, String errLevel, String errMsg) {
        // reportDomainError gets code 1005, matching DfgaPlatform's report code for
        // gameLoginError.
        super.reportDomainError(context, taskId, url, errLevel, errMsg, "gameLoginError", 1005);
        if (context == null || taskId < 1) {
            return;
        }
        EventSender.getInstance().sendCheckpointError(context, "login", taskId, url, errLevel, errMsg);
        logWarning("game login fail");
    }

    @Override
    public void gameUpdateCorrect(Context context, int taskId, String url) {
        // Code 1013 matches DfgaPlatform's report code for gameUpdateCorrect.
        super.reportDomain(context, taskId, url, "gameUpdateCorrect", 1013);
        if (context == null || taskId < 1) {
            return;
        }
        EventSender.getInstance().sendCheckpointCorrect(context, "mxsupdate", taskId, url);
        logWarning("resource update success");
    }

    @Override
    public void gameUpdateError(Context context, int taskId, String url, String errLevel, String errMsg) {
        super.reportDomainError(context, taskId, url, errLevel, errMsg, "gameUpdateError", 1014);
        if (context == null || taskId < 1) {
            return;
        }
        EventSender.getInstance().sendCheckpointError(context, "mxsupdate", taskId, url, errLevel, errMsg);
        logWarning("resource update fail");
    }

    @Override
    public HashMap<String, String> getDeviceInfo(Context context) {
        super.getDeviceInfo(context);
        if (context == null) {
            // A null context yields an empty map rather than null.
            return new HashMap();
        }
        return DeviceInfoManager.getInstance().getDeviceInfoMap(context);
    }

    @Override
    public void initAppInfo(Context context, DfgaConfig config) {
        super.initAppInfo(context, config);
        // A taskId below 1 or an appId of exactly 0 skips all setup; a negative appId still
        // passes. The super call has already received the config, even when it is null.
        if (config == null || config.taskId < 1 || config.appId == 0) {
            return;
        }
        // Debug logging is set first, so the closing LogUtils.debug line follows config.debugMode.
        LogUtils.setEnabled(config.debugMode);
        // appContext is inherited from BaseDfgaSdk and is not the context argument.
        CrashHandler.getInstance().init(appContext);
        DatabaseManager.getInstance().startDbMonitor(appContext, config.dbSize);
        PreferenceStore.saveConfig(appContext, config);
        TaskInfoManager.getInstance().initTask(appContext, config);
        DeviceInfoManager.getInstance().setAccessType(appContext, config.accessType);
        ConfigManager.getInstance().init(appContext, config.taskId, config.accessType);
        LogUtils.debug("DfgaSDK initAppInfo: taskId = %d, appId = %d, channelId = %d, taskVersion = %s, AccessType = %s",
                config.taskId, config.appId, config.channelId, config.taskVersion, String.valueOf(config.accessType));
    }

    @Override
    @Deprecated
    public void setAfId(Context context, String afId) {
        super.setAfId(context, afId);
        if (context == null) {
            return;
        }
        // Stored even when afId is null or empty; only the context is checked.
        PreferenceStore.saveAfId(context, afId);
    }


    @Override
    @Deprecated
    public void setGooglePlayAdId(Context context, String googlePlayAdId) {
        super.setGooglePlayAdId(context, googlePlayAdId);
        if (context == null) {
            return;
        }
        PreferenceStore.saveAdId(context, googlePlayAdId);
    }

    @Override
    public void uploadEvent(Context context, int taskId, String key, Map<String, String> map) {
        super.uploadEvent(context, taskId, key, map);
        // 检查参数是否合法
        if (context == null || taskId < 1 || TextUtils.isEmpty(key)) {
            return;
        }
        EventSender.getInstance().sendSimpleEvent(context, taskId, key, map);
    }

    @Override
    public void uploadNetCorrect(Context context, int taskId, String url, String resultCode, int responseTime, Map<String, String> map) {
        super.uploadNetCorrect(context, taskId, url, resultCode, responseTime, map);
        if (context == null || taskId < 1) {
            return;
        }
        EventSender.getInstance().sendNetCorrect(context, taskId, url, resultCode, responseTime, map);
    }

    @Override
    public void uploadNetError(Context context, int taskId, String url, String resultCode, String errorCode, String netLib, String netLibVersion, Map<String, String> map) {
        super.uploadNetError(context, taskId, url, resultCode, errorCode, netLib, netLibVersion, map);
        if (context == null || taskId < 1) {
            return;
        }
        EventSender.getInstance().sendNetError(context, taskId, url, resultCode, errorCode, netLib, netLibVersion, map);
    }

}
