package com.tortatix.dfga.sdk.netcheck.bean;

import com.google.gson.annotations.Expose;

/**
 * Data of the game id reply. gameId is null when the reply lacks it.
 */
public class GameIdBean {
    @Expose
    private String gameId;

    public String getGameId() {
        return gameId;
    }
}
