package com.tortatix.pwrdsdk_lib.bean;

/**
 * The last third-party credentials, kept in the session so a later login or bind of the same kind can reuse them.
 */
public class ThirdInfo {

    /**
     * All fields start null, and each setter replaces only its own field. Values from an earlier
     * kind stay until they are overwritten.
     */
    private String thirdId;
    private String thirdAuthToken;
    private String thirdType;
    private String thirdUsername;
    private String thirdAvatar;
    private String googleId;

    public String getThirdId() {
        return thirdId;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public String getThirdAuthToken() {
        return thirdAuthToken;
    }

    public void setThirdAuthToken(String thirdAuthToken) {
        this.thirdAuthToken = thirdAuthToken;
    }

    public String getThirdType() {
        return thirdType;
    }

    public void setThirdType(String thirdType) {
        this.thirdType = thirdType;
    }

    public String getThirdUsername() {
        return thirdUsername;
    }

    public void setThirdUsername(String thirdUsername) {
        this.thirdUsername = thirdUsername;
    }

    public String getThirdAvatar() {
        return thirdAvatar;
    }

    public void setThirdAvatar(String thirdAvatar) {
        this.thirdAvatar = thirdAvatar;
    }

    public String getGoogleId() {
        return googleId;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }
}
