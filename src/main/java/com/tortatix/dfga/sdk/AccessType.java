package com.tortatix.dfga.sdk;

/**
 * Where the SDK is used: MAIN_LAND also fetches the server IP list; any other type counts as
 * oversea, where the ad and AppsFlyer ids are collected.
 */
public enum AccessType {
    /**
     * DEFAULT is the type DfgaConfig.Builder uses when setAccessType is never called.
     */
    MAIN_LAND, OVERSEA, DEFAULT
}
