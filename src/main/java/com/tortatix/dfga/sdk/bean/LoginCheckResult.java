package com.tortatix.dfga.sdk.bean;

/**
 * What a login check found: the IPs the game server resolved to, the DNS time and the time the
 * connection took (-1 when it failed).
 */
public class LoginCheckResult {
    private String ips;
    private String dnsTime;
    /**
     * A number, while dnsTime is a string, so the two serialize differently.
     */
    private long connectTime;

    public LoginCheckResult(String ips, String dnsTime, long connectTime) {
        this.ips = ips;
        this.dnsTime = dnsTime;
        this.connectTime = connectTime;
    }
}
