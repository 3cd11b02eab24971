package com.tortatix.dfga.sdk.net;

/**
 * Paths on the log server besides the uploads.
 */
public final class UrlProvider {

    /**
     * Every path here is built on the primary base URL, and none falls back to the backup.
     */
    public static String getClientConfigUrl() {
        return UrlConfig.getBaseUrl() + "/dfga/config/client";
    }

    public static String getMonitorConfigUrl() {
        return UrlConfig.getBaseUrl() + "/dfga/config/monitor";
    }

    /**
     * These are package-private, so only the net package reads them.
     */
    static String getServerIpsUrl() {
        return UrlConfig.getBaseUrl() + "/dfga/ips";
    }

    static String getGameIdUrl() {
        return UrlConfig.getBaseUrl() + "/dfga/game/id";
    }

    static String getGameConfigUrl() {
        return UrlConfig.getBaseUrl() + "/dfga/game/config";
    }

    static String getFileMd5Url() {
        return UrlConfig.getBaseUrl() + "/dfga/game/md5";
    }
}
