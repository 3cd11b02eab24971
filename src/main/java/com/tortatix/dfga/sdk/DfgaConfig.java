package com.tortatix.dfga.sdk;

/**
 * Init settings of one task. clientLogDomain is the primary log domain and logxDomain holds the
 * backup domains; when none is given the SDK keeps the domains it already has.
 */
public final class DfgaConfig {
    /**
     * taskId, appId and channelId stay 0 when the builder never set them.
     */
    public final int taskId;
    public final int appId;
    public final int channelId;
    public final String taskVersion;
    public final AccessType accessType;
    public final String adId;
    public final String afId;
    public final boolean debugMode;
    public final String clientLogDomain;
    public final String[] logxDomain;
    /** Size limit of the local event store's file in bytes; 0, the default, keeps the store's own limit. */
    public int dbSize;

    /**
     * Values are copied from the builder, so later builder calls do not change this config. The
     * logxDomain array is shared with the builder, not copied.
     */
    private DfgaConfig(Builder builder) {
        this.taskId = builder.taskId;
        this.appId = builder.appId;
        this.channelId = builder.channelId;
        this.taskVersion = builder.taskVersion;
        this.accessType = builder.accessType;
        this.adId = builder.adId;
        this.afId = builder.afId;
        this.debugMode = builder.debugMode;
        this.clientLogDomain = builder.clientLogDomain;
        this.logxDomain = builder.logxDomain;
    }

    /**
     * Unset ints stay 0 and unset strings stay null. accessType starts as DEFAULT, but a null
     * passed to setAccessType is kept as null.
     */
    public static class Builder {
        private int taskId;
        private int appId;
        private int channelId;
        private String taskVersion;
        private AccessType accessType = AccessType.DEFAULT;
        private String adId;
        private String afId;
        private boolean debugMode;
        private String clientLogDomain;
        private String[] logxDomain;

        public Builder setTaskId(int taskId) {
            this.taskId = taskId;
            return this;
        }

        public Builder setAppId(int appId) {
            this.appId = appId;
            return this;
        }

        public Builder setChannelId(int channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setTaskVersion(String taskVersion) {
            this.taskVersion = taskVersion;
            return this;
        }

        public Builder setAccessType(AccessType accessType) {
            this.accessType = accessType;
            return this;
        }

        public Builder setAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public Builder setAfId(String afId) {
            this.afId = afId;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder setClientLogDomain(String clientLogDomain) {
            this.clientLogDomain = clientLogDomain;
            return this;
        }

        public Builder setLogxDomain(String[] logxDomain) {
            this.logxDomain = logxDomain;
            return this;
        }

        /**
         * Can be called more than once. Each call makes a new config from the builder's current
         * values.
         */
        public DfgaConfig builder() {
            return new DfgaConfig(this);
        }
    }
}
