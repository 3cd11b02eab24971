/*
 * Holds one client-log config loader and one monitor config loader, and starts both fetches when
 * init first runs. Once both fetches have finished, it picks an UploadMode and starts the first
 * upload. The interval and batch-size getters turn whatever config each loader exposes into
 * bounded values, and a config with interval -1 or -2 counts as invalid. For mainland access, init
 * also fetches a server IP list and saves it.
 */
package com.tortatix.dfga.sdk.config;

import android.annotation.SuppressLint;
import android.content.Context;

import com.tortatix.dfga.sdk.AccessType;
import com.tortatix.dfga.sdk.bean.UploadConfig;
import com.tortatix.dfga.sdk.manager.PreferenceStore;
import com.tortatix.dfga.sdk.manager.UploadScheduler;
import com.tortatix.dfga.sdk.net.ApiClient;
import com.tortatix.dfga.sdk.net.ResponseCallback;
import com.tortatix.dfga.sdk.service.UploadMode;
import com.tortatix.dfga.sdk.util.LogUtils;

import java.util.List;

public class ConfigManager {
    private ClientConfigLoader clientLoader;
    private MonitorConfigLoader monitorLoader;
    private Context appContext;

    private ConfigManager() {
    }

    /**
     * A null config is not treated as invalid.
     */
    private boolean isInvalidConfig(UploadConfig config) {
        if (config != null) {
            int interval = config.getInterval();
            if (interval == -1) {
                return true;
            } else if (interval == -2) {
                return true;
            }
        }

        return false;
    }

    private UploadConfig getClientConfig(Context context) {
        // Null only before init creates the loaders; after that getConfig returns either the
        // cached config or one rebuilt from preferences.
        return clientLoader != null ? clientLoader.getConfig(context) : null;
    }

    private UploadConfig getMonitorConfig(Context context) {
        return monitorLoader != null ? monitorLoader.getConfig(context) : null;
    }

    /**
     * Client logs default to and clamp to 10, monitor logs to 60, with 3600 as the upper bound,
     * and negative intervals pass through unchanged. For example, a client interval of 5 becomes
     * 10, 4000 becomes 10 and 300 stays 300, while a monitor interval of 30 becomes 60.
     */
    private int getUploadInterval(Context context, boolean clientLog) {
        UploadConfig config;
        int interval;
        if (clientLog) {
            config = getClientConfig(context);
            interval = 10;
        } else {
            config = getMonitorConfig(context);
            interval = 60;
        }

        int min;
        int fallback;
        if (clientLog) {
            min = 10;
        } else {
            min = 60;
        }

        if (clientLog) {
            fallback = 10;
        } else {
            fallback = 60;
        }

        if (config != null) {
            interval = config.getInterval();
        }

        return interval >= 0 && (interval < min || interval > 3600) ? fallback : interval;
    }

    public static ConfigManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Each callback checks whether the other loader has already finished, so uploadLogs runs from
     * the callback that completes second and sees both results. If either loader makes no request,
     * it never finishes and uploadLogs is not called.
     */
    private void loadConfigs(int taskId) {
        if (clientLoader == null) {
            clientLoader = new ClientConfigLoader(appContext);
        }

        if (monitorLoader == null) {
            monitorLoader = new MonitorConfigLoader(appContext);
        }

        clientLoader.requestConfig(appContext, taskId, new ClientConfigLoader.ConfigCallback() {
            public void onResult(boolean result) {
                if (monitorLoader.isFinished()) {
                    uploadLogs(taskId, result, monitorLoader.isSuccess());
                }

            }
        });
        monitorLoader.requestConfig(appContext, taskId, new MonitorConfigLoader.ConfigCallback() {
            public void onResult(boolean result) {
                if (clientLoader.isFinished()) {
                    uploadLogs(taskId, clientLoader.isSuccess(), result);
                }

            }
        });
    }

    private void uploadLogs(int taskId, boolean clientLogResult, boolean monitorConfigResult) {
        LogUtils.debug("clientLogResult = " + clientLogResult + ", logxResult = " + monitorConfigResult);
        // 算出客户端日志和SDK内部日志的上传时间间隔
        int clientInterval = getClientUploadInterval(appContext);
        int monitorInterval = getMonitorUploadInterval(appContext);
        LogUtils.debug("upload service clientlog  = " + clientInterval + ", monitorConfig = " + monitorInterval);
        // The mode depends only on the current configs; the fetch results passed in are only
        // logged.
        boolean clientInvalid = isClientConfigInvalid(appContext);
        boolean monitorInvalid = isMonitorConfigInvalid(appContext);

        UploadMode mode = null;
        // Client invalid alone gives MONITOR, monitor invalid alone gives CLIENT, and both invalid
        // leave mode null. With both valid, equal intervals give CLIENT_AND_MONITOR and different
        // ones, such as 10 and 60, give CLIENT_OR_MONITOR.
        if (clientInvalid || monitorInvalid) {
            if (clientInvalid && !monitorInvalid) {
                mode = UploadMode.MONITOR;
            } else if (!clientInvalid) {
                mode = UploadMode.CLIENT;
            }
        } else {
            mode = UploadMode.CLIENT_AND_MONITOR;
            if (clientInterval != monitorInterval) {
                mode = UploadMode.CLIENT_OR_MONITOR;
            }
        }
        // The first upload is started only when the scheduler has nothing scheduled yet.
        if (!UploadScheduler.getInstance().isScheduled()) {
            UploadScheduler.getInstance().startFirstUpload(appContext, mode);
        }
    }

    private int getBatchSize(Context context, boolean clientLog) {
        UploadConfig config = clientLog ? getClientConfig(context) : getMonitorConfig(context);
        int size = 0;

        // 50-2500是size的有效值，默认是50。
        // 配置中下发的值为size的1/5，所以需要乘以5
        if (config != null) {
            size = config.getPiece() * 5;
        }
        // For example, piece 20 gives 100, piece 5 gives 25, which becomes 50, and piece 600 gives
        // 3000, which also becomes 50.
        return size < 50 || size > 2500 ? 50 : size;
    }

    public int getClientUploadInterval(Context context) {
        return getUploadInterval(context, true);
    }

    public int getMonitorUploadInterval(Context context) {
        return getUploadInterval(context, false);
    }

    public int getClientBatchSize(Context context) {
        return getBatchSize(context, true);
    }

    public int getMonitorBatchSize(Context context) {
        return getBatchSize(context, false);
    }

    public boolean isClientConfigInvalid(Context context) {
        return isInvalidConfig(this.getClientConfig(context));
    }

    public boolean isMonitorConfigInvalid(Context context) {
        return isInvalidConfig(this.getMonitorConfig(context));
    }

    public void init(Context appContext, final int taskId, AccessType accessType) {
        // Later calls return at once, so a different taskId or accessType passed afterwards has no
        // effect.
        if (this.appContext != null) {
            return;
        }
        this.appContext = appContext;
        loadConfigs(taskId);

        if (accessType == AccessType.MAIN_LAND) {
            ApiClient.fetchServerIps(this.appContext, new ResponseCallback<List<Object>>() {
                @Override
                public void onResponse(List<Object> ipList) {
                    PreferenceStore.saveServerIpList(ConfigManager.this.appContext, ipList);
                }
            });
        }
    }

    /**
     * The instance is created on the first getInstance call through class initialization, which
     * the JVM runs once.
     */
    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        private static final ConfigManager INSTANCE = new ConfigManager();
    }
}
