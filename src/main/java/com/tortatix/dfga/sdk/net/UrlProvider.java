package com.tortatix.dfga.sdk.net;

/**
 * Paths on the log server besides the uploads.
 */
public final class UrlProvider {

    public static String getClientConfigUrl() {
        return UrlConfig.getUrlList() + "/dfga/config/client";
    }

    public static String getMonitorConfigUrl() {
        return UrlConfig.getUrlList() + "/dfga/config/monitor";
    }

    static String getServerIpsUrl() {
        return UrlConfig.getUrlList() + "/dfga/ips";
    }

    static String getGameIdUrl() {
        return UrlConfig.getUrlList() + "/dfga/game/id";
    }

    static String getGameConfigUrl() {
        return UrlConfig.getUrlList() + "/dfga/game/config";
    }

    static String getFileMd5Url() {
        return UrlConfig.getUrlList() + "/dfga/game/md5";
    }
}
