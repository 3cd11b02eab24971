package com.tortatix.dfga.sdk.bean;

/**
 * Reply of an upload or report: code 0 is success.
 */
public class EventResult {
    /**
     * An int, so a reply without a code field leaves 0, the success value.
     */
    private int code;

    public int getCode() {
        return code;
    }
}
