package com.tortatix.gateway.gwsdk_library.common;

/**
 * 网关区域，对应默认的网关地址
 */
public enum RegionType {
    /**
     * The only region; getHost returns this address unchanged.
     */
    GLOBAL("https://payment.example/");

    private final String host;

    RegionType(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
