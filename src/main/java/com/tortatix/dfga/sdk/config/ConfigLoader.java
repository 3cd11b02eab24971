/*
 * Fetches one upload config from a server URL chosen by the subclass, caches it in memory and
 * persists it through the subclass's saveConfig. requestConfig starts the fetch and
 * handleConfigResponse parses the reply. Each outcome that reaches finishRequest marks the loader
 * finished, stores whether it succeeded and calls the callback. getConfig returns the cached
 * config or, before a successful fetch, one assembled from values the subclass stored earlier.
 */
package com.tortatix.dfga.sdk.config;

import android.content.Context;

import com.tortatix.dfga.sdk.bean.ReportParams;
import com.tortatix.dfga.sdk.bean.UploadConfig;
import com.tortatix.dfga.sdk.bean.ServerResponse;
import com.tortatix.dfga.sdk.manager.PreferenceStore;
import com.tortatix.dfga.sdk.manager.TaskInfoManager;
import com.tortatix.dfga.sdk.net.ApiClient;
import com.tortatix.dfga.sdk.net.JsonUtil;
import com.tortatix.dfga.sdk.util.LogUtils;

abstract class ConfigLoader {
    /**
     * 尚未开始
     */
    private static final int STATE_IDLE = 10;
    /**
     * 进行中，正在等待请求结果
     */
    private static final int STATE_ING = 11;
    /**
     * 已结束，网络请求完毕（不管是成功失败）
     */
    private static final int STATE_END = 12;
    protected Context appContext;
    /**
     * Goes from STATE_IDLE to STATE_ING when a fetch starts and to STATE_END in finishRequest;
     * isFinished tests only for STATE_END.
     */
    private int state = STATE_IDLE;
    /**
     * Result of the last finished request. It stays false until a reply arrives with code 0 and a
     * config.
     */
    private boolean loaded;
    private UploadConfig cachedConfig = null;

    ConfigLoader(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Fallback config built from persisted values: the app id comes from the id stored for this
     * task, and interval and piece come from the subclass's stored values.
     */
    public UploadConfig buildConfig(Context context, int taskId) {
        UploadConfig config = new UploadConfig();
        config.setTaskId(taskId);
        config.setAppId(String.valueOf(PreferenceStore.getTaskAppId(context, taskId)));
        config.setInterval(getStoredInterval(context));
        config.setPiece(getStoredPiece(context));
        return config;
    }


    abstract String getConfigUrl();

    public void requestConfig(Context context, int taskId, ConfigCallback configCallback) {
        ReportParams params = TaskInfoManager.getInstance().getTaskInfo(context, taskId);
        // When there is no task info or a config is already cached, nothing is requested, the
        // callback is not called and the state stays as it was.
        if (params != null) {
            if (cachedConfig == null) {
                state = STATE_ING;
                ApiClient.fetchConfig(context, getConfigUrl(), params.getAppId(), params.getAppKey(), new RequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                        handleConfigResponse(result, configCallback);

                    }

                    @Override
                    public void onFailure(Throwable error) {
                        finishRequest(configCallback, false);
                    }
                });
            }
        }
    }

    abstract void saveConfig(UploadConfig config);

    abstract int getStoredPiece(Context context);

    abstract int getStoredInterval(Context context);

    private void handleConfigResponse(String response, ConfigCallback configCallback) {
        // class ServerResponse封装response和 类UploadConfig ，并在JsonUtil.fromJson直接被封装好
        ServerResponse serverResponse = JsonUtil.fromJson(response, ServerResponse.class);
        // A response that cannot be parsed counts as a failure.
        if (serverResponse == null) {
            LogUtils.debug("get config from server failed.");
            finishRequest(configCallback, false);
            return;
        }
        int code = serverResponse.getCode();
        // Codes 1 and 2 are logged and other nonzero codes are not. Every nonzero code ends as a
        // failure below and leaves the cache untouched.
        if (code != 0) {
            if (code == 1) {
                LogUtils.debug("get config failed:" + serverResponse.getMessage());
            } else if (code == 2) {
                LogUtils.debug("get config failed:" + serverResponse.getMessage());
            }
        } else {
            UploadConfig config = serverResponse.getConfig();
            if (config == null) {
                finishRequest(configCallback, false);
                return;
            }
            LogUtils.debug("get config success:" + config.toString());
            // Once cached, later requestConfig calls make no request, and getConfig stops falling
            // back to persisted values.
            cachedConfig = config;
            saveConfig(config);
        }
        // Succeeds only when code is 0 and a config is present; for example, code 2 reaches this
        // line and reports false.
        finishRequest(configCallback, code == 0 && serverResponse.getConfig() != null);
    }

    private void finishRequest(ConfigCallback configCallback, boolean success) {
        // State and flag are set before the callback, so a callback that reads isFinished or
        // isSuccess sees this result.
        state = STATE_END;
        loaded = success;
        configCallback.onResult(success);
    }

    boolean isFinished() {
        return state == STATE_END;
    }

    public UploadConfig getConfig(Context context) {
        if (cachedConfig == null) {
            return buildConfig(context, PreferenceStore.getTaskId(context));
        }
        return cachedConfig;
    }

    boolean isSuccess() {
        return loaded;
    }

    interface ConfigCallback {
        void onResult(boolean success);
    }
}
