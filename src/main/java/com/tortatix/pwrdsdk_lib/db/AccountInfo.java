package com.tortatix.pwrdsdk_lib.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One account stored on this device. The token is kept encrypted; times are epoch seconds.
 */
@Entity(tableName = "account_info")
public class AccountInfo {

    /**
     * Room treats 0 as unset and assigns an id on insert. update and delete match rows by this id.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String uid;
    /**
     * Holds the encrypted text, not the plain token.
     */
    private String token;
    private String name;
    private String avatar;
    private int type;
    /**
     * Epoch seconds. findOldestAccount and listAccountsForLoad order by this field.
     */
    private long lastLoginTime;
    private int loginCount;
    private long createTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
