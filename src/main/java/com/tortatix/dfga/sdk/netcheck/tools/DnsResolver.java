package com.tortatix.dfga.sdk.netcheck.tools;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * Timed name lookup.
 */
public final class DnsResolver {

    /**
     * @return "useTime": the lookup time in ms as text; "remoteInet": the addresses, null when the
     * host did not resolve
     */
    public static Map<String, Object> resolve(String host) {
        Map<String, Object> result = new HashMap<>();
        long start = System.currentTimeMillis();
        // Stays null if the lookup throws, which callers read as not resolved.
        InetAddress[] addresses = null;
        try {
            addresses = InetAddress.getAllByName(host);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        // The time is recorded whether or not the lookup succeeded, so a failed lookup reports how
        // long it took to fail.
        result.put("useTime", String.valueOf(System.currentTimeMillis() - start));
        result.put("remoteInet", addresses);
        return result;
    }
}
