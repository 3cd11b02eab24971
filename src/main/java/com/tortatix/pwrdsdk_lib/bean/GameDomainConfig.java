package com.tortatix.pwrdsdk_lib.bean;

import java.util.List;

/**
 * The domains the game sets before init: the SDK server's, the pay gateway's and the statistics
 * (DFGA) ones. Unset values stay null and the defaults apply.
 */
public class GameDomainConfig {

    private String gameMainDomain;
    /**
     * Kept in the order the game gives. Null means none were set.
     */
    private List<String> gameAssistDomains;
    private String gateWayDomain;
    /**
     * Null when the game sets no statistics domains, and the defaults then apply.
     */
    private DfgaDomainConfig dfgaDomainConfig;

    public String getGameMainDomain() {
        return gameMainDomain;
    }

    public void setGameMainDomain(String gameMainDomain) {
        this.gameMainDomain = gameMainDomain;
    }

    public List<String> getGameAssistDomains() {
        return gameAssistDomains;
    }

    public void setGameAssistDomains(List<String> gameAssistDomains) {
        this.gameAssistDomains = gameAssistDomains;
    }

    public String getGateWayDomain() {
        return gateWayDomain;
    }

    public void setGateWayDomain(String gateWayDomain) {
        this.gateWayDomain = gateWayDomain;
    }

    public DfgaDomainConfig getDfgaDomainConfig() {
        return dfgaDomainConfig;
    }

    public void setDfgaDomainConfig(DfgaDomainConfig dfgaDomainConfig) {
        this.dfgaDomainConfig = dfgaDomainConfig;
    }

    public static class DfgaDomainConfig {
        private final String clientLogDomain;
        private final String[] logxDomain;

        public DfgaDomainConfig(String clientLogDomain, String[] logxDomain) {
            this.clientLogDomain = clientLogDomain;
            // The array is stored by reference, not copied, so later changes the caller makes show
            // up here.
            this.logxDomain = logxDomain;
        }

        public String getClientLogDomain() {
            return clientLogDomain;
        }

        public String[] getLogxDomain() {
            // Returns the same array object, not a copy.
            return logxDomain;
        }
    }
}
