/*
 * Client-log variant of ConfigLoader: it fetches from the client config URL and keeps interval and
 * piece in the client PreferenceStore entries, which buildConfig reads back when nothing is
 * cached.
 */
package com.tortatix.dfga.sdk.config;

import android.content.Context;

import com.tortatix.dfga.sdk.bean.UploadConfig;
import com.tortatix.dfga.sdk.manager.PreferenceStore;
import com.tortatix.dfga.sdk.net.UrlProvider;

final class ClientConfigLoader extends ConfigLoader {
    ClientConfigLoader(Context appContext) {
        super(appContext);
    }

    @Override
    int getStoredInterval(Context context) {
        return PreferenceStore.getIntervalTime(context);
    }

    @Override
    public void requestConfig(Context context, int taskId, final ConfigCallback configCallback) {
        // Adds nothing to the base request and only passes the call through.
        super.requestConfig(context, taskId, configCallback);
    }

    @Override
    void saveConfig(UploadConfig config) {
        // The persisted values are read back by getStoredInterval and getStoredPiece when there is
        // no cached config.
        PreferenceStore.setIntervalTime(appContext, config.getInterval());
        PreferenceStore.setPiece(appContext, config.getPiece());
    }

    @Override
    int getStoredPiece(Context context) {
        return PreferenceStore.getPiece(context);
    }

    @Override
    String getConfigUrl() {
        return UrlProvider.getClientConfigUrl();
    }
}
