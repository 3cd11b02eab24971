package com.tortatix.dfga.sdk.net;

import com.tortatix.dfga.sdk.DfgaConfig;

/**
 * Holds the log domains of the init configs. A config that names no domain keeps the ones an
 * earlier init set.
 */
public final class ConfigManager {
    /**
     * volatile, so other threads see a change made by setConfig on their next read.
     */
    private static volatile String clientLogDomain = "https://" + SdkUrls.PRIMARY_HOST;
    private static volatile String[] logxDomain = {"https://" + SdkUrls.SECONDARY_HOST};

    public static void setConfig(DfgaConfig config) {
        if (config.clientLogDomain != null) {
            clientLogDomain = config.clientLogDomain;
        }
        if (config.logxDomain != null && config.logxDomain.length > 0) {
            // The caller's array is kept, not copied, so later changes to it show here. An empty
            // array keeps the old list.
            logxDomain = config.logxDomain;
        }
    }

    static String getClientLogDomain() {
        return clientLogDomain;
    }

    static String[] getLogxDomain() {
        return logxDomain;
    }
}
