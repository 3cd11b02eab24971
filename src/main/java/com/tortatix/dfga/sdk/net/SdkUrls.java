package com.tortatix.dfga.sdk.net;

/**
 * The SDK's default log hosts, used until the init config names other domains.
 */
public final class SdkUrls {
    /**
     * Plain host names with no scheme and no path.
     */
    public static final String PRIMARY_HOST = "dfga.example";
    public static final String SECONDARY_HOST = "dfga-backup.example";
}
