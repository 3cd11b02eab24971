package com.tortatix.pwrdsdk_lib.bean;

/**
 * One account stored on this device, as handed to the game: type is "ge" for a guest or "third", with thirdType naming the third-party kind.
 */
public class DeviceToken {

    private String uid;
    private String token;
    private long lastLoginTime;
    /**
     * A plain int, so a new object starts at 0 logins.
     */
    private int loginCount;
    private String username;
    private String avatar;
    /**
     * A plain string. Values other than "ge" and "third" are not rejected here.
     */
    private String type;
    /**
     * Set only for "third" accounts, per the class comment, and left null for guests.
     */
    private String thirdType;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public int getLoginCount() {
        return loginCount;
    }

    public void setLoginCount(int loginCount) {
        this.loginCount = loginCount;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThirdType() {
        return thirdType;
    }

    public void setThirdType(String thirdType) {
        this.thirdType = thirdType;
    }
}
