/*
 * Implements the SDK's reporting calls by turning each call into an ordered string map and passing
 * it to one shared SdkDelegate. initAppInfo must run first, because it stores the application
 * context and creates the delegate. uploadEvent returns early when no delegate exists yet; the
 * other entry points use the delegate directly. Most calls log the map, record it with a numeric
 * event code and report it under the task id. Several calls also report an error carrying the same
 * map when a required field is empty, and dispose releases the delegate.
 */
package com.tortatix.dfga.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.dfga.sdk.manager.PreferenceStore;
import com.tortatix.dfga.sdk.stats.SdkDelegate;
import com.tortatix.dfga.sdk.stats.SdkDelegateImpl;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

abstract class BaseDfgaSdk implements DfgaSdkApi {
    /**
     * Created lazily by ensureDelegate. It is volatile so that the unlocked read in the
     * double-checked lock sees a fully built instance, and it stays null until initAppInfo has
     * run.
     */
    private volatile SdkDelegate delegate;
    protected Context appContext;

    /**
     * Builds the delegate at most once. The unlocked null check skips the lock on later calls, and
     * the second check inside the lock stops two threads that both saw null from each creating
     * one. Later calls keep the first delegate even if appContext has changed.
     */
    private void ensureDelegate() {
        if (delegate == null) {
            synchronized (this) {
                if (delegate == null) {
                    delegate = new SdkDelegateImpl(appContext);
                }
            }
        }
    }

    /**
     * Turns the numeric task id into the string form that reportError takes. Callers pass the map
     * they already reported, so the error carries the full context of the call.
     */
    private void logToDelegate(int taskId, int eventCode, String message, Map<String, String> params) {
        delegate.reportError(String.valueOf(taskId), eventCode, message, params);
    }

    @Override
    public HashMap<String, String> getDeviceInfo(Context context) {
        // Records the call under task 0 with event code 2000 and returns null instead of any
        // device data.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("method", "getDeviceInfo");
        delegate.logParams(params);
        delegate.recordEvent(context, 0, 2000, params);
        return null;
    }

    @Override
    public void uploadEvent(Context context, int taskId, String key, Map<String, String> extraInfo) {
        // 尚未初始化时直接返回
        if (delegate == null) {
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("method", "uploadEvent");
        params.put("taskId", String.valueOf(taskId));
        params.put("eventKey", key);
        delegate.logParams(params);
        delegate.recordEvent(context, taskId, 1001, params);
        delegate.reportEvent(taskId, 1001, params);
        // The event is reported even when the key is empty; the error report is sent in addition,
        // with the same map.
        if (TextUtils.isEmpty(key)) {
            logToDelegate(taskId, 1001, "eventKey is null!!!", params);
        }
    }

    @Override
    public void initAppInfo(Context context, DfgaConfig dfgaConfig) {
        // Keeps the application context instead of the passed one, so an Activity passed in is not
        // held by this object.
        this.appContext = context.getApplicationContext();
        ensureDelegate();
        Map<String, String> infoMap = new LinkedHashMap<>();
        infoMap.put("method", "initAppInfo");
        // Without a config, the task id is read back from PreferenceStore so the error can still
        // name a task; no 1000 event is reported in this branch.
        if (dfgaConfig == null) {
            int taskId = PreferenceStore.getTaskId(appContext);
            infoMap.put("taskId", String.valueOf(taskId));
            logToDelegate(taskId, 1000, "dfgaConfig is null!!!", infoMap);
        } else {
            infoMap.put("taskId", String.valueOf(dfgaConfig.taskId));
            infoMap.put("appId", String.valueOf(dfgaConfig.appId));
            infoMap.put("channel", String.valueOf(dfgaConfig.channelId));
            infoMap.put("taskVersion", dfgaConfig.taskVersion);
            infoMap.put("accessType", dfgaConfig.accessType.name());
            delegate.reportEvent(dfgaConfig.taskId, 1000, infoMap);
            // An appId of 0 still gets the normal report, and the error is sent on top of it.
            if (dfgaConfig.appId == 0) {
                logToDelegate(dfgaConfig.taskId, 1000, "appId is 0!!!", infoMap);
            }
        }
        delegate.logParams(infoMap);
    }

    @Override
    public void uploadNetCorrect(Context context, int taskId, String url, String responseCode, int responseTime, Map<String, String> extraInfo) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("method", "uploadNetCorrect");
        params.put("taskId", String.valueOf(taskId));
        params.put("url", url);
        params.put("responseCode", responseCode);
        params.put("netDelay", String.valueOf(responseTime));
        delegate.logParams(params);
        delegate.recordEvent(context, taskId, 1002, params);
        delegate.reportEvent(taskId, 1002, params);
    }

    @Override
    public void uploadNetError(Context context, int taskId, String url, String status, String code, String net,
                               String data, Map<String, String> extraInfo) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("method", "uploadNetError");
        params.put("taskId", String.valueOf(taskId));
        params.put("url", url);
        params.put("responseCode", status);
        params.put("netErrorCode", code);
        params.put("netLib", net);
        params.put("netLibVersion", data);
        delegate.logParams(params);
        delegate.recordEvent(context, taskId, 1003, params);
        delegate.reportEvent(taskId, 1003, params);
    }

    /**
     * 上报以域名或url为主要参数的调用
     */
    public void reportDomain(Context context, int taskId, String domain, String operation, int eventCode) {
        // The caller's operation name becomes the method entry, and its eventCode is used for both
        // record and report, so one helper serves several domain-based calls. An empty domain adds
        // an error report under the same code.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("method", operation);
        params.put("taskId", "" + taskId);
        params.put("domain", domain);
        delegate.logParams(params);
        delegate.recordEvent(context, taskId, eventCode, params);
        delegate.reportEvent(taskId, eventCode, params);
        if (TextUtils.isEmpty(domain)) {
            logToDelegate(taskId, eventCode, "domain or url is null!!!", params);
        }
    }

    /**
     * Same flow as reportDomain, with errorCode and errorMessage added to the map; the empty check
     * looks only at domain.
     */
    public void reportDomainError(
            Context context,
            int taskId,
            String domain,
            String errorCode,
            String errorMessage,
            String method,
            int eventCode) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("method", method);
        params.put("taskId", "" + taskId);
        params.put("domain", domain);
        params.put("errorCode", errorCode);
        params.put("errorMessage", errorMessage);
        delegate.logParams(params);
        delegate.recordEvent(context, taskId, eventCode, params);
        delegate.reportEvent(taskId, eventCode, params);
        if (TextUtils.isEmpty(domain)) {
            logToDelegate(taskId, eventCode, "domain or url is null!!!", params);
        }
    }

    @Override
    public void checkLogin(Context activity, int taskId, String gamesServerName, String userId, int code) {
        // The gamesServerName argument goes under the key gameServerName and code under type. Only
        // an empty server name triggers the extra error under 1006.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("method", "checkLogin");
        params.put("taskId", String.valueOf(taskId));
        params.put("gameServerName", gamesServerName);
        params.put("userId", userId);
        params.put("type", String.valueOf(code));
        delegate.logParams(params);
        delegate.recordEvent(activity, taskId, 1006, params);
        delegate.reportEvent(taskId, 1006, params);
        if (TextUtils.isEmpty(gamesServerName)) {
            logToDelegate(taskId, 1006, "gameServerName is null!!!", params);
        }
    }

    @Override
    public void checkUpdate(Context activity, int taskId, String roleId, int type) {
        // The roleId argument is stored under the userId key, and no field is checked for
        // emptiness.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("method", "checkUpdate");
        params.put("taskId", String.valueOf(taskId));
        params.put("userId", roleId);
        params.put("type", String.valueOf(type));
        delegate.logParams(params);
        delegate.recordEvent(activity, taskId, 1007, params);
        delegate.reportEvent(taskId, 1007, params);
    }

    /**
     * @param afId
     */
    @Override
    public void setAfId(Context context, String afId) {
        // Recorded under task 0 with code 1000, the code initAppInfo reports with, and not passed
        // to reportEvent.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("method", "setAfId");
        params.put("afid", afId);
        delegate.logParams(params);
        delegate.recordEvent(context, 0, 1000, params);
    }

    /**
     * @param adId
     */
    @Override
    public void setGooglePlayAdId(Context context, String adId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("method", "setGooglePlayAdId");
        params.put("adid", adId);
        delegate.logParams(params);
        delegate.recordEvent(context, 0, 1000, params);
    }

    @Override
    public void dispose(Context activity) {
        // Releases the delegate but leaves the field set, so ensureDelegate will not build a new
        // one on a later initAppInfo.
        delegate.release();
    }
}
