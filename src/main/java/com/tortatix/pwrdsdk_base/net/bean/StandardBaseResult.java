package com.tortatix.pwrdsdk_base.net.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every SDK server reply: code 0 is success; messageType ("ALERT" or "TOAST")
 * says how a failure message is shown.
 */
public class StandardBaseResult<T> {

    @Expose
    @SerializedName("code")
    private int code;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("messageType")
    private String messageType;
    @Expose
    @SerializedName("result")
    private T result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageType() {
        return messageType;
    }

    public T getResult() {
        return result;
    }
}
