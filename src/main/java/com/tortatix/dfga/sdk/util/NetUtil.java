package com.tortatix.dfga.sdk.util;

import android.text.TextUtils;

import java.util.List;
import java.util.regex.Pattern;

/**
 * URL and IP helpers of the network checks. A URL may also be "host:port" or "[v6]:port".
 */
public final class NetUtil {
    private static final Pattern IPV4 = Pattern.compile("^(\\d{1,3})(\\.\\d{1,3}){3}$");

    /**
     * @return the host, an IPv6 one without brackets
     */
    public static String getHost(String url) {
        String authority = getAuthority(url);
        if (authority.startsWith("[")) {
            // Example: "[::1]:8080" gives "::1".
            return authority.substring(1, authority.indexOf(']'));
        }
        // The last colon separates the port: "a.b:8080" gives "a.b".
        int colon = authority.lastIndexOf(':');
        return colon >= 0 ? authority.substring(0, colon) : authority;
    }

    /**
     * @return the port the URL names, else defaultPort
     */
    public static int getPort(String url, int defaultPort) {
        String authority = getAuthority(url);
        int colon = authority.lastIndexOf(':');
        // A colon before ']' is inside an IPv6 address, so "[::1]" has no port and gets
        // defaultPort.
        if (colon < 0 || colon < authority.lastIndexOf(']')) {
            return defaultPort;
        }
        try {
            return Integer.parseInt(authority.substring(colon + 1));
        } catch (NumberFormatException e) {
            // A non-numeric port falls back to defaultPort.
            return defaultPort;
        }
    }

    public static boolean isIp(String host) {
        return host != null && (IPV4.matcher(host).matches() || host.contains(":"));
    }

    public static String joinList(List<String> list) {
        return TextUtils.join(",", list);
    }

    private static String getAuthority(String url) {
        // The scheme is cut at the first "://", then everything from the first '/' is dropped.
        String rest = url.contains("://") ? url.substring(url.indexOf("://") + 3) : url;
        int slash = rest.indexOf('/');
        return slash >= 0 ? rest.substring(0, slash) : rest;
    }
}
