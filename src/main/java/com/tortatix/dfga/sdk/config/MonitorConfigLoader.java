/*
 * Monitor variant of ConfigLoader: it fetches from the monitor config URL and keeps interval and
 * piece in the monitor PreferenceStore entries, apart from the client loader's.
 */
package com.tortatix.dfga.sdk.config;

import android.content.Context;

import com.tortatix.dfga.sdk.bean.UploadConfig;
import com.tortatix.dfga.sdk.manager.PreferenceStore;
import com.tortatix.dfga.sdk.net.UrlProvider;

final class MonitorConfigLoader extends ConfigLoader {
    MonitorConfigLoader(Context appContext) {
        super(appContext);
    }

    @Override
    int getStoredInterval(Context context) {
        return PreferenceStore.getMonitorIntervalTime(context);
    }

    @Override
    void saveConfig(UploadConfig config) {
        // Persisted so that buildConfig can rebuild this config through getStoredInterval and
        // getStoredPiece when nothing is cached.
        PreferenceStore.setMonitorIntervalTime(appContext, config.getInterval());
        PreferenceStore.setMonitorPiece(appContext, config.getPiece());
    }

    @Override
    int getStoredPiece(Context context) {
        return PreferenceStore.getMonitorPiece(context);
    }

    @Override
    String getConfigUrl() {
        return UrlProvider.getMonitorConfigUrl();
    }
}
