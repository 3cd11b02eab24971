/*
 * Gson-mapped model holding three text values read from the JSON keys content, privacy and
 * protocol, with plain getters and setters and a toString that prints all three; a key missing
 * from the JSON leaves its field null.
 */
package com.tortatix.pwrdsdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PrivacyContentBean {
    @Expose
    @SerializedName("content")
    private String content;
    @Expose
    @SerializedName("privacy")
    private String privacy;
    @Expose
    @SerializedName("protocol")
    private String protocol;

    public String getContent() {
        return content;
    }

    public String getPrivacy() {
        return privacy;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * Prints an unset field as null instead of leaving it out.
     */
    @Override
    public String toString() {
        return "PrivacyContentBean{" +
                "content='" + content + '\'' +
                ", privacy='" + privacy + '\'' +
                ", protocol='" + protocol + '\'' +
                '}';
    }
}
