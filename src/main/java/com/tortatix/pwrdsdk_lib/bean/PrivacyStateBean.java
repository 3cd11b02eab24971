package com.tortatix.pwrdsdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped privacy state of this device. agree is 1 once the user has agreed.
 */
public class PrivacyStateBean {

    @Expose
    @SerializedName("agree")
    private int agree;

    @Expose
    @SerializedName("privacyContent")
    private String privacyContent;

    @Expose
    @SerializedName("privacyContentDisagree")
    private String privacyContentDisagree;

    public int getAgree() {
        return agree;
    }

    public String getPrivacyContent() {
        return privacyContent;
    }

    public String getPrivacyContentDisagree() {
        return privacyContentDisagree;
    }

    @Override
    public String toString() {
        // Prints both privacy texts in full, so the result can be long.
        return "PrivacyStateBean{" +
                "agree=" + agree +
                ", privacyContent='" + privacyContent + '\'' +
                ", privacyContentDisagree='" + privacyContentDisagree + '\'' +
                '}';
    }
}
