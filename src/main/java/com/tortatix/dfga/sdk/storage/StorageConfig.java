package com.tortatix.dfga.sdk.storage;

import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.bean.Event;

/**
 * Tables of the SDK database and the file size past which the oldest events are dropped.
 */
final class StorageConfig {
    static final Class[] TABLES = {Event.class, DeviceInfo.class};
    /**
     * 10 * 1024 * 1024 = 10485760 bytes. The L suffix makes the product a long.
     */
    static final long MAX_DB_SIZE = 10L * 1024 * 1024;
}
