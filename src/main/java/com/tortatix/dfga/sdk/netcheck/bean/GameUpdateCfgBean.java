package com.tortatix.dfga.sdk.netcheck.bean;

import com.google.gson.annotations.Expose;

/**
 * The three update URLs of a game, checked in order.
 */
public class GameUpdateCfgBean {
    /**
     * Any of the three URLs may be null when the reply omits it.
     */
    @Expose
    private String url1;
    @Expose
    private String url2;
    @Expose
    private String url3;

    public String getUrl1() {
        return url1;
    }

    public String getUrl2() {
        return url2;
    }

    public String getUrl3() {
        return url3;
    }
}
