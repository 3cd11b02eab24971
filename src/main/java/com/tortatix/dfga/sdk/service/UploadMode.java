package com.tortatix.dfga.sdk.service;

/**
 * Which log streams are uploaded, and whether together (same interval) or each on its own timer.
 */
public enum UploadMode {
    CLIENT, MONITOR, CLIENT_AND_MONITOR, CLIENT_OR_MONITOR
}
