package com.tortatix.dfga.sdk.net;

/**
 * Base URLs of the log server: the primary one from the client log domain, the backup from the
 * first logx domain. A domain without a scheme is taken as https.
 */
public final class UrlConfig {

    public static String getBaseUrl() {
        return toBaseUrl(ConfigManager.getClientLogDomain());
    }

    /**
     * @return the backup base URL, or base itself when there is no other
     */
    public static String getBackupBaseUrl(String base) {
        // Returns the first logx domain whose base URL differs from base, so a retry never goes to
        // the same base while another exists.
        for (String domain : ConfigManager.getLogxDomain()) {
            String backup = toBaseUrl(domain);
            if (!backup.equals(base)) {
                return backup;
            }
        }
        return base;
    }

    /** Batch and single event uploads. */
    public static String getEventUrl(String base) {
        return base + "/dfga/event";
    }

    /** Reports sent at once (errors, crashes, diagnostics). */
    public static String getRequestUrl(String base) {
        return base + "/dfga/report";
    }

    private static String toBaseUrl(String domain) {
        String url = domain.contains("://") ? domain : "https://" + domain;
        // Only one trailing slash is removed, so appended paths begin with a single '/'.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
