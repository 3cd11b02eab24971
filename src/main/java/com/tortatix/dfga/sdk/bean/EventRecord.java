package com.tortatix.dfga.sdk.bean;

/**
 * One checked URL: the IPs it resolved to and the MD5 of its body.
 */
public class EventRecord {
    private String url;
    private String ips;
    private String md5;

    /**
     * No getters, and nothing in this class changes the fields afterwards.
     */
    public EventRecord(String url, String ips, String md5) {
        this.url = url;
        this.ips = ips;
        this.md5 = md5;
    }
}
